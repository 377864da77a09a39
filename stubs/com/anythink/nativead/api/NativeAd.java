// Stand-in for a loaded TopOn/AnyThink native ad: renders its self-rendered material (texts, no images) through the
// app's renderer into the ad view, then calls back impressed on the main thread with one ATAdInfo.
package com.anythink.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

public class NativeAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATNativeEventListener listener;

    NativeAd(String placementId) {
        this.placementId = placementId;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.listener = listener;
    }

    public void renderAdView(ATNativeAdView view, ATNativeAdRenderer<CustomNativeAd> renderer) {
        CustomNativeAd material = new CustomNativeAd() {
            {
                title = "Stand-in native ad";
                descriptionText = "Native ad " + placementId;
                callToActionText = "Open";
                adFrom = "Network";
            }
        };
        View adView = renderer.createView(view.getContext(), 0);
        renderer.renderAdView(adView, material);
        view.removeAllViews();
        view.addView(adView);
        ATAdInfo info = new ATAdInfo(placementId, "Native", null);
        main.post(() -> {
            if (listener != null) listener.onAdImpressed(view, info);
        });
    }
}
