/*
 * Lists every stored droplet record, newest first, in a swipe-menu list, with an empty-state view
 * when the list has nothing to show. onCreateView builds the adapter over the curves list.
 * initData, run on each resume, refills that same list object in place from DropletUtils and
 * refreshes the adapter. Tapping a row opens the detail screen with all ids in list order and the
 * tapped position. Swiping offers edit, which opens the editor for that record, or delete, which
 * asks for confirmation first.
 */
package com.dji.tools.droplet.module.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.app.BaseFragment;
import com.dji.tools.droplet.coverage.DropletUtils;
import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.utils.ActivityHelper;
import com.dji.tools.droplet.utils.CommonUtils;
import com.dji.tools.droplet.utils.ViewUtils;
import com.dji.tools.droplet.widget.CurveListAdapter;
import com.dji.tools.droplet.widget.listview.SwipeMenu;
import com.dji.tools.droplet.widget.listview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CurveListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        SwipeMenuListView.OnMenuItemClickListener {

    /**
     * The adapter holds this exact list object, so it is cleared and refilled rather than
     * replaced.
     */
    private ArrayList<Droplet2> curves = null;
    private ArrayList<Integer> curveIds = null;

    private SwipeMenuListView listView;
    private CurveListAdapter curveAdapter;
    private MainActivity activity;
    private View emptyView;

    private void updateEmptyView() {
        if (curves == null || curves.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void refreshList() {
        listView.setAdapter(curveAdapter);
        curveAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Reuses one list, cleared on each call, and fills it in the same order as curves, so a row
     * position also indexes that row's id.
     */
    private ArrayList<Integer> collectCurveIds() {
        if (curveIds == null) {
            curveIds = new ArrayList<Integer>();
        }
        curveIds.clear();
        for(Droplet2 droplet2 : curves){
        	curveIds.add(droplet2.getDropletId());
        }
        return curveIds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_datalist, container, false);
        emptyView = view.findViewById(R.id.noData);
        listView = (SwipeMenuListView) view.findViewById(R.id.lv_curve);
        listView.setOnItemClickListener(this);
        // curves is created here, so initData needs onCreateView to have run first; it is called
        // from onResume and also from MainActivity's handler message sent in the activity's
        // onResume.
        curves = new ArrayList<Droplet2>();
        curveAdapter = new CurveListAdapter(getActivity(), R.layout.exam_list_item, R.id.tv_testName, R.id.tv_variation,
                R.id.tv_date, curves);
        listView.setAdapter(curveAdapter);
        ViewUtils.setupSwipeMenu(listView, this);
        return view;
    }

    @Override
    public void initData() {
    	ArrayList<Droplet2> allDroplets = DropletUtils.getAllDroplets(activity);
    	// With no droplets stored the list is emptied too, so the empty view shows.
    	if (allDroplets != null) {
    		// The list is cleared and refilled only when DropletUtils returns a list; a null
    		// result leaves curves and the adapter as they were.
    		curves.clear();
    		Collections.sort(allDroplets, new Comparator<Droplet2>() {
				@Override
				public int compare(Droplet2 lhs, Droplet2 rhs) {
					// Sorts by time, newest first; equal times keep their stored order.
					return Long.compare(CommonUtils.toMillis(rhs.getDropletPath()), CommonUtils.toMillis(lhs.getDropletPath()));
				}

			});
    		curves.addAll(allDroplets);
    		refreshList();
		}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Droplet2 droplet = curves.get(position);

        // Rows whose record has no curve name are ignored on tap.
        if (droplet != null && droplet.getCurveName() != null) {
            ActivityHelper.openCurveDetail(activity, collectCurveIds(), position, false);
        }
    }

    /**
     * The row leaves the list and the screen before the record is deleted from storage through
     * DropletUtils.
     */
    private void deleteCurve(int position) {
        Droplet2 curveRecord = curves.get(position);
        curves.remove(position);
        refreshList();
        DropletUtils.deleteDroplet(activity, curveRecord);
    }

    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
        switch (menu.getMenuItem(index).getId()) {
            case R.id.list_iten_delete:
                // The position is captured when the menu item is tapped and is used only if OK is
                // confirmed; Cancel closes the dialog with no change.
                new AlertDialog.Builder(activity)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setTitle(R.string.sure_delete_item)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCurve(position);
                            }
                        })
                        .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
                break;
            case R.id.list_iten_edit:
                Droplet2 droplet2 = curves.get(position);
                // Opens the editor with this record's id and 1 as the last argument, while
                // MainActivity's enter button passes -1 and 0.
                ActivityHelper.openCurveEditor(activity, droplet2.getDropletId(), 1);
                break;
        }
        return false;
    }
}
