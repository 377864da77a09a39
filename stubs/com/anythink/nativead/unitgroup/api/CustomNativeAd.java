// Stand-in for a TopOn/AnyThink native ad: self-rendered material (texts and image URLs); no media or icon views.
package com.anythink.nativead.unitgroup.api;

import android.view.View;
import android.view.ViewGroup;

public class CustomNativeAd {
    protected String title;
    protected String descriptionText;
    protected String callToActionText;
    protected String iconImageUrl;
    protected String mainImageUrl;
    protected String adChoiceIconUrl;
    protected String adFrom;

    public String getTitle() {
        return title;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getAdChoiceIconUrl() {
        return adChoiceIconUrl;
    }

    public String getAdFrom() {
        return adFrom;
    }

    public boolean isNativeExpress() {
        return false;
    }

    /** The network's own icon view, or null to render iconImageUrl. */
    public View getAdIconView() {
        return null;
    }

    /** The network's video/express view, or null to render mainImageUrl. */
    public View getAdMediaView(ViewGroup parent, int width) {
        return null;
    }
}
