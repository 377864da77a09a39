/*
 * Builds a callback that ignores its Boolean argument and replies with the stored login flag.
 */
package com.draroria.earnmore.flutter

import com.brararel.kwnet.Api
import io.flutter.plugin.common.MethodChannel

fun loginStateCallback(result: MethodChannel.Result): (Boolean) -> Unit = {
    result.success(Api.SP.login)
}
