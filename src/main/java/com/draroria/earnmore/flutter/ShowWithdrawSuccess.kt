/*
 * Shows the withdraw success dialog with the item's amount, using 0.0 when it is null, and
 * suspends the caller until the dialog is dismissed, then returns null.
 */
package com.draroria.earnmore.flutter

import com.draroria.earnmore.dialog.WithdrawSuccessDialog
import com.brararel.savemoney.entity.SMWithdrawInfoEntity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun showWithdrawSuccess(handler: FlutterHandler, item: SMWithdrawInfoEntity.Item): Any? {
    return suspendCoroutine { cont ->
        val dialog = WithdrawSuccessDialog(handler.activity, item.amount ?: 0.0)
        dialog.setOnDismissListener {
            cont.resume(null)
        }
        dialog.show()
    }
}
