// Stand-in for the TopOn/AnyThink SDK entry point: init records the app; ads load only after it.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public final class ATSDK {
    private static String sAppId;

    private ATSDK() {
    }

    /**
     * appKey is ignored here.
     */
    public static void init(Context context, String appId, String appKey) {
        Log.i("ATSDK", "init appId=" + appId);
        sAppId = appId;
    }

    public static boolean isInited() {
        return sAppId != null;
    }
}
