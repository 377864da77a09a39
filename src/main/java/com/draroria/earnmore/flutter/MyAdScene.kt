/*
 * Maps each Flutter ad scene to a placement id, read from MyUser.adConfig at the moment data is
 * accessed. It then plays a rewarded video for that id through rewardVideo, which parks the
 * calling thread while the ad runs on the main thread.
 */
package com.draroria.earnmore.flutter

import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.MyUser
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Flutter 请求的广告场景。data 会阻塞调用线程直到激励视频结束，只能在 IO 线程读取
 */
sealed class MyAdScene(private val sceneId: () -> String?) : TDADUtils.SceneID {

    //看完返回 {"type":"1","ecpm","adId"}，没有播放返回 null
    override val data: Map<String, String>?
        get() = rewardVideo(sceneId()).info?.let {
            // Every read of data plays a new video. ecpm is sent as text because the map holds
            // only strings.
            mapOf("type" to "1", "ecpm" to it.ecpm.toString(), "adId" to it.showId)
        }

    object MoneyMain : MyAdScene({ MyUser.adConfig?.scene?.main })
    object LoginMain : MyAdScene({ MyUser.adConfig?.scene?.login })
    object Ranking : MyAdScene({ MyUser.adConfig?.scene?.ranking })
    object Sgin : MyAdScene({ MyUser.adConfig?.scene?.sgin })
    object Challenge1 : MyAdScene({ MyUser.adConfig?.scene?.challenge1 })
    object Challenge2 : MyAdScene({ MyUser.adConfig?.scene?.challenge2 })

    //Flutter 直接给的广告位 id
    class Custom(id: String) : MyAdScene({ id })

    //新抽奖页的激励视频，返回广告信息供上报
    class NewLottery {
        val data: TDADUtils.AdInfoM?
            get() = rewardVideo(MyUser.adConfig?.scene?.jackpot)
    }
}

//在主线程播放激励视频并等待回调
private fun rewardVideo(scene: String?): TDADUtils.AdInfoM = runBlocking(Dispatchers.Main) {
    // The calling thread stays blocked until openRewardVideoAd invokes its callback with the ad
    // result.
    suspendCoroutine { cont -> TDADUtils.openRewardVideoAd(scene) { cont.resume(it) } }
}
