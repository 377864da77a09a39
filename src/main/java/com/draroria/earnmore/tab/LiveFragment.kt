/*
 * Hosts a short-video feed from DPSdk and overlays withdrawal entry points on it. onViewCreated
 * starts a coroutine that initializes the live service off the main thread when needed, creates
 * the draw widget and commits its fragment into fl_content_live. It then hands the diamond,
 * red-bag and round red-bag views to RoundHandler and starts it after a 500 ms delay. The
 * lifecycle overrides pass resume, pause, visibility and hidden changes to the widget's fragment
 * and start or stop RoundHandler to match. A first-visit cover with a pulsing finger image stays
 * up until llFirstIn is tapped.
 */
package com.draroria.earnmore.tab

import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPWidgetDrawParams
import com.bytedance.sdk.dp.IDPWidget
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseFragment
import com.draroria.earnmore.otherViews.RedBagView
import com.draroria.earnmore.otherViews.RoundRedBagView
import com.draroria.earnmore.utils.BusHelper
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.RoundHandler
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.px2pxAuto
import com.brararel.kwnet.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiveFragment(private val hiddenTopMargin: Boolean = false) : BaseFragment() {
    internal lateinit var mRedBagView: RedBagView
    private lateinit var mDiamondView: RedBagView
    private lateinit var mRoundRedBagView: RoundRedBagView
    
    private var idpWidget: IDPWidget? = null
    /**
     * Caches the latest visibility hint, because setUserVisibleHint can run before the coroutine
     * has created idpWidget.
     */
    private var userVisible: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_live
    }

    override fun onViewCreated(view: View) {
        val flCoverLive: RelativeLayout = baseView.findViewById(R.id.fl_cover_live)
        if (!hiddenTopMargin) {
            val navBarHeight = BarUtils.getNavBarHeight()
            // The cast requires fl_cover_live to sit in a FrameLayout. The margin is the
            // navigation bar height passed through px2pxAuto.
            flCoverLive.layoutParams = (flCoverLive.layoutParams as FrameLayout.LayoutParams).apply {
                topMargin = navBarHeight.px2pxAuto(requireContext())
            }
        }

        launch {
            // The coroutine waits for initLiveService on Dispatchers.Default, so createDraw below
            // runs only after that call returns.
            if (DPSdk.liveService() == null || !DPSdk.liveService().isLiveInited) {
                withContext(Dispatchers.Default) {
                    initLiveService(this@LiveFragment)
                }
            }

            idpWidget = DPSdk.factory().createDraw(
                DPWidgetDrawParams.obtain()
                    .drawContentType(2)
                    .drawChannelType(2)
                    .adOffset(49)
                    .enableRefresh(true)
                    .hideFollow(true)
                    .hideChannelName(true)
                    .hideClose(true, null)
            )

            // Applies the cached hint, since any earlier setUserVisibleHint call found idpWidget
            // still null.
            idpWidget?.fragment?.userVisibleHint = userVisible
            // commitNow attaches the widget fragment synchronously, before the bag views are wired
            // and RoundHandler is set up.
            childFragmentManager.beginTransaction()
                .replace(R.id.fl_content_live, idpWidget!!.getFragment())
                .commitNow()

            // These lateinit views are assigned only here, inside the coroutine. Reading them
            // before this point, including mRedBagView from other classes, throws
            // UninitializedPropertyAccessException.
            mDiamondView = baseView.findViewById(R.id.diamondBag)
            mRedBagView = baseView.findViewById(R.id.redBag)
            mRoundRedBagView = baseView.findViewById(R.id.roundRedBagView)

            // The diamond and red-bag clicks each log their own event, then open the same tab by
            // title.
            mDiamondView.setOnClickListener {
                InitUtils.sendEvent("live_zuanshitixian")
                BusHelper.showFragmentByTitle("提现")
            }

            mRedBagView.setOnClickListener {
                InitUtils.sendEvent("live_hongbaotixian") 
                BusHelper.showFragmentByTitle("提现")
            }

            RoundHandler.setup(mRoundRedBagView, mRedBagView, mDiamondView, this@LiveFragment)
            // RoundHandler starts 500 ms after setup. onResume can also call start, but only when
            // the fragment is not hidden.
            delay(500)
            RoundHandler.start()
        }

        // firstInLive is a stored flag, so the cover appears on each visit until the user taps
        // llFirstIn once.
        if (Api.SP.firstInLive) {
            baseView.findViewById<View>(R.id.fl_cover).visibility = View.VISIBLE
            baseView.findViewById<ImageView>(R.id.iv_live_finger).loadNetworkImage(Api.Image.withdrawFinger)
            scaleAnimationView(baseView.findViewById<View>(R.id.iv_live_finger))
        } else {
            baseView.findViewById<View>(R.id.fl_cover).visibility = View.GONE
        }

        baseView.findViewById<View>(R.id.llFirstIn)?.setOnClickListener {
            // Rechecking the flag turns repeat taps into no-ops. Only the first tap clears it,
            // launches reportFirstInLive and hides the cover.
            if (Api.SP.firstInLive) {
                Api.SP.firstInLive = false
                launch { reportFirstInLive(this@LiveFragment) }
                hideCover()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        idpWidget?.fragment?.onResume()
        if (!isHidden) {
            RoundHandler.start()
        }
    }

    override fun onPause() {
        super.onPause()
        idpWidget?.getFragment()?.onPause()
        RoundHandler.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The finger animator holds the view, so it stops with it.
        mValueAnimator?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        RoundHandler.stop()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisible = isVisibleToUser
        idpWidget?.fragment?.userVisibleHint = isVisibleToUser
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        idpWidget?.getFragment()?.onHiddenChanged(hidden)
        // Hiding stops RoundHandler directly. Showing launches refreshLiveOnShow in a coroutine
        // instead of starting RoundHandler here.
        if (hidden) {
            RoundHandler.stop()
        } else {
            launch {
                refreshLiveOnShow()
            }
        }
        LogUtils.e("-----------------", hidden)
    }

    fun hideCover() {
        baseView.findViewById<View>(R.id.fl_cover).visibility = View.GONE
        // Cancelling ends the infinite finger pulse so it stops scaling a view that is now gone.
        mValueAnimator?.cancel()
    }

    private var mValueAnimator: ValueAnimator? = null
    fun scaleAnimationView(view: View) {
        mValueAnimator = ValueAnimator().apply {
            // The scale runs 1 → 1.4 → 0.8 → 1 every 500 ms. It repeats without end until
            // hideCover or onDestroyView cancels it.
            setFloatValues(0f, 0.4f, -0.2f, 0f)
            duration = 500L
            cancel()
            removeAllUpdateListeners()
            setTarget(null)
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animator ->
                val currentScale = 1 + (animator.animatedValue as Float)
                view.scaleX = currentScale
                view.scaleY = currentScale
            }
            start()
        }
    }
}
