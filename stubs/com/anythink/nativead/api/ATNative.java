// Stand-in for the TopOn/AnyThink native ad loader: makeAdRequest fills one self-rendered ad at once after ATSDK.init,
// on the main thread.
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATNative {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private NativeAd ad;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void makeAdRequest() {
        main.post(() -> {
            if (ATSDK.isInited()) {
                ad = new NativeAd(placementId);
                listener.onNativeAdLoaded();
            } else {
                listener.onNativeAdLoadFail(new AdError("2001", "SDK not initialised"));
            }
        });
    }

    /** The loaded ad, handed out once; null when none is loaded. */
    public NativeAd getNativeAd() {
        NativeAd loaded = ad;
        ad = null;
        return loaded;
    }
}
