/*
 * Listens to Kuaishou content-page and video events through one shared instance. The first time
 * the user reaches an item past position 0, or leaves the page, it clears the first-visit flag and
 * tells every TubeFragment in the top activity to hide its guide cover. The flag makes this happen
 * only once.
 */
package com.draroria.earnmore.utils

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.brararel.kwnet.Api
import com.draroria.earnmore.tab.TubeFragment
import com.kwad.sdk.api.KsContentPage

/**
 * 快手短剧首次进入的引导遮罩：用户滑到下一条后关掉遮罩，以后不再显示
 */
class KSCoverUtils private constructor() : KsContentPage.PageListener, KsContentPage.VideoListener {

    companion object {
        private val cover by lazy { KSCoverUtils() }

        fun getInstance() = cover
    }

    override fun onPageEnter(item: KsContentPage.ContentItem?) {
        // Position 0 is the first item, so merely opening the page keeps the cover; a null item
        // counts as 0.
        if ((item?.position ?: 0) > 0) hideCover()
    }

    override fun onPageLeave(item: KsContentPage.ContentItem?) = hideCover()

    override fun onVideoPlayStart(item: KsContentPage.ContentItem?) {
        if ((item?.position ?: 0) > 0) hideCover()
    }

    override fun onVideoPlayPaused(item: KsContentPage.ContentItem?) {
        LogUtils.d("快手短剧暂停", item?.position)
    }

    private fun hideCover() {
        if (!Api.SP.firstInTube) return
        Api.SP.firstInTube = false
        (ActivityUtils.getTopActivity() as? FragmentActivity)?.supportFragmentManager?.let { tubeFragments(it) }
            ?.forEach { it.hideCover() }
    }

    /**
     * Walks the fragment tree depth-first and collects TubeFragments at every level of nesting.
     */
    private fun tubeFragments(fm: FragmentManager): List<TubeFragment> =
        fm.fragments.filterIsInstance<TubeFragment>() + fm.fragments.flatMap { tubeFragments(it.childFragmentManager) }
}
