/*
 * After a withdrawal, shows a chance dialog on the main thread and waits for its choice. Only a
 * true result switches to the first fragment and, 300 ms later, continues with gotoWithdrawReward.
 */
package com.draroria.earnmore.flutter

import com.draroria.earnmore.dialog.WithdrawChanceDialog
import com.draroria.earnmore.utils.BusHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun FlutterHandler.withdrawSuccessNext(amount: Double?, successType: Int) {
    val isWithdraw = withContext(Dispatchers.Main) {
        suspendCoroutine<Boolean> {
            val dialog = WithdrawChanceDialog(
                activity,
                null,
                amount,
                successType,
                "finish",
            )
            dialog.complete = { i: Boolean ->
                it.resume(i)
            }
            dialog.show()
        }
    }
    if (!isWithdraw) return
    // 跳转主页
    BusHelper.showFragmentByIndex(0)

    // This pause and the calls around it run on the caller's dispatcher, because the withContext
    // block has already returned.
    delay(300)
    gotoWithdrawReward()
}
