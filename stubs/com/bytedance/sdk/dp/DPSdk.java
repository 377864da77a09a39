// Stand-in for the ByteDance content (DP) SDK: init brings up the live service (the live widget needs it); the factory builds plain draw widgets.
package com.bytedance.sdk.dp;

import android.content.Context;
import android.util.Log;

public final class DPSdk {
    private static final LiveService LIVE_SERVICE = new LiveService();
    private static final Factory FACTORY = new Factory();

    private DPSdk() {
    }

    public static void init(Context context, String appId) {
        Log.i("DPSdk", "init appId=" + appId);
        LIVE_SERVICE.inited = true;
    }

    public static LiveService liveService() {
        return LIVE_SERVICE;
    }

    public static Factory factory() {
        return FACTORY;
    }

    public static class LiveService {
        private boolean inited;

        public boolean isLiveInited() {
            return inited;
        }
    }

    public static class Factory {
        public IDPWidget createDraw(DPWidgetDrawParams params) {
            return new IDPWidget(params);
        }
    }
}
