/*
 * Runs a confirmed phone unbind through unbindPhoneNetResult: only code 0 with data true clears
 * the local bind flag, replies true, finishes the handler and posts a LOGOUT event, and every
 * other outcome replies false.
 */
package com.draroria.earnmore.flutter

import android.content.DialogInterface

import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.entity.EventEntity
import com.brararel.kwnet.Api

import io.flutter.plugin.common.MethodChannel

import org.greenrobot.eventbus.EventBus

suspend fun unbindPhoneResult(
    result: MethodChannel.Result,
    dialog: DialogInterface,
    handler: FlutterHandler
) {
    val netResult = unbindPhoneNetResult()
    when (netResult.code) {
        0 -> {
            if (netResult.data == true) {
                Api.SP.isPhoneBind = false
                result.success(true)
                handler.finish()
                EventBus.getDefault().post(EventEntity("LOGOUT"))
            } else {
                result.success(false)
            }
        }
        else -> {
            // A non-zero code shows the server message as a toast.
            ToastUtils.showShort(netResult.msg)
            result.success(false)
        }
    }
    // The dialog is dismissed whichever branch ran.
    dialog.dismiss()
}
