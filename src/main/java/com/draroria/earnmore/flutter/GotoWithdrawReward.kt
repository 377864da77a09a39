/*
 * Plays a rewarded video ad, sends the shown ad's id and ecpm to the continue-reward endpoint,
 * plays a reward animation, and then shows the lottery-code alert. Each stage suspends until the
 * one before it finishes: first the ad callback, then a blocking HTTP call on IO, then the
 * animation callback on Main. Missing ad info, a non-zero code or null data ends the function
 * before the alert.
 */
package com.draroria.earnmore.flutter

import android.annotation.SuppressLint
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.draroria.earnmore.entity.RewardResultEntity
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.AnimaUtils
import com.draroria.earnmore.utils.MyUser
import com.draroria.earnmore.utils.lotteryCodeAlert
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@SuppressLint("CheckResult")
public suspend fun gotoWithdrawReward() {
    val res = withContext(Dispatchers.IO) {
        // suspendCoroutine turns the ad callback into a return value, so this waits until the
        // callback resumes it.
        suspendCoroutine<TDADUtils.AdInfoM> { cont ->
            val id = MyUser.adConfig?.scene?.`continue`
            TDADUtils.openRewardVideoAd(id) { adInfo ->
                cont.resume(adInfo)
            }
        }
    }
    // If the ad gives no info, the function returns here: no reward request, no animation, no
    // alert.
    res.info ?: return
    val reward: BaseEntity<RewardResultEntity> = withContext(Dispatchers.IO) {
        val map = mapOf(
            "adId" to res.info!!.showId,
            "adrecourcePrice" to res.info!!.ecpm
        )
        // When offline, no request is sent and a code -1 entity is built instead, so the check
        // below fails.
        if (!NetworkUtils.isConnected()) {
            BaseEntity(-1, null, "当前网络不可用", false)
        } else ApiNet.instance.run {
            val request = createRequest(
                "/reward/to/getContinueReward",
                map,
                "post"
            )
            val call = mClient.newCall(request)
            try {
                // execute blocks, which is why the whole call runs inside Dispatchers.IO.
                call.execute().run {
                    val code = code()
                    if (code != 200) {
                        LogUtils.e(
                            call.request().url(), call.request().headers(),
                            code, message()
                        )
                        // A non-200 response is closed here because its body is never read.
                        close()
                        BaseEntity(
                            -1,
                            null,
                            message() ?: "网络请求错误",
                            false
                        )
                    } else {
                        val json = body()?.string() ?: ""
                        LogUtils.e(
                            call.request().url(), call.request().headers(),
                            json
                        )
                        GsonUtils.fromJson<BaseEntity<RewardResultEntity>>(
                            json,
                            GsonUtils.getType(
                                BaseEntity::class.java,
                                RewardResultEntity::class.java
                            )
                        )
                    }
                }
            } catch (e: java.lang.Exception) {
                // Any exception from the call or from parsing becomes a code -1 entity rather than
                // being thrown to the caller.
                BaseEntity(
                    -1,
                    null,
                    "网络请求错误",
                    false
                )
            }
        }
    }

    // Only code 0 with non-null data goes on to the animation and alert. Code -1 or null data
    // returns quietly.
    if (reward.code != null && 0 == reward.code && reward.data != null) withContext(
        Dispatchers.Main
    ) {
        suspendCoroutine<Any?> { cont ->
            AnimaUtils.start(
                reward.data?.allRed,
                null,
                reward.data?.allDiamond,
                null,
                null,
                null,
                null,
            ) { cont.resume(null) }
        }
    } else return

    // This runs only after the animation's completion callback has resumed the coroutine.
    lotteryCodeAlert(true)
}
