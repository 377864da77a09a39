/*
 * Shows the withdraw-application success dialog and suspends the caller until that dialog is
 * dismissed, then resumes with null.
 */
package com.draroria.earnmore.flutter

import com.draroria.earnmore.dialog.WithdrawApplySuccessDialog

import kotlin.coroutines.suspendCoroutine

/**
 *提现申请成功弹窗
 */

suspend fun FlutterHandler.withdrawApply() = suspendCoroutine<Any?> {
    val dialog = WithdrawApplySuccessDialog(activity)
    dialog.setOnDismissListener(WithdrawApplyDismiss(it))
    dialog.show()
}
