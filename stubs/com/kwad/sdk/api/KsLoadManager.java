// Stand-in for the Kuaishou content SDK load manager: builds the content and tube pages for a scene.
package com.kwad.sdk.api;

public class KsLoadManager {
    public KsContentPage loadContentPage(KsScene scene) {
        return new KsContentPage(scene);
    }

    public KsTubePage loadTubePage(KsScene scene, boolean showTitleBar) {
        return new KsTubePage(scene, showTitleBar);
    }
}
