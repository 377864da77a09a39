/*
 * Wraps the AnyThink reward video, interstitial and native ads behind one-shot result callbacks.
 * Each open call posts to the main-looper handler, stores a Request as the only pending request
 * for its placement (rewardRequest, or intersRequests keyed by placement id), then shows an ad
 * that is ready or starts a load, and the loaded listener shows the ad for whatever request is
 * pending. The close and fail listeners remove the pending request before calling back, so each
 * request gets one answer and a second open while one is pending fails at once. Nothing loads or
 * shows until instance.appHasInit is true, and native ads keep no pending state.
 */
package com.draroria.earnmore.tdad

import android.os.Handler
import android.os.Looper
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialListener
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdRenderer
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeNetworkListener
import com.anythink.nativead.unitgroup.api.CustomNativeAd
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.draroria.earnmore.utils.addToponATAdInfo

/**
 * TopOn 广告：激励视频、全屏（热启动）插屏、半屏插屏和信息流（原生）。每次展示都把广告信息上报到
 * /video/topon/addToponATAdInfo；回调只回一次，在主线程
 */
class TDADUtils private constructor() {

    //广告 SDK 初始化完成后才加载广告
    var appHasInit = false

    /**
     * 广告结果，info 为展示的广告信息，没有展示时为 null
     */
    data class AdInfoM(val info: ATAdInfo?, val type: ResultType)

    /**
     * message 不为空时提示给用户
     */
    enum class ResultType(val message: String?) {
        Success(null),
        Cancel("未观看完整视频，无法获得奖励"),
        Fail("暂无广告，请稍后再试")
    }

    /**
     * 广告场景，data 为展示后的结果
     */
    interface SceneID {
        val data: Map<String, String>?
    }

    companion object {
        /**
         * Lazy singleton; the companion functions read instance.appHasInit, so the init flag must
         * be set on this same instance.
         */
        val instance by lazy { TDADUtils() }

        //广告位 id
        private const val rewardPlacementId = "YOUR_REWARD_PLACEMENT_ID"
        private const val hotIntersPlacementId = "YOUR_INTERSTITIAL_PLACEMENT_ID"
        private const val halfIntersPlacementId = "YOUR_HALF_INTERSTITIAL_PLACEMENT_ID"
        private const val nativePlacementId = "YOUR_NATIVE_PLACEMENT_ID"

        //正在展示的请求，广告关闭或失败时回调并清空
        private class Request(val scene: String?, val callback: (AdInfoM) -> Unit) {
            /**
             * Set by onReward; on close, its presence decides Success or Cancel, and it is the
             * info passed back.
             */
            var rewarded: ATAdInfo? = null
        }

        /**
         * Open calls run their pending check and assignment through this handler, so those steps
         * happen on the main thread in the order the calls were made.
         */
        private val main = Handler(Looper.getMainLooper())
        /**
         * At most one reward video request at a time; while it is non-null, the ad is loading or
         * showing and any further openRewardVideoAd call fails immediately.
         */
        private var rewardRequest: Request? = null
        /**
         * Pending interstitial request per placement id; the hot and half placements are tracked
         * separately, so one of each can be pending at the same time.
         */
        private val intersRequests = mutableMapOf<String, Request>()

        /**
         * A null receiver does nothing, so listener events with no pending request, such as a
         * failed preload, produce no callback.
         */
        private fun Request?.finish(info: ATAdInfo?, type: ResultType) {
            this?.callback?.invoke(AdInfoM(info, type))
        }

        /**
         * Built once on first use; the listener reads rewardRequest when each event fires instead
         * of holding on to a particular request.
         */
        private val rewardAd by lazy {
            ATRewardVideoAd(Utils.getApp(), rewardPlacementId).apply {
                setAdListener(object : ATRewardVideoListener {
                    override fun onRewardedVideoAdLoaded() {
                        // Shows only if a request is waiting; a preload or the reload after close
                        // just leaves the ad ready for the next openRewardVideoAd.
                        rewardRequest?.let { show(ActivityUtils.getTopActivity(), it.scene) }
                    }

                    override fun onRewardedVideoAdFailed(error: AdError) {
                        LogUtils.e("激励视频失败", error)
                        // The slot is cleared before the callback runs, so the callback can open a
                        // new reward video without being rejected.
                        rewardRequest.also { rewardRequest = null }.finish(null, ResultType.Fail)
                    }

                    override fun onRewardedVideoAdPlayStart(info: ATAdInfo) = addToponATAdInfo(info)

                    override fun onReward(info: ATAdInfo) {
                        rewardRequest?.rewarded = info
                    }

                    override fun onRewardedVideoAdClosed(info: ATAdInfo) {
                        val request = rewardRequest.also { rewardRequest = null }
                        // Example: onReward fired and then the user closed the ad, so Success with
                        // that info; closed with no onReward, so Cancel with null info.
                        request.finish(request?.rewarded, if (request?.rewarded != null) ResultType.Success else ResultType.Cancel)
                        //关闭后预加载下一个
                        load()
                    }
                })
            }
        }

        /**
         * One ATInterstitial per placement id, created on first use and reused for later loads and
         * shows.
         */
        private val intersAds = mutableMapOf<String, ATInterstitial>()

        /**
         * getOrPut attaches the listener only once, and the listener stays bound to this
         * placementId for its pending-request lookups.
         */
        private fun intersAd(placementId: String) = intersAds.getOrPut(placementId) {
            ATInterstitial(Utils.getApp(), placementId).apply {
                setAdListener(object : ATInterstitialListener {
                    override fun onInterstitialAdLoaded() {
                        intersRequests[placementId]?.let { show(ActivityUtils.getTopActivity(), it.scene) }
                    }

                    override fun onInterstitialAdLoadFail(error: AdError) {
                        LogUtils.e("插屏广告失败", placementId, error)
                        // A failed preload with no pending request is only logged.
                        intersRequests.remove(placementId).finish(null, ResultType.Fail)
                    }

                    override fun onInterstitialAdShow(info: ATAdInfo) = addToponATAdInfo(info)

                    override fun onInterstitialAdClose(info: ATAdInfo) {
                        // Every close counts as Success with the shown ad's info; interstitials
                        // never report Cancel. The reload that follows shows itself only if a new
                        // request is already pending.
                        intersRequests.remove(placementId).finish(info, ResultType.Success)
                        load()
                    }
                })
            }
        }

        /**
         * 预加载激励视频
         */
        fun loadRewardVideoAd() {
            // Before SDK init this does nothing; openRewardVideoAd still loads on demand later.
            if (instance.appHasInit) rewardAd.load()
        }

        /**
         * Only the half placement can be preloaded; the hot placement loads when openHotIntersAd
         * is called.
         */
        fun loadHalfIntersAd() {
            if (instance.appHasInit) intersAd(halfIntersPlacementId).load()
        }

        /**
         * 激励视频：看完（拿到奖励）为 Success，中途关闭为 Cancel，没有广告为 Fail
         */
        fun openRewardVideoAd(scene: String? = null, adResultCallback: (AdInfoM) -> Unit) {
            // The request is created on the caller's thread, but the init check and the busy check
            // run later on the main thread.
            val request = Request(scene, adResultCallback)
            main.post {
                //SDK 未初始化或已有一个在展示
                if (!instance.appHasInit || rewardRequest != null) {
                    request.finish(null, ResultType.Fail)
                    return@post
                }
                rewardRequest = request
                // If no ad is ready, the load listener shows the ad once it arrives or answers
                // Fail.
                if (rewardAd.isAdReady) rewardAd.show(ActivityUtils.getTopActivity(), scene) else rewardAd.load()
            }
        }

        /**
         * 全屏插屏（提现前、开屏）
         */
        fun openHotIntersAd(scene: String?, callback: (AdInfoM) -> Unit) =
            openIntersAd(hotIntersPlacementId, Request(scene, callback))

        /**
         * 半屏插屏（短剧、小说）
         */
        fun openHalfIntersAd(scene: String?, callback: (AdInfoM) -> Unit) =
            openIntersAd(halfIntersPlacementId, Request(scene, callback))

        /**
         * Same flow as openRewardVideoAd, but the busy check and the pending slot apply per
         * placement id.
         */
        private fun openIntersAd(placementId: String, request: Request) {
            main.post {
                if (!instance.appHasInit || intersRequests[placementId] != null) {
                    request.finish(null, ResultType.Fail)
                    return@post
                }
                intersRequests[placementId] = request
                val ad = intersAd(placementId)
                if (ad.isAdReady) ad.show(ActivityUtils.getTopActivity(), request.scene) else ad.load()
            }
        }

        /**
         * 信息流广告（猜歌答题页）：加载一条，用 renderer 渲染进 container；没有广告时 container 留空
         */
        fun openNativeAd(container: ATNativeAdView, renderer: ATNativeAdRenderer<CustomNativeAd>) {
            main.post {
                if (!instance.appHasInit) return@post
                // lateinit lets the listener below refer to the ATNative it is passed to.
                lateinit var native: ATNative
                native = ATNative(Utils.getApp(), nativePlacementId, object : ATNativeNetworkListener {
                    override fun onNativeAdLoaded() {
                        // A null nativeAd renders nothing, and no error is logged.
                        native.nativeAd?.apply {
                            setNativeEventListener { _, info -> addToponATAdInfo(info) }
                            renderAdView(container, renderer)
                        }
                    }

                    // A failure is only logged; the container stays empty and the caller is not
                    // told.
                    override fun onNativeAdLoadFail(error: AdError) = LogUtils.e("信息流广告失败", error)
                })
                native.makeAdRequest()
            }
        }
    }
}
