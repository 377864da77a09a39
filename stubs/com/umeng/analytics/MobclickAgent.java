// Stand-in for Umeng analytics: events are written to logcat instead of being uploaded.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;
import java.util.Map;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", eventId);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.i("MobclickAgent", eventId + " " + map);
    }
}
