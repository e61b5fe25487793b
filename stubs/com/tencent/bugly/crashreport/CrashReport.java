// Stand-in for the crash-report service's SDK (Bugly, not served on Maven Central): nothing is
// uploaded; reports are written to the local log.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    public static class UserStrategy {
        private boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        // appId and debug go unused; the real SDK registers with appId.
        Log.i(TAG, "crash reports kept in the local log (upload process: " + strategy.uploadProcess + ")");
    }

    public static void postCatchedException(Throwable throwable) {
        Log.e(TAG, "caught exception", throwable);
    }
}
