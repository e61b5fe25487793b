/*
 * Holds the Application instance and a static list of live BaseActivity objects, and sets up Bugly
 * crash reporting when the process is created.
 */
package com.dji.tools.droplet.app;

import android.app.Application;
import android.content.Context;

import com.dji.tools.droplet.utils.CommonUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;

/**
 * application class
 *
 */
public class MyApplication extends Application {

    public static Application instance;

    public static ArrayList<BaseActivity> activities = new ArrayList<>();

    public static void finishAllActivities() {
        // Loops over a copy because closing an activity leads to removeActivity through onDestroy,
        // which would change the list being walked.
        for (BaseActivity activity : new ArrayList<>(activities)) {
            activity.closeActivity();
        }
    }

    public static void addActivity(BaseActivity activity) {
        activities.add(activity);
    }

    public static void removeActivity(BaseActivity activity) {
        activities.remove(activity);
        activity.finish();
    }

    public void initCrashReport() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = CommonUtils.getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Reports upload only from the main process, whose name equals the package name; an
        // unknown (null) name is treated as the main process.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        //Bugly SDK时，填入第三个参数，就是开启debug模式。
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MyApplication.instance = this;

        initCrashReport();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        MyApplication.instance = null;
    }
}
