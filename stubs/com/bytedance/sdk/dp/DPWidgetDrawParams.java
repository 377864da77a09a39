// Stand-in for the ByteDance DP SDK draw (video feed) widget parameters.
package com.bytedance.sdk.dp;

import android.view.View;

public class DPWidgetDrawParams {
    int contentType;
    boolean hideClose;
    View.OnClickListener closeListener;

    private DPWidgetDrawParams() {
    }

    public static DPWidgetDrawParams obtain() {
        return new DPWidgetDrawParams();
    }

    public DPWidgetDrawParams drawContentType(int type) {
        contentType = type;
        return this;
    }

    /**
     * This and the next four setters ignore their value in this stub, unlike the DP SDK, which
     * applies each.
     */
    public DPWidgetDrawParams drawChannelType(int type) {
        return this;
    }

    public DPWidgetDrawParams adOffset(int offset) {
        return this;
    }

    public DPWidgetDrawParams enableRefresh(boolean enable) {
        return this;
    }

    public DPWidgetDrawParams hideFollow(boolean hide) {
        return this;
    }

    public DPWidgetDrawParams hideChannelName(boolean hide) {
        return this;
    }

    public DPWidgetDrawParams hideClose(boolean hide, View.OnClickListener listener) {
        hideClose = hide;
        closeListener = listener;
        return this;
    }
}
