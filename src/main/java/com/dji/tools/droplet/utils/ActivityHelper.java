package com.dji.tools.droplet.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.app.BaseActivity;
import com.dji.tools.droplet.app.BaseFragment;
import com.dji.tools.droplet.coverage.DropletPaths;
import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.module.MoreActivity;
import com.dji.tools.droplet.module.camera.CameraActivity;
import com.dji.tools.droplet.module.collect.CollectActivity;
import com.dji.tools.droplet.module.collect.CollectMainInfoFragment;
import com.dji.tools.droplet.module.collect.MoreInfoFragment;
import com.dji.tools.droplet.module.detail.CurveActivity;
import com.dji.tools.droplet.module.main.MainActivity;

import java.util.ArrayList;

/**
 * Opens the app's screens and collect pages with the extras they read.
 */
public class ActivityHelper {

    /**
     * Opens the main screen and closes the splash.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        // Finishing right after the start takes this activity off the back stack, so Back on the
        // main screen does not return to it.
        activity.finish();
    }

    public static void start(Activity activity, int enterAnim, int exitAnim) {
        start(activity);
        // The transition only applies when set right after startActivity and finish, so it has to
        // come after start(activity).
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Status 0 creates a new test (id -1), status 1 edits the stored one.
     */
    public static void openCurveEditor(Activity activity, int curveId, int status) {
        Intent intent = new Intent(activity, CollectActivity.class);
        // The keys must match those CollectActivity reads; showCollectPage uses the same
        // "CURVE_ID" and "status" names for fragment arguments.
        intent.putExtra("CURVE_ID", curveId);
        intent.putExtra("status", status);
        activity.startActivity(intent);
    }

    /**
     * The landscape chart is opened for request 4522 and returns the position it ends on.
     */
    public static void openCurveDetail(Activity activity, ArrayList<Integer> curveIds, int position, boolean landscape) {
        Intent intent = new Intent(activity, CurveActivity.class);
        intent.putIntegerArrayListExtra("CURVE_LIST", curveIds);
        intent.putExtra("CURVE_POSITION", position);
        intent.putExtra("isLandscape", landscape);
        if (landscape) {
            // Only the landscape chart is waited on; the portrait one returns no result, so
            // onActivityResult sees request 4522 only in landscape.
            activity.startActivityForResult(intent, 4522);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openMorePage(Activity activity) {
        activity.startActivity(new Intent(activity, MoreActivity.class));
    }

    /**
     * Opens the camera at the given position of the test, for request 55.
     */
    public static void openCapture(Activity activity, Droplet2 curve, int index) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("IMAGE_PATH", DropletPaths.getDropletDirectory(curve));
        intent.putExtra("CURVE_NAME", curve.getCurveName());
        intent.putExtra("CURVE_ID", curve.getDropletId());
        intent.putExtra("IMAGE_NAME", curve.getGroup());
        intent.putExtra("POSITION", index);
        // The caller's onActivityResult has to check request code 55 to pick up the capture.
        activity.startActivityForResult(intent, 55);
    }

    /**
     * Shows the main form of the collect screen; with addToBackStack it can be popped again.
     */
    public static void startCollect(CollectActivity activity, Droplet2 curve, int status, boolean addToBackStack) {
        showCollectPage(activity, new CollectMainInfoFragment(), curve, status, addToBackStack);
    }

    public static void openMoreInfo(BaseActivity activity, Droplet2 curve, int status) {
        showCollectPage(activity, new MoreInfoFragment(), curve, status, true);
    }

    private static void showCollectPage(BaseActivity activity, BaseFragment fragment, Droplet2 curve, int status, boolean addToBackStack) {
        Bundle args = new Bundle();
        args.putInt("CURVE_ID", curve.getDropletId());
        args.putString("CURVE_NAME", curve.getCurveName());
        args.putInt("status", status);
        fragment.setArguments(args);
        // getSupportFragmentManager means BaseActivity has to be a support FragmentActivity.
        android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Replace removes whatever page is in collectContainer; without the back stack entry,
        // back() cannot bring it back.
        transaction.replace(R.id.collectContainer, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commit runs later on the main thread, so the fragment is not attached yet when this
        // returns. Committing after the activity saved its state throws IllegalStateException.
        transaction.commit();
    }

    /**
     * Leaves a collect page for the one under it.
     */
    public static void back(BaseFragment fragment) {
        ((BaseActivity) fragment.getActivity()).getSupportFragmentManager().popBackStack();
    }
}
