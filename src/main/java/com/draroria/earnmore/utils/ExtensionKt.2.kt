package com.draroria.earnmore.utils

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.draroria.earnmore.dialog.LotteryCodeDialog
import com.draroria.earnmore.dialog.LotteryEntityDialog
import com.draroria.earnmore.entity.LotteryInfoEntity
import com.draroria.earnmore.entity.LotteryResultM
import com.draroria.earnmore.entity.RewardResultEntity
import com.draroria.earnmore.tdad.TDADUtils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun lotteryCodeAlert(showLotteryAlert: Boolean): LotteryResultM {
    launchWithdrawAction(context = ActivityUtils.getTopActivity())

    // Every exit returns this object; scene stays null unless the flow gets as far as the reward
    // video.
    val lotteryResult = LotteryResultM(null, 0)
    // With the switch off, no request is made and no dialog is shown, but the withdraw action
    // above has already run.
    if (!Api.SP.switchLottery) return lotteryResult
    var info = withContext(Dispatchers.IO) {
        if (!NetworkUtils.isConnected()) {
            // Every failure becomes code -1 with null data, so the check below treats no network,
            // a non-200 reply and an exception the same way.
            BaseEntity<LotteryInfoEntity>(-1, null, "当前网络不可用", false)
        } else {
            val request = ApiNet.instance.createRequest("/reward/jackpot/getRewardToUser", null, "post")
            val call = ApiNet.instance.mClient.newCall(request)
            try {
                val response = call.execute()
                if (response.code() != 200) {
                    LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                    BaseEntity<LotteryInfoEntity>(-1, null, response.message() ?: "网络请求错误", false)
                } else {
                    val body = response.body()?.string() ?: ""
                    LogUtils.e(call.request().url(), call.request().headers(), body)
                    GsonUtils.fromJson<BaseEntity<LotteryInfoEntity>>(
                            body,
                            GsonUtils.getType(BaseEntity::class.java, LotteryInfoEntity::class.java)
                    )
                }
            } catch (e: Exception) {
                BaseEntity<LotteryInfoEntity>(-1, null, "网络请求错误", false)
            }
        }
    }
    // Progress is only pushed to the bus when the server returns code 0 with data.
    if (info.code != 0 || info.data == null) return lotteryResult

    // 设置头奖进度
    BusHelper.setLotteryProgress(info.data)

    if (!showLotteryAlert) return lotteryResult
    // Missing fields fall back to a full bar of 3 and counts of 0.
    val progressMax = info.data?.progressMax ?: 3
    val progressBar = info.data?.progressBar ?: 0
    val lotteryNum = info.data?.lotteryNum ?: 0
    val todayRewardNum = info.data?.todayRewardNum ?: 0

    // Dialogs only appear when the bar is exactly full and hasAlert is still false.
    if (progressBar == progressMax && !hasAlert) {
        // 简约样式不弹框，否则按进度和开关选择头奖弹框或抽奖码弹框
        var dialogResult = 0
        if (!(Api.SP.simplifySwitchA || Api.SP.simplifySwitchB)) {
            // Here progressBar equals progressMax, so the first dialog is chosen only when
            // lotteryNum < todayRewardNum and prizesSwitch is on.
            dialogResult = if ((progressBar < progressMax || lotteryNum < todayRewardNum) && Api.SP.prizesSwitch) {
                withContext(Dispatchers.Main) {
                    // The coroutine waits until the dialog callback fires. A second resume would
                    // throw IllegalStateException, so the callback must fire exactly once.
                    suspendCoroutine<Int> { cont ->
                        LotteryEntityDialog(ActivityUtils.getTopActivity(), info.data!!).apply {
                            setResultCallback { cont.resume(it) }
                            show()
                        }
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    suspendCoroutine<Int> { cont ->
                        LotteryCodeDialog(ActivityUtils.getTopActivity(), info.data!!).apply {
                            setCallback { cont.resume(it) }
                            show()
                        }
                    }
                }
            }
        }

        // Once every code for today is used, hasAlert is set, so later calls skip the dialogs
        // while the bar stays full.
        if (progressBar >= progressMax && lotteryNum >= todayRewardNum) {
            hasAlert = true
            return lotteryResult
        }
        // In the simplified style dialogResult stays 0, so the flow ends here with no ad shown.
        if (dialogResult == 0 || dialogResult == 2) return lotteryResult

        lotteryResult.scene = if (progressBar >= progressMax) MyUser.adConfig?.scene?.jackpot
        else MyUser.adConfig?.scene?.soonjackpot
        // 播放激励视频
        val adInfo = withContext(Dispatchers.IO) {
            // The ad callback must resume exactly once, or this call never returns.
            suspendCoroutine<TDADUtils.AdInfoM> { cont ->
                TDADUtils.openRewardVideoAd(lotteryResult.scene) {
                    cont.resume(it)
                }
            }
        }
        showAdCallbackToast(adInfo.type)
        // Without ad info there is nothing to send as adId or price, so no reward is requested.
        if (adInfo.info == null) return lotteryResult
        // 领取头奖
        val rewardResult = withContext(Dispatchers.Default) {
            val params = mapOf("adId" to adInfo.info.showId, "adrecourcePrice" to adInfo.info.ecpm)
            if (!NetworkUtils.isConnected()) {
                BaseEntity<RewardResultEntity>(-1, null, "当前网络不可用", false)
            } else {
                val request = ApiNet.instance.createRequest("/reward/jackpot/jackpotReward", params, "post")
                val call = ApiNet.instance.mClient.newCall(request)
                try {
                    val response = call.execute()
                    if (response.code() != 200) {
                        LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                        BaseEntity<RewardResultEntity>(-1, null, response.message() ?: "网络请求错误", false)
                    } else {
                        val body = response.body()?.string() ?: ""
                        LogUtils.e(call.request().url(), call.request().headers(), body)
                        GsonUtils.fromJson<BaseEntity<RewardResultEntity>>(
                                body,
                                GsonUtils.getType(BaseEntity::class.java, RewardResultEntity::class.java)
                        )
                    }
                } catch (e: Exception) {
                    BaseEntity<RewardResultEntity>(-1, null, "网络请求错误", false)
                }
            }
        }
        if (rewardResult.code == 0 && rewardResult.data != null) {
            // The animation finishes before progress is fetched again.
            withContext(Dispatchers.Main) {
                suspendCoroutine<Unit> { cont ->
                    AnimaUtils.start(
                            rewardResult.data?.allRed,
                            diamond = rewardResult.data?.allDiamond
                    ) {
                        cont.resume(Unit)
                    }
                }
            }
        }
        // Progress is read again after the claim so the bus shows the new state.
        info = withContext(Dispatchers.IO) {
            if (!NetworkUtils.isConnected()) {
                BaseEntity<LotteryInfoEntity>(-1, null, "当前网络不可用", false)
            } else {
                val request = ApiNet.instance.createRequest("/reward/jackpot/getRewardToUser", null, "post")
                val call = ApiNet.instance.mClient.newCall(request)
                try {
                    val response = call.execute()
                    if (response.code() != 200) {
                        LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                        BaseEntity<LotteryInfoEntity>(-1, null, response.message() ?: "网络请求错误", false)
                    } else {
                        val body = response.body()?.string() ?: ""
                        LogUtils.e(call.request().url(), call.request().headers(), body)
                        GsonUtils.fromJson<BaseEntity<LotteryInfoEntity>>(
                                body,
                                GsonUtils.getType(BaseEntity::class.java, LotteryInfoEntity::class.java)
                        )
                    }
                } catch (e: Exception) {
                    BaseEntity<LotteryInfoEntity>(-1, null, "网络请求错误", false)
                }
            }
        }
        if (info.code == 0 && info.data != null) {
            // 设置头奖进度
            BusHelper.setLotteryProgress(info.data)
        }
    }
    return lotteryResult
}
