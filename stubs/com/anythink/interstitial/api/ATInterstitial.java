// Stand-in for the TopOn/AnyThink interstitial (full or half screen): load fills at once after ATSDK.init; show calls
// back shown and closed on the main thread with one ATAdInfo.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Fills at once without a network request.
     */
    public void load() {
        main.post(() -> {
            if (listener == null) return;
            if (ATSDK.isInited()) {
                ready = true;
                listener.onInterstitialAdLoaded();
            } else {
                listener.onInterstitialAdLoadFail(new AdError("2001", "SDK not initialised"));
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Nothing is drawn: shown and closed fire together, where TopOn calls closed only when the
     * user dismisses the ad.
     */
    public void show(Activity activity, String scenarioId) {
        main.post(() -> {
            if (listener == null) return;
            if (!ready) {
                listener.onInterstitialAdLoadFail(new AdError("4001", "no ad ready"));
                return;
            }
            ready = false;
            ATAdInfo info = new ATAdInfo(placementId, "Interstitial", scenarioId);
            listener.onInterstitialAdShow(info);
            listener.onInterstitialAdClose(info);
        });
    }
}
