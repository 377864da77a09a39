/*
 * Shows the withdraw success dialog with the item's amount, which is 0.0 when absent, and suspends
 * until the dialog is dismissed.
 */
package com.draroria.earnmore.flutter

import com.draroria.earnmore.dialog.WithdrawSuccessDialog
import com.brararel.savemoney.entity.SMWithdrawInfoEntity

import kotlin.coroutines.suspendCoroutine

/**
 * 提现成功弹窗
 */

suspend fun FlutterHandler.withdrawSuccess(item: SMWithdrawInfoEntity.Item) = suspendCoroutine<Any?> {
    val dialog = WithdrawSuccessDialog(activity, item.amount ?: 0.0)
    dialog.setOnDismissListener(WithdrawSuccessDismiss(it))
    dialog.show()
}
