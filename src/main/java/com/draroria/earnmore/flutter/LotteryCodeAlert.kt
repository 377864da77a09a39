/*
 * Suspends until a lottery dialog's callback resumes with an Int, or returns 0 at once without
 * showing a dialog.
 */
package com.draroria.earnmore.flutter

import com.draroria.earnmore.dialog.LotteryCodeDialog
import com.draroria.earnmore.dialog.LotteryEntityDialog
import com.brararel.kwnet.Api

import kotlin.coroutines.suspendCoroutine

/**
 * 奖励码弹窗
 */

suspend fun FlutterHandler.lotteryCodeAlert(bar: Int, max: Int, num: Int, todayMax: Int) = suspendCoroutine<Int> {

    // If either simplify switch is on, no dialog is shown, and the return ends the block before
    // any dialog is built.
    if (Api.SP.simplifySwitchA || Api.SP.simplifySwitchB) {
        it.resumeWith(Result.success(0))
        return@suspendCoroutine
    }

    // For example, with bar=5, max=5, num=3 and todayMax=3, both limits are met, so the code
    // dialog is shown instead of the entity dialog.
    if ((bar >= max && num >= todayMax) || !Api.SP.prizesSwitch) {
        val dialog = LotteryCodeDialog(activity, info!!)
        dialog.setCallback(LotteryCodeCallback(it))
        dialog.show()
    } else {
        val dialog = LotteryEntityDialog(activity, info!!)
        dialog.setResultCallback(LotteryEntityCallback(it))
        dialog.show()
    }
}
