// Stand-in for the Kuaishou tube (short drama) page: a plain labelled Fragment that reports enter/leave and play/pause.
package com.kwad.sdk.api;

import androidx.fragment.app.Fragment;

public class KsTubePage {
    final KsScene scene;
    private final boolean showTitleBar;
    private KsPageFragment fragment;
    KsContentPage.PageListener pageListener;
    KsContentPage.VideoListener videoListener;

    KsTubePage(KsScene scene, boolean showTitleBar) {
        this.scene = scene;
        this.showTitleBar = showTitleBar;
    }

    public Fragment getFragment() {
        if (fragment == null) {
            fragment = KsPageFragment.create("快手短剧 " + scene.getPosId(), this, showTitleBar);
        }
        return fragment;
    }

    public void setPageListener(KsContentPage.PageListener listener) {
        pageListener = listener;
    }

    public void setVideoListener(KsContentPage.VideoListener listener) {
        videoListener = listener;
    }
}
