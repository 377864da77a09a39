// Stand-in for the GroMore (Pangle mediation) SDK init: accepts the app and reports ready on the main thread.
package com.bytedance.msdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class GMMediationAdSdk {
    private GMMediationAdSdk() {
    }

    public static void initialize(Context context, String appId, String appName, Runnable onReady) {
        Log.i("GMMediationAdSdk", "init " + appName + " appId=" + appId);
        if (onReady != null) new Handler(Looper.getMainLooper()).post(onReady);
    }
}
