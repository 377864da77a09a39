/*
 * Novel tab that loads a content page for a fixed scene id through KsAdSDK and embeds its fragment
 * in the layout container. commitAllowingStateLoss lets the replace go through even after state
 * has been saved.
 */
package com.draroria.earnmore.tab

import android.view.View
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseFragment
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsScene

/**
 * 小说：快手内容页
 */
class NovelFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_novel

    override fun onViewCreated(view: View) {
        val page = KsAdSDK.getLoadManager().loadContentPage(KsScene.Builder(9170000711L).build())
        childFragmentManager.beginTransaction().replace(R.id.fl_novel_content, page.fragment)
            .commitAllowingStateLoss()
    }
}
