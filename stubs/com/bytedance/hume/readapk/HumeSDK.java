// Stand-in for ByteDance HumeSDK, which reads a channel written into the installed APK; no channel is written here.
package com.bytedance.hume.readapk;

import android.content.Context;

public final class HumeSDK {
    private HumeSDK() {
    }

    /** The channel packed into the APK, or null when the APK carries none. */
    public static String getChannel(Context context) {
        return null;
    }
}
