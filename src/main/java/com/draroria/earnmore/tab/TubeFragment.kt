/*
 * Hosts a content page loaded through KsAdSDK inside fl_content and, on a first visit, lays a
 * cover over it with a pulsing finger image. onViewCreated must call initContentPage before
 * showContentPage and initContentPageListener, because both read the lateinit mKsTubePage that it
 * assigns. showContentPage also sizes the status-bar placeholder and, after a short delay, walks
 * the view tree to hide the page's profile title bar. mValueAnimator is shared by
 * scaleAnimationView, hideCover and onDestroyView, and the last two cancel it.
 */
package com.draroria.earnmore.tab

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children
import com.blankj.utilcode.util.BarUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseFragment
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.KSCoverUtils
import com.draroria.earnmore.utils.loadNetworkImage
import com.brararel.kwnet.Api
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsTubePage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * When hiddenTopMargin is true, the status placeholder is collapsed, so the page starts at the
 * very top instead of below the status bar.
 */
class TubeFragment(private val hiddenTopMargin: Boolean = false) : BaseFragment() {
    /**
     * Reading this before initContentPage runs throws UninitializedPropertyAccessException.
     */
    private lateinit var mKsTubePage: KsTubePage
    private var mValueAnimator: ValueAnimator? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_tube
    }

    override fun onViewCreated(view: View) {
        initContentPage()
        showContentPage()
        initContentPageListener()
        InitUtils.sendEvent("ks_tube_open")
        if (Api.SP.firstInTube) {
            baseView.findViewById<View>(R.id.fl_cover).visibility = View.VISIBLE
            baseView.findViewById<ImageView>(R.id.iv_tube_finger)
                .loadNetworkImage(Api.Image.withdrawFinger)
            scaleAnimationView(baseView.findViewById(R.id.iv_tube_finger))
        } else {
            baseView.findViewById<View>(R.id.fl_cover).visibility = View.GONE
        }
    }


    /**
     * Callable before any animation has started, since the cancel is null-safe.
     */
    fun hideCover() {
        baseView.findViewById<View>(R.id.fl_cover).visibility = View.GONE
        mValueAnimator?.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The finger animator holds the view, so it stops with it.
        mValueAnimator?.cancel()
    }

    /**
     * Each call replaces mValueAnimator, so hideCover and onDestroyView only reach the most
     * recently created animator.
     */
    fun scaleAnimationView(view: View) {
        mValueAnimator = ValueAnimator()
        // Scale runs 1 → 1.4 → 0.8 → 1 every 500 ms and repeats forever until
        // hideCover or onDestroyView cancels it.
        mValueAnimator?.setFloatValues(0f, 0.4f, -0.2f, 0f)
        mValueAnimator?.duration = 500
        mValueAnimator?.cancel()
        mValueAnimator?.removeAllUpdateListeners()
        mValueAnimator?.setTarget(null)
        mValueAnimator?.repeatCount = ValueAnimator.INFINITE
        // The animated value is an offset added to 1; for example, 0.4 gives a scale of 1.4 and
        // -0.2 gives 0.8.
        mValueAnimator?.addUpdateListener {
            val value = it.animatedValue as Float
            view.scaleX = 1 + value
            view.scaleY = 1 + value
        }
        mValueAnimator?.start()
    }

    private fun initContentPage() {
        val mScene = KsScene.Builder(9170000718).build()
        mKsTubePage = KsAdSDK.getLoadManager().loadTubePage(mScene, true)
    }

    private fun showContentPage() {
        // commitAllowingStateLoss still commits after the state is saved, but the transaction can
        // then be lost if the fragment is restored.
        childFragmentManager.beginTransaction().replace(R.id.fl_content, mKsTubePage.fragment)
            .commitAllowingStateLoss()
        if (hiddenTopMargin) {
            baseView.findViewById<View>(R.id.v_status_placeholder).visibility = View.GONE
        } else {
            baseView.findViewById<View>(R.id.v_status_placeholder).apply {
                visibility = View.VISIBLE
                val layoutParams: ViewGroup.LayoutParams = layoutParams
                // The placeholder is as tall as the status bar, which pushes the content below it.
                layoutParams.height = BarUtils.getStatusBarHeight()
                setLayoutParams(layoutParams)
            }
        }


        // The transaction commits asynchronously, so the 50 ms delay gives the page's views time
        // to attach before forChild searches for the title bar.
        launch {
            delay(50)
            forChild(baseView as ViewGroup)
        }

    }

    /**
     * Depth-first search. The break ends only the loop at the level where the title bar is found,
     * so the enclosing levels still visit their remaining siblings.
     */
    private fun forChild(view: ViewGroup) {
        for (child in view.children) {
            if (child.id == (R.id.ksad_tube_profile_title_bar)) {
                child.visibility = View.GONE
                break
            } else {
                if (child is ViewGroup) {
                    forChild(child)
                }
            }
        }
    }

    private fun initContentPageListener() {
        mKsTubePage.setPageListener(KSCoverUtils.getInstance())
        mKsTubePage.setVideoListener(KSCoverUtils.getInstance())
    }

}
