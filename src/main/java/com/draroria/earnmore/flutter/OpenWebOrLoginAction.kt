package com.draroria.earnmore.flutter

import com.draroria.earnmore.utils.startOutWeb
import com.draroria.savemoney.LoginUtils
import com.brararel.kwnet.Api
import com.brararel.savemoney.utils.smShowToast
import io.flutter.Log
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

suspend fun openWebOrLoginAction(
    call: MethodCall,
    handler: FlutterHandler,
    result: MethodChannel.Result,
) {
    val resultUrl: String? = call.argument("url")
    Log.e("devlog", "startOuterWeb---resultUrl:$resultUrl")
    // A non-empty url opens externally; a null or empty url takes the login path.
    if (!resultUrl.isNullOrEmpty()) {
        startOutWeb(handler.activity, resultUrl, false)
        result.success(true)
    } else {
        // Already phone-bound users need no login and get true at once.
        if (Api.SP.isPhoneBind) {
            result.success(true)
            return
        }
        // Only a successful login replies true; a failed one shows a toast and replies false.
        val isPhoneLogin = LoginUtils.start(handler.activity)
        if (!isPhoneLogin) {
            smShowToast("请登录后再尝试")
            result.success(false)
        } else {
            result.success(true)
        }
    }
}
