package com.dji.tools.droplet.module.collect;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.app.BaseActivity;
import com.dji.tools.droplet.app.BaseFragment;
import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.utils.ActivityHelper;
import com.dji.tools.droplet.utils.CommonUtils;
import com.dji.tools.droplet.utils.DebugLog2;
import com.dji.tools.droplet.utils.ToastUtils;
import com.dji.tools.droplet.utils.ViewUtils;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Each page edits curve, a copy of savedCurve. A difference between the two counts as unsaved
 * changes, and a successful save copies curve back into savedCurve.
 */
public abstract class CollectBaseFragment extends BaseFragment {
    public Droplet2 curve;              // 本页面待保存的曲线数据
    public BaseActivity activity;
    public CollectDataManager curveRepo;
    public String curveName = "";       // 曲线名
    public int curveId = -1;            // 曲线ID
    protected int status;               // 作图状态（新建/编辑）
    public View.OnClickListener clickListener;
    public Dialog saveDialog;
    private Dialog progressDialog;


    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public boolean isBackHandled() {
        // While changes are pending, back toggles the save prompt and is reported as handled, so
        // the activity does not pop or finish.
        if (hasUnsavedChanges()) {
            if (saveDialog == null || !saveDialog.isShowing()) {
                showSaveTips();
            } else {
                saveDialog.dismiss();
            }
            return true;
        } else {
            if (this instanceof CollectMainInfoFragment) {         // 若当前展示的是父页面，直接退父Activity
                activity.finish();
            } else {                                                // 否则退栈
                ActivityHelper.back(this);
            }
            // This fragment has finished or popped already, so CollectActivity takes no back step
            // of its own.
            return true;
        }
    }

    /**
     * 展示保存提示弹窗
     */
    public void showSaveTips() {
        saveDialog = ViewUtils.createMessageDialog(activity, CommonUtils.getString(R.string.data_save_tips), -1, clickListener);
        saveDialog.show();
    }

    /**
     * syncCurve runs on the calling thread before the worker starts, so the worker saves the page
     * state as of this moment.
     */
    public void save() {
        syncCurve();
        showProgress();
        new Thread() {
            @Override
            public void run() {
                saveAsync();
            }
        }.start();
    }

    public synchronized void showProgress() {
        // The progress dialog is shown only when the curve has a name, which is the same
        // condition under which saveAsync actually saves.
        if (!CommonUtils.isEmpty(curve.getCurveName())) {
            if (progressDialog == null) {
                progressDialog = ViewUtils.createStyledDialog(activity, R.layout.dialog_progress, R.style.SaveDialogStyle);
            }
            progressDialog.show();
        }
    }

    /**
     * 保存当前曲线
     *
     * @return 保存成功返回true
     */
    public boolean doSave() {
        boolean success = false;
        syncCurve();
        curve.setCalculated(true);
        // The repository returns a long id; -1 signals failure and is also written into the
        // curve's droplet id.
        curveId = (int) curveRepo.saveCurve(curve);
        curve.setDropletId(curveId);
        curveName = curve.getCurveName();
        if (curveId == -1) {
            DebugLog2.i("CollectBaseFragment", "保存任务失败");
            CrashReport.postCatchedException(new Throwable("保存任务失败"));
        } else {
            success = true;
        }
        return success;
    }

    public boolean saveAsync() {
        boolean success;
        // A curve without a name is not saved here: the dialog is dismissed and false is
        // returned. This runs off the main thread, so that dismiss is not on the UI thread.
        if (CommonUtils.isEmpty(curve.getCurveName())) {
            dismissProgress();
            success = false;
        } else {
            success = doSave();
            if (success) {
                savedCurve = curve;
            }
            final boolean finalSuccess = success;
            // Runs on a worker thread; the toast, navigation and dismiss are posted to the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalSuccess) {
                        CommonUtils.showToast(R.string.save_success);
                        savedCurve = curve;
                        // MoreInfoFragment is a child page, so after saving it pops the back
                        // stack; other pages close the activity.
                        if (CollectBaseFragment.this instanceof MoreInfoFragment) {
                            syncCurve();
                            activity.getSupportFragmentManager().popBackStack();
                        } else {
                            activity.finish();
                        }
                    } else {
                        ToastUtils.showToast(activity, R.string.save_failed);
                    }
                    dismissProgress();
                }
            });
        }
        return success;
    }

    /**
     * 比较当前曲线数据和加载的曲线数据
     *
     * @return 两者不同则返回true
     */
    public boolean hasUnsavedChanges() {
        syncCurve();
        // Relies on Droplet2.equals; if savedCurve is null, this always reports unsaved changes.
        boolean equal = curve.equals(savedCurve);
        DebugLog2.i("equal:" + equal);
        if (!equal) {
            return true;
        }
        return false;
    }

    // 同步page数据到curve
    protected abstract void syncCurve();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((CollectActivity) activity).setCollectFragment(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 设置保存提示弹窗的点击监听
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((CollectActivity) activity).setCollectFragment(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        ((CollectActivity) activity).setCollectFragment(this);
        curveRepo = new CollectDataManager(activity);
        Bundle args = getArguments();
        if (args != null) {
            // With no CURVE_ID in the arguments, getInt gives 0, not -1, and that id is still
            // passed to loadCurve.
            curveId = args.getInt("CURVE_ID");
            curveName = args.getString("CURVE_NAME");
            status = args.getInt("status", 0);
            savedCurve = curveRepo.loadCurve(curveId);
        }

        try {
            if (CommonUtils.isEmpty(savedCurve) && savedCurve == null) {// 未加载到曲线时新建
                savedCurve = new Droplet2();
            }

            // Edits go to a copy so savedCurve stays the baseline for hasUnsavedChanges. If copying
            // fails, curve stays null and the first line after the catch throws.
            curve = savedCurve.copyDroplet();
            // Sets the argument name on the copy; this can be null when the arguments have no
            // CURVE_NAME.
            curve.setCurveName(curveName);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            DebugLog2.e(e.getMessage());
        }
        curveName = curve.getCurveName();
        DebugLog2.i("dropletCurve" + savedCurve.toString());
        DebugLog2.i("pageDropletCurve" + curve.toString());
    }

}
