// Stand-in for the TopOn/AnyThink native ad container: a plain FrameLayout that holds the rendered ad.
package com.anythink.nativead.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ATNativeAdView extends FrameLayout {
    public ATNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
