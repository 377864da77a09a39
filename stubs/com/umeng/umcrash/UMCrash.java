// Stand-in for Umeng's crash reporting: custom crash logs go to logcat, tagged with the app version set.
package com.umeng.umcrash;

import android.util.Log;

public final class UMCrash {
    private static String sVersion = "";

    private UMCrash() {
    }

    public static void setAppVersion(String version, String versionCode, String subVersion) {
        sVersion = version + "(" + versionCode + ")" + subVersion;
    }

    public static void generateCustomLog(Throwable throwable, String type) {
        Log.e("UMCrash", type + " v" + sVersion, throwable);
    }
}
