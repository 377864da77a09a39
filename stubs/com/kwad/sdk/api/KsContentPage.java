// Stand-in for the Kuaishou content page: a plain labelled Fragment; it never shows a leave dialog.
package com.kwad.sdk.api;

import androidx.fragment.app.Fragment;

public class KsContentPage {
    private final KsScene scene;
    private Fragment fragment;

    KsContentPage(KsScene scene) {
        this.scene = scene;
    }

    public Fragment getFragment() {
        if (fragment == null) {
            fragment = KsPageFragment.create("快手内容页 " + scene.getPosId(), null, false);
        }
        return fragment;
    }

    /** Returns true when the page shows its own dialog first and calls listener once leaving is confirmed. */
    public boolean onPageLeaveIntercept(OnPageLeaveListener listener) {
        return false;
    }

    public interface OnPageLeaveListener {
        void onPageLeave();
    }

    /** One item of a content feed. */
    public static class ContentItem {
        public final int position;

        public ContentItem(int position) {
            this.position = position;
        }
    }

    public interface PageListener {
        void onPageEnter(ContentItem item);

        void onPageLeave(ContentItem item);
    }

    public interface VideoListener {
        void onVideoPlayStart(ContentItem item);

        void onVideoPlayPaused(ContentItem item);
    }
}
