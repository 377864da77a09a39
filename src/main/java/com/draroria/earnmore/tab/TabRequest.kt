/*
 * Request helpers for the tab pages. Plain functions call ApiNet directly and block, while the
 * suspend ones switch to Dispatchers.IO themselves. The task reward helpers post ad params, play
 * the fly-in animation, then call TaskFragment.initData. watchRewardVideo and adParams are shared
 * by the quiz, home and withdraw code to turn a finished ad into request parameters.
 */
package com.draroria.earnmore.tab

import com.anythink.core.api.ATAdInfo
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.bytedance.sdk.dp.DPSdk
import com.draroria.earnmore.entity.BalanceEntity
import com.draroria.earnmore.entity.HomeInfoEntity
import com.draroria.earnmore.entity.OtherWithdrawEntity
import com.draroria.earnmore.entity.RewardResultEntity
import com.draroria.earnmore.entity.TaskEntity
import com.draroria.earnmore.entity.WithdrawInfoEntity
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.AnimaUtils
import com.draroria.earnmore.utils.RoundHandler
import com.draroria.earnmore.utils.addUserBehavior
import com.draroria.earnmore.utils.showAdCallbackToast
import com.draroria.earnmore.utils.showToast
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 各 tab 页的请求。不带 suspend 的为阻塞请求，调用方放在后台线程

fun fetchHome() = ApiNet.post<HomeInfoEntity>(Api.App.getIndexUser)

fun fetchResultTask() = ApiNet.post<TaskEntity>(Api.App.getTaskList)

fun fetchResultBalance() = ApiNet.post<BalanceEntity>(Api.App.getAccountBalance)

/**
 * 看视频领钻石
 */
suspend fun TaskFragment.sendWatchVideoReward(adInfo: TDADUtils.AdInfoM) =
    taskReward(Api.App.getToDiamond, adParams(adInfo.info))

/**
 * 领取任务奖励：按任务的奖励类型领取
 */
suspend fun TaskFragment.sendRewardRequest(adInfo: TDADUtils.AdInfoM, task: TaskEntity.DayTask) =
    taskReward(Api.App.getTaskToReceive, adParams(adInfo.info) + ("rewardType" to task.rewardType))

/**
 * Shared by both task rewards. An error code shows a toast and skips both the animation and the
 * refresh.
 */
private suspend fun TaskFragment.taskReward(path: String, params: Map<String, Any?>) {
    val result = withContext(Dispatchers.IO) { ApiNet.post<RewardResultEntity>(path, params) }
    if (result.code != 0) {
        showToast(result.msg)
        return
    }
    // 奖励飞入红包、钻石后刷新任务和余额
    suspendCoroutine<Unit> {
        // Suspends until the animation reports done, so initData runs only after the rewards have
        // landed.
        AnimaUtils.start(result.data?.allRed, redBag, result.data?.allDiamond, diamondBag) { it.resume(Unit) }
    }
    initData()
}

fun loadWithdrawInfo() = ApiNet.post<WithdrawInfoEntity>(Api.App.withdrawInfo)

fun loadHomeInfo() = ApiNet.post<HomeInfoEntity>(Api.App.getIndexUser)

fun loadOtherWithdrawList() = ApiNet.postList<OtherWithdrawEntity>(Api.App.withdrawalActivityList)

//穿山甲内容（直播）的应用 id
private const val dpAppId = "YOUR_DP_APP_ID"

/**
 * 直播服务初始化
 */
fun initLiveService(fragment: LiveFragment) = DPSdk.init(fragment.requireContext().applicationContext, dpAppId)

/**
 * 首次进入直播上报，行为类型 1
 */
fun reportFirstInLive(fragment: LiveFragment) = fragment.addUserBehavior(1)

/**
 * 回到直播页：刷新红包余额，恢复转圈红包
 */
suspend fun LiveFragment.refreshLiveOnShow() {
    // The balance is refreshed before the round red packet starts again.
    RoundHandler.refreshBalance()
    RoundHandler.start()
}

/**
 * 播放激励视频并提示结果，没有看完返回 null
 */
suspend fun watchRewardVideo(scene: String?): ATAdInfo? {
    // Suspends until the ad callback fires; the result toast is shown for every outcome.
    val ad = suspendCoroutine<TDADUtils.AdInfoM> { c -> TDADUtils.openRewardVideoAd(scene) { c.resume(it) } }
    showAdCallbackToast(ad.type)
    return ad.info
}

//广告奖励请求都带上展示 id 和 ecpm
fun adParams(info: ATAdInfo?): Map<String, Any?> = mapOf("adId" to info?.showId, "adrecourcePrice" to info?.ecpm)
