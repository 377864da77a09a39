/*
 * Drives the live page's round red packet from a one-second repeating main-thread timer. Each tick
 * adds a second while no dialog covers the page, and every roundRedTime seconds one packet is
 * banked, up to 3. setup must run before the views can show anything. Tapping the ring plays a
 * rewarded ad, claims the banked packets on the server, resets the progress, waits for the fly-in
 * animation and then reloads the balance.
 */
package com.draroria.earnmore.utils

import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.draroria.earnmore.entity.BalanceEntity
import com.draroria.earnmore.entity.RewardResultEntity
import com.draroria.earnmore.otherViews.RedBagView
import com.draroria.earnmore.otherViews.RoundRedBagView
import com.draroria.earnmore.tab.LiveFragment
import com.draroria.earnmore.tdad.TDADUtils
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 直播页转圈红包：看直播时每秒走一格，roundRedTime 秒转满一圈得一个红包（最多 3 个）；
 * 有弹窗盖住时暂停。点击看激励视频领取已转满的红包
 */
object RoundHandler {
    //打开着的弹窗数：BaseDialog 打开时加一，关闭时减一
    var alertCoverCount = 0

    private var count = 0
    private var seconds = 0
    private var roundView: RoundRedBagView? = null
    private var redView: RedBagView? = null
    private var diamondView: RedBagView? = null
    /**
     * A repeating one-second timer on the main looper; start and stop only add or remove its
     * queued callback.
     */
    private val timer = TimerHandler(1000, true) { tick() }

    fun setup(round: RoundRedBagView, red: RedBagView, diamond: RedBagView, fragment: LiveFragment) {
        roundView = round
        redView = red
        diamondView = diamond
        round.setOnClickListener { fragment.launch { receive() } }
        fragment.launch { refreshBalance() }
        refresh()
    }

    fun start() = timer.start()

    fun stop() = timer.stop()

    private fun tick() {
        // Short-circuiting freezes seconds while the page is covered or 3 packets are banked. For
        // example, with roundRedTime 30 the 30th uncovered tick makes count 1 and resets seconds
        // to 0.
        if (alertCoverCount <= 0 && count < 3 && ++seconds >= Api.SP.roundRedTime) {
            count++
            seconds = 0
        }
        refresh()
    }

    /**
     * The ring shows the share of the current round done, e.g. 15 of 30 seconds is 0.5, and shows
     * full once 3 packets are banked.
     */
    private fun refresh() = roundView?.setCount(count, if (count >= 3) 1f else seconds.toFloat() / Api.SP.roundRedTime)

    private suspend fun receive() {
        if (count == 0) return showToast("继续观看直播，转满一圈得红包")
        // The ad callback is turned into a suspension point; a null info then ends the claim
        // without any request.
        val ad = suspendCoroutine<TDADUtils.AdInfoM> { c ->
            TDADUtils.openRewardVideoAd(MyUser.adConfig?.scene?.main) { c.resume(it) }
        }
        showAdCallbackToast(ad.type)
        val info = ad.info ?: return
        // The count sent is the number of packets banked when the request is made.
        val result = withContext(Dispatchers.IO) {
            ApiNet.post<RewardResultEntity>(
                Api.App.aroundRedReward,
                mapOf("adId" to info.showId, "adrecourcePrice" to info.ecpm, "count" to count)
            )
        }
        if (result.code != 0) return showToast(result.msg)
        // Progress resets only after the server accepts the claim; on an error code the banked
        // packets stay.
        count = 0
        seconds = 0
        refresh()
        // Waiting for the animation means the balance titles change only after the labels have
        // landed.
        suspendCoroutine<Unit> { c ->
            AnimaUtils.start(result.data?.allRed, redView, result.data?.allDiamond, diamondView, roundView) { c.resume(Unit) }
        }
        refreshBalance()
    }

    /**
     * 红包、钻石显示账户余额
     */
    suspend fun refreshBalance() {
        // A null data leaves the red and diamond titles unchanged.
        val balance = withContext(Dispatchers.IO) { ApiNet.post<BalanceEntity>(Api.App.getAccountBalance) }.data ?: return
        redView?.title = "${price(balance.redPacketBalance)}元"
        diamondView?.title = price(balance.diamondBalance)
    }
}
