/*
 * Screen that requests the permissions passed in its start intent and then finishes.
 * startForResult stores the array as an extra, onResume requests whatever is still missing, and
 * onRequestPermissionsResult either finishes or shows a non-cancelable dialog offering app
 * settings or quit. The checkOnResume flag decides whether an onResume re-checks. It is cleared
 * when the dialog appears, so the next onResume skips the check and only re-arms the flag. A later
 * return to the screen, such as coming back from settings, then re-checks and requests again.
 */
package com.dji.tools.droplet.utils.permissionHandler;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.dji.tools.droplet.R;

public class PermissionsActivity extends AppCompatActivity {

    private static final String EXTRA_PERMISSION = "com.example.permission.extra_permission";

    /**
     * Code for the in-activity request, separate from the code the caller passed to
     * startForResult; only this code can be treated as success.
     */
    private static final int PERMISSION_REQ_CODE = 0;
    private boolean checkOnResume;

    public static void startForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSION, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    private void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQ_CODE);
    }

    private boolean allGranted(int[] grantResults) {
        // An empty grantResults array, as for an interrupted request, counts as all granted.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private String[] getRequestedPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSION);
    }

    private void finishWithCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);


        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                // Quit ends with result code 1, which differs from the RESULT_CANCELED (0) used by
                // the other exits.
                setResult(1);

                finish();

            }

        });

        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                openAppSettings();

            }

        });

        // Not cancelable, so the user has to choose quit or settings.
        builder.setCancelable(false);

        builder.show();

    }
    private void openAppSettings() {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        // Opens the system details page for this package, and the activity stays open underneath.
        intent.setData(Uri.parse("package:" + getPackageName()));

        startActivity(intent);
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Throws unless started through startForResult, since the permission list exists only in
        // that extra.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSION)) {

            throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult方法启动!");

        }

        setContentView(R.layout.activity_permissions);

        // Set so the first onResume performs the check and request.
        checkOnResume = true;

    }

    @Override

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // A different request code also takes the denied branch and shows the dialog.
        if (requestCode == PERMISSION_REQ_CODE && allGranted(grantResults)) {

            checkOnResume = true;

            finishWithCancel();

        } else {

            checkOnResume = false;

            showPermissionDeniedDialog();

        }

    }

    @Override

    protected void onResume() {

        super.onResume();

        if (checkOnResume) {

            String[] permissions = getRequestedPermissions();

            if (PermissionChecker.lacksAnyPermission(permissions)) {

                requestPermissions(permissions);

            } else {

                // If nothing is missing, it finishes at once without prompting.
                finishWithCancel();

            }

        } else {

            checkOnResume = true;

        }

    }
}
