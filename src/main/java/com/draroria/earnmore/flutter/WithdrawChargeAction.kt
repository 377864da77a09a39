/*
 * Runs one withdrawal as a suspend extension on FlutterHandler. The steps are an optional ad, a
 * login prompt, checks on the chosen item, a backend request under a loading dialog, then feedback
 * and an optional success screen. A failed step shows a toast and returns without calling
 * complete.
 */
package com.draroria.earnmore.flutter

import com.brararel.factorypush.LoadingDialog
import com.draroria.earnmore.utils.PlayTool
import com.draroria.earnmore.utils.price
import com.draroria.earnmore.utils.showToast
import com.brararel.kwnet.Api
import com.brararel.savemoney.entity.SMWithdrawInfoEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun FlutterHandler.withdrawChargeAction(item: SMWithdrawInfoEntity.Item?, complete: (() -> Unit)?) {
    // 提现广告
    if (Api.SP.withdrawCashAdSwitch) {
        withContext(Dispatchers.Main) {
            withdrawChargeAdBlock()
        }
    }

    // Bridges the login callback into a suspension. If loginWX never calls back, this coroutine
    // stays suspended, and a second callback makes resume throw.
    val isLogin = suspendCoroutine<Boolean> {
        loginWX { login: Boolean ->
            it.resume(login)
        }
    }

    if (!isLogin) {
        showToast("提现需要进行登录")
        return
    }

    if (item == null) {
        showToast("请选择提现类型")
        return
    }

    if (item.disableReason != null) {
        showToast(item.disableReason.orEmpty())
        return
    }

    val loadingDialog = LoadingDialog(activity)
    loadingDialog.show()
    val res = withContext(Dispatchers.Default) {
        withdrawChargeRes(item)
    }

    loadingDialog.dismiss()
    // Success needs code 0 and data exactly true. A null or nonzero code shows the server message
    // instead.
    if (res.code != null && res.code == 0) {
        if (res.data != true) {
            showToast("提现失败")
            return
        }
    } else {
        showToast(res.msg)
        return
    }

    showToast("提现成功")
    PlayTool.playStart(price(item.amount))
    // 提现完成
    if (!Api.SP.withdrawCompleteSwitch) {
        withContext(Dispatchers.Main) {
            withdrawSuccess(item)
        }
    }
    complete?.invoke()
}
