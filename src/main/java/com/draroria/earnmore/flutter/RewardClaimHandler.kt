/*
 * Handles a reward claim in steps. It first asks the user through a dialog on the main thread. If
 * the user agrees, it plays a rewarded video ad, then calls claimReward on the IO dispatcher with
 * the ad info, money and id. Flutter gets true only when the claim returns code 0. A declined
 * dialog, an ad result without info, or a non-zero code all reply false, and the last two also
 * show a toast.
 */
package com.draroria.earnmore.flutter

import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.showToast
import com.brararel.savemoney.dialog.SMCashbackDoubleDialog

import io.flutter.plugin.common.MethodChannel

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RewardClaimHandler(
    private val result: MethodChannel.Result,
    private val handler: FlutterHandler,
    private val money: String?,
    private val id: String?
) {
    suspend operator fun invoke() {
        // Waits until the user answers the double-cashback dialog
        val showDoubleDialog = withContext(Dispatchers.Main) {
            suspendCoroutine { continuation ->
                val dialog = SMCashbackDoubleDialog(handler.activity)
                dialog.callback = {
                    continuation.resume(it)
                }
                dialog.show()
            }
        }
        if (showDoubleDialog) {
            val adInfoResult = withContext(Dispatchers.Default) {
                // Waits for the openRewardVideoAd callback; only that result's info field is
                // checked below.
                suspendCoroutine { continuation ->
                    TDADUtils.openRewardVideoAd {
                        continuation.resume(it)
                    }
                }
            }
            if (adInfoResult.info != null) {
                val response = withContext(Dispatchers.IO) {
                    claimReward(adInfoResult, money, id)
                }
                if (response.code == 0) {
                    showToast("领取成功")
                    result.success(true)
                } else {
                    // Shows the response's own msg text before replying false.
                    showToast(response.msg)
                    result.success(false)
                }
            } else {
                showToast("未观看完整广告，无法获取奖励，请稍后重试")
                result.success(false)
            }
        } else {
            result.success(false)
        }
    }
}
