package com.draroria.earnmore.flutter

import com.brararel.savemoney.entity.SMWithdrawInfoEntity
import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

suspend fun withdrawAction(
    result: MethodChannel.Result,
    selectedItem: SMWithdrawInfoEntity.Item,
    handler: FlutterHandler,
    withdrawMap: Map<String, Any>?,
) {
    // Shared with the finish callback, which sets it once it has sent the reply.
    val isWithdrawFinish = Ref.BooleanRef()
    // Suspends until gotoWithdraw invokes the finish callback. A missing or non-Boolean
    // isChargeWithdraw is passed as false.
    suspendCoroutine<Boolean> { continuation ->
        handler.gotoWithdraw(
            selectedItem,
            withdrawMap?.get("isChargeWithdraw") as? Boolean ?: false,
            withdrawFinishCallback(isWithdrawFinish, result, continuation)
        )
    }
    if (!isWithdrawFinish.element) {
        result.success(selectedItem.disableReason ?: "提现失败")
    }
}
