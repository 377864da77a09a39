// Stand-in for the GroMore adapter UI helper: sp to px from the display metrics.
package com.bytedance.msdk.adapter.util;

import android.content.Context;
import android.util.TypedValue;

public final class UIUtils {
    private UIUtils() {
    }

    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
