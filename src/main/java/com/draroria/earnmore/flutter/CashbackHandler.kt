/*
 * Shows a cashback dialog for the "id" and optional "money" arguments, suspends until the dialog's
 * callback fires, then sends the callback's value back over the method channel.
 */
package com.draroria.earnmore.flutter

import com.brararel.savemoney.dialog.SMCashbackDialog
import com.brararel.savemoney.entity.SMCashBackEntity

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CashbackHandler(
    private val call: MethodCall,
    private val result: MethodChannel.Result,
    private val handler: FlutterHandler
) {
    suspend operator fun invoke() {
        val id = call.argument<String>("id")
        val money = call.argument<String?>("money")
        // Building and showing the dialog needs the Android main thread, so the whole wait runs on
        // Dispatchers.Main.
        val res = withContext(Dispatchers.Main) {
            // Resumes only from the dialog callback; if that callback never runs, Flutter never
            // gets a reply.
            suspendCoroutine { continuation ->
                val smCashbackDialog =
                    SMCashbackDialog(handler.activity, SMCashBackEntity(id, money))
                smCashbackDialog.setCallback {
                    continuation.resume(it)
                }
                smCashbackDialog.show()
            }
        }
        result.success(res)
    }
}
