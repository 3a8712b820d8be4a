// Stand-in for the Tencent Bugly crash report SDK (com.tencent.bugly), written from the app's callers. Reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
    }

    public static void setUserId(String userId) {
    }

    /** Report settings; with nothing reported they are not kept. */
    public static class UserStrategy {
        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
        }

        public void setAppVersion(String appVersion) {
        }

        public void setUploadProcess(boolean uploadProcess) {
        }
    }
}
