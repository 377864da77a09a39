// Stand-in for the Kuaishou content SDK entry point: init accepts any app id; the load manager hands out local pages.
package com.kwad.sdk.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public final class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    private KsAdSDK() {
    }

    public static boolean init(Context context, String appId) {
        Log.i("KsAdSDK", "init appId=" + appId);
        return !TextUtils.isEmpty(appId);
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
