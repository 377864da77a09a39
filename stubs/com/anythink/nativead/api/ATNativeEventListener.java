// Stand-in for the TopOn/AnyThink native ad event callbacks: the impression of a rendered ad.
package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

public interface ATNativeEventListener {
    void onAdImpressed(ATNativeAdView view, ATAdInfo info);
}
