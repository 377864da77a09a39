// Stand-in for the TopOn/AnyThink rewarded video: load fills at once after ATSDK.init; show "plays" it and calls back
// play start, reward and close on the main thread with one ATAdInfo.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    /** Stand-in only: the viewer closes the video before it ends, so no reward is given; a test sets it. */
    public static boolean stubCloseEarly;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            if (listener == null) return;
            if (ATSDK.isInited()) {
                ready = true;
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailed(new AdError("2001", "SDK not initialised"));
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        show(activity, null);
    }

    public void show(Activity activity, String scenarioId) {
        main.post(() -> {
            if (listener == null) return;
            if (!ready) {
                listener.onRewardedVideoAdFailed(new AdError("4001", "no ad ready"));
                return;
            }
            ready = false;
            ATAdInfo info = new ATAdInfo(placementId, "RewardedVideo", scenarioId);
            listener.onRewardedVideoAdPlayStart(info);
            if (!stubCloseEarly) listener.onReward(info);
            listener.onRewardedVideoAdClosed(info);
        });
    }
}
