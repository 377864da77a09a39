// Stand-in for the ByteDance DP SDK draw (video feed) widget parameters.
package com.bytedance.sdk.dp;

import android.view.View;

public class DPWidgetDrawParams {
    int contentType;
    int channelType;
    int adOffset;
    boolean enableRefresh;
    boolean hideFollow;
    boolean hideChannelName;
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

    public DPWidgetDrawParams drawChannelType(int type) {
        channelType = type;
        return this;
    }

    public DPWidgetDrawParams adOffset(int offset) {
        adOffset = offset;
        return this;
    }

    public DPWidgetDrawParams enableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    public DPWidgetDrawParams hideFollow(boolean hide) {
        hideFollow = hide;
        return this;
    }

    public DPWidgetDrawParams hideChannelName(boolean hide) {
        hideChannelName = hide;
        return this;
    }

    public DPWidgetDrawParams hideClose(boolean hide, View.OnClickListener listener) {
        hideClose = hide;
        closeListener = listener;
        return this;
    }
}
