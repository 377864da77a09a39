/*
 * Provides two withdraw entry points. The first turns handler.gotoWithdraw into a suspension: the
 * finish callback replies true, and if the returned job completes first, the item's disable reason
 * or a fallback text is sent. The second runs the full flow in order: an optional reward ad,
 * loginWX login, item checks, and the withdraw call behind a loading dialog. It then posts a
 * sticky event and ends with toasts and follow-up screens that depend on the result.
 */
package com.draroria.earnmore.flutter

import com.brararel.savemoney.entity.SMWithdrawInfoEntity
import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import com.brararel.factorypush.LoadingDialog
import com.draroria.earnmore.entity.EventEntity
import com.draroria.earnmore.utils.PlayTool
import com.draroria.earnmore.utils.price
import com.draroria.earnmore.utils.showToast
import com.brararel.kwnet.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

suspend fun withdrawAction(
    result: MethodChannel.Result,
    selectedItem: SMWithdrawInfoEntity.Item,
    handler: FlutterHandler,
    withdrawMap: Map<String, Any>?,
) {
    // Shared with the finish callback, so the completion handler and the reply below know whether
    // true was already sent.
    val isWithdrawFinish = Ref.BooleanRef()
    // Suspends until gotoWithdraw invokes the finish callback, or until its flow ends without it.
    // A missing or non-Boolean isChargeWithdraw is passed as false.
    suspendCoroutine<Boolean> { continuation ->
        handler.gotoWithdraw(
            selectedItem,
            withdrawMap?.get("isChargeWithdraw") as? Boolean ?: false,
            withdrawFinishCallback(isWithdrawFinish, result, continuation)
        ).invokeOnCompletion { if (!isWithdrawFinish.element) continuation.resume(false) }
    }
    // Replies only when the callback did not, so the channel result is answered once.
    if (!isWithdrawFinish.element) {
        result.success(selectedItem.disableReason ?: "提现失败")
    }
}

/**
 * 发起提现
 */
suspend fun withdrawAction(handler: FlutterHandler, item: SMWithdrawInfoEntity.Item?, complete: (() -> Unit)?) {

    // Cleared only for the two anomaly reasons; it gates withdrawSuccessNext.
    var success = true
    // Set to 1 when isAudit is not false and no anomaly reason matched; otherwise 0.
    var nextSuccess = 0

    // 提现激励广告
    if (Api.SP.withdrawCashAdSwitch) {
        withContext(Dispatchers.Main) {
            withdrawCashAd()
        }
    }

    //登录
    val isLogin = suspendCoroutine { cont ->
        handler.loginWX(IsLoginCallback(cont))
    }
    // A failed login ends the flow before any item check or request.
    if (!isLogin) {
        showToast("提现需要进行登录")
        return
    }

    //提现
    if (item == null) {
        showToast("请选择提现类型")
        return
    }
    if (item.disableReason != null) {
        showToast(item.disableReason.orEmpty())
        return
    }

    val loadingDialog = LoadingDialog(handler.activity)
    loadingDialog.show()
    // The network call runs on Default, with the dialog shown before it and dismissed after it.
    val withdraw = withContext(Dispatchers.Default) {
        SMApi.withdraw(item)
    }
    loadingDialog.dismiss()

    // Posted before the code is checked, so listeners get it on failure too.
    EventBus.getDefault().postSticky(EventEntity("WITHDRAW_ACTION"))

    // Example: code 0, isAudit true and withdrawCompleteSwitch on give the "提现申请成功" toast,
    // nextSuccess 1 and withdrawSuccessNext(amount, 1).
    if (withdraw.code == 0) {
        if (withdraw.data?.isAudit == false) {
            showToast("提现成功")
            PlayTool.playStart(price(item.amount))
            if (!Api.SP.withdrawCompleteSwitch) {
                withContext(Dispatchers.Main) {
                    withdrawCompleteNext(handler, item)
                }
            }
        } else if (withdraw.data?.reason == "检测账号存在异常，有疑问请联系客服" || withdraw.data?.reason == "检测账号存在异常，本次提现失败") {
            showToast(withdraw.data?.reason.orEmpty())
            success = false
        } else {
            if (!Api.SP.withdrawCompleteSwitch) {
                withContext(Dispatchers.Main) {
                    withdrawCompleteFail(handler)
                }
            } else {
                showToast("提现申请成功")
            }
            nextSuccess = 1
        }
    } else {
        // A non-zero code shows the server message and returns without running complete.
        showToast(withdraw.msg)
        return
    }

    // Runs for every code-0 outcome, including the anomaly case where success is false.
    complete?.invoke()
    if (success && Api.SP.withdrawCompleteSwitch) {
        handler.withdrawSuccessNext(item.amount, nextSuccess)
    }
}
