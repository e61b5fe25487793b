/*
 * Detail screen for one droplet curve chosen from a list of curve ids passed in the launching
 * intent, with arrow buttons to step through that list. onCreate reads the extras and chooses
 * either landscape full screen with one CurveFragment or portrait with a two-page ViewPager. It
 * then wires the toolbar and loads the curve at the given position. Navigation keeps curvePosition
 * and currentCurveId in step, reloads the curve from DropletDatabase for its title and asks each
 * fragment to reload through initData. In landscape the position goes back as a result on back,
 * and a result for request code 4522 moves this screen to a returned position.
 */
package com.dji.tools.droplet.module.detail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.app.BaseActivity;
import com.dji.tools.droplet.app.BaseFragment;
import com.dji.tools.droplet.coverage.DropletDatabase;
import com.dji.tools.droplet.coverage.DropletUtils;
import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.widget.LoopCirclePageIndicator;
import com.dji.tools.droplet.widget.MyFragmentPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class CurveActivity extends BaseActivity {

    private static final String TAG = CurveActivity.class.getSimpleName();
    /**
     * Id found at curveIds[curvePosition]; every position change in this class updates both.
     */
    private int currentCurveId;
    private Droplet2 currentCurve;
    private String currentTitle;

    private ViewPager viewPager;
    private LoopCirclePageIndicator pageIndicator;
    private List<BaseFragment> fragments;
    private MyFragmentPageAdapter pagerAdapter;
    private int curvePosition = -1;
    private List<Droplet2> curves;
    private ArrayList<Integer> curveIds;
    private DropletDatabase curveRepository = null;
    /**
     * 是否PAD模式：全屏，横屏。
     */
    private boolean isLandscape = false;

    /**
     * Only created in landscape; refreshFragments uses it there instead of the fragments list,
     * which is not built in that mode.
     */
    private CurveFragment landscapeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate because orientation and the no-title feature must
        // be requested before content is set; the intent must carry CURVE_LIST and a
        // CURVE_POSITION inside its bounds, since the -1 default fails in get.
        Intent intent = getIntent();
        if (intent != null) {
            isLandscape = intent.getBooleanExtra("isLandscape", false);
            curvePosition = intent.getIntExtra("CURVE_POSITION", -1);
            curveIds = intent.getIntegerArrayListExtra("CURVE_LIST");
            currentCurveId = curveIds.get(curvePosition);
        }
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横向
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow()
                    .addFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        if (isLandscape) {
            setContentView(R.layout.activity_curve_landscape);
            setupLandscapeLayout();
        } else {
            setContentView(R.layout.activity_curve);
            setupPortraitLayout();
        }
        // The curve's name reaches the toolbar through loadCurrentCurve, which runs after the
        // listeners are wired.
        setupListeners();
        curves = DropletUtils.getAllDroplets(this);
        loadCurrentCurve();
    }

    /**
     * Grays the left arrow at the first position and the right one at the last; e.g. with three
     * ids, position 2 grays only the right arrow, and a single id grays both.
     */
    private void updateArrowButtons() {
        if (curvePosition == 0) {
            toolBar.leftGoButton.setImageResource(R.drawable.chevron_left_gray);
        } else {
            toolBar.leftGoButton.setImageResource(R.drawable.left_go_selector);
        }
        if (curvePosition == curveIds.size() - 1) {
            toolBar.rightGoButton.setImageResource(R.drawable.chevron_right_gray);
        } else {
            toolBar.rightGoButton.setImageResource(R.drawable.right_go_selector);
        }
    }

    public int getCurveId() {
        return currentCurveId;
    }

    public int getCurvePosition() {
        return curvePosition;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 4522 result carrying data moves the position; the extra defaults to the current
        // position, so a result without it keeps the position as it is.
        if (requestCode == 4522) {
            if (data != null) {
                curvePosition = data.getIntExtra("CURVE_POSITION", curvePosition);
                currentCurveId = curveIds.get(curvePosition);
                refreshFragments();
                updateArrowButtons();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only in landscape is the current position written into the launching intent and returned
        // with RESULT_OK, so the caller can follow where the user navigated.
        if (isLandscapeOrientation()) {
            // 传递当前的位置回去往前一页
            Intent data = getIntent();
            data.putExtra("CURVE_POSITION", curvePosition);
            setResult(Activity.RESULT_OK, data);
        }
        super.onBackPressed();
    }

    /**
     * Reads back the orientation requested in onCreate, so it mirrors the isLandscape extra.
     */
    private boolean isLandscapeOrientation() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    private void setupLandscapeLayout() {
        landscapeFragment = new CurveFragment();
        Bundle args = new Bundle();
        args.putBoolean("isLandscape", isLandscape);
        landscapeFragment.setArguments(args);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.curveFrag, landscapeFragment)
                .commit();
    }

    private void setupPortraitLayout() {
        pageIndicator = (LoopCirclePageIndicator) findViewById(R.id.pageIndicator);
        viewPager = (ViewPager) findViewById(R.id.detailViewPager);
        fragments = new ArrayList<BaseFragment>();
        CurveFragment detailFragment = new CurveFragment();
        CollectInfoDetailFragment collectInfoDetailFragment = new CollectInfoDetailFragment();
        fragments.add(detailFragment);
        fragments.add(collectInfoDetailFragment);
        pagerAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        // Two pages: the curve fragment and the collection-info fragment.
        pageIndicator.setViewsCount(2);
    }

    private void setupListeners(){
        // 标题
        if (isLandscapeOrientation()) {
            // PAD模式，
            setToolBarTitle(currentTitle);
        } else {
            setupToolBar(currentTitle);
        }
        updateArrowButtons();
        toolBar.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolBar.setLeftGoButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first id; after moving, the right arrow is enabled again and the
                // left one grays on reaching position 0.
                if (curvePosition > 0) {
                    curvePosition--;
                    currentCurveId = curveIds.get(curvePosition);
                    loadCurrentCurve();
                    refreshFragments();
                    toolBar.rightGoButton.setImageResource(R.drawable.right_go_selector);
                    if (curvePosition == 0) {
                        toolBar.leftGoButton.setImageResource(R.drawable.chevron_left_gray);
                    }
                }
            }
        });
        toolBar.setRightGoButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the last id; after moving, the right arrow grays on reaching the end
                // and the left one is enabled again.
                if (curvePosition < curveIds.size() - 1) {
                    curvePosition++;
                    currentCurveId = curveIds.get(curvePosition);
                    refreshFragments();
                    loadCurrentCurve();
                    if (curvePosition == curveIds.size() - 1) {
                        toolBar.rightGoButton.setImageResource(R.drawable.chevron_right_gray);
                    }
                    toolBar.leftGoButton.setImageResource(R.drawable.left_go_selector);
                }
            }
        });
    }


    /**
     * Fragments reload themselves through initData; landscape has only landscapeFragment to
     * refresh.
     */
    private void refreshFragments() {
        if (isLandscapeOrientation()) {
            landscapeFragment.initData();
        } else {
            for (BaseFragment frag : fragments) {
                frag.initData();
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * The repository is fetched once and reused; the curve for currentCurveId is looked up and its
     * name becomes both currentTitle and the toolbar title.
     */
    public Droplet2 loadCurrentCurve() {
        if (curveRepository == null) {
            curveRepository = DropletDatabase.getInstance();
        }
        currentCurve = curveRepository.getDroplet(currentCurveId);
        currentTitle = currentCurve.getCurveName();
        toolBar.setTitle(currentTitle);
        return currentCurve;
    }
}
