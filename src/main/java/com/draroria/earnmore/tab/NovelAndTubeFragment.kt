/*
 * Switches between two child fragments, TubeFragment and NovelFragment, inside fl_content, driven
 * by a pair of text tabs. Each tab click calls showIndex, which adds the chosen fragment on first
 * use and later only shows it while hiding the other, so both keep their state. The click then
 * swaps the highlight card views and the bold label. When Api.SP.contentHalfScreeAdSwitch is on,
 * each tab click also opens a half-screen interstitial ad through TDADUtils using the story scene
 * from MyUser.adConfig. The video tab is shown first.
 */
package com.draroria.earnmore.tab

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseFragment
import com.draroria.earnmore.entity.AdConfigEntity
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.MyUser
import com.draroria.earnmore.utils.loadNetworkImage
import com.brararel.kwnet.Api

class NovelAndTubeFragment : BaseFragment() {
    private lateinit var tubeFragment: TubeFragment
    private lateinit var novelFragment: NovelFragment
    /**
     * Starts at -1 so that the first showIndex(0) call from onViewCreated is not skipped as a
     * repeat.
     */
    private var currentIndex = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_novel_tube
    }

    override fun onViewCreated(view: View) {
        tubeFragment = TubeFragment()
        novelFragment = NovelFragment()

        baseView.findViewById<ImageView>(R.id.iv_novel_tag).loadNetworkImage(Api.Image.icon1_novel_top)

        // Tapping the tab already shown still restyles it and may open the ad. showIndex skips
        // only the fragment swap.
        baseView.findViewById<TextView>(R.id.tv_video).setOnClickListener {
            showIndex(0)
            baseView.findViewById<View>(R.id.cv_video).visibility = View.VISIBLE
            baseView.findViewById<View>(R.id.cv_novel).visibility = View.GONE
            baseView.findViewById<TextView>(R.id.tv_video).setTypeface(null, Typeface.BOLD)
            baseView.findViewById<TextView>(R.id.tv_novel).setTypeface(null, Typeface.NORMAL)
            if (Api.SP.contentHalfScreeAdSwitch) {
                val scene: AdConfigEntity.Scene? = MyUser.adConfig?.scene
                // A null adConfig or scene passes null as the scene to openHalfIntersAd.
                TDADUtils.openHalfIntersAd(scene?.story) { }
            }
        }

        baseView.findViewById<TextView>(R.id.tv_novel).setOnClickListener {
            showIndex(1)
            baseView.findViewById<View>(R.id.cv_video).visibility = View.GONE
            baseView.findViewById<View>(R.id.cv_novel).visibility = View.VISIBLE
            // The novel tag banner is hidden on the first novel tap, and nothing here shows it
            // again.
            baseView.findViewById<View>(R.id.rl_novel_tag).visibility = View.GONE
            baseView.findViewById<TextView>(R.id.tv_video).setTypeface(null, Typeface.NORMAL)
            baseView.findViewById<TextView>(R.id.tv_novel).setTypeface(null, Typeface.BOLD)
            if (Api.SP.contentHalfScreeAdSwitch) {
                val scene: AdConfigEntity.Scene? = MyUser.adConfig?.scene
                TDADUtils.openHalfIntersAd(scene?.story) { }
            }
        }
        showIndex(0)
    }

    private fun showIndex(index: Int) {
        if (index == currentIndex) {
            return
        }

        currentIndex = index

        val fragmentManager = childFragmentManager
        // The commit at the end is asynchronous, so the switch takes effect on a later main-thread
        // pass.
        val fragmentTransaction = fragmentManager.beginTransaction()

        if (index == 0) {
            // Fragments are added once under a tag and afterwards only shown or hidden. For
            // example, tapping video, then novel, then video adds tube, then adds novel and hides
            // tube, then shows tube and hides novel.
            if (tubeFragment.isAdded) {
                fragmentTransaction.show(tubeFragment)
            } else {
                fragmentTransaction.add(R.id.fl_content, tubeFragment, "tube_kawa")
            }
            if (novelFragment.isAdded) {
                fragmentTransaction.hide(novelFragment)
            }
        }

        if (index == 1) {
            if (novelFragment.isAdded) {
                fragmentTransaction.show(novelFragment)
            } else {
                fragmentTransaction.add(R.id.fl_content, novelFragment, "novel_kawa")
            }
            if (tubeFragment.isAdded) {
                fragmentTransaction.hide(tubeFragment)
            }
        }

        // 提交事务
        fragmentTransaction.commit()
    }
}
