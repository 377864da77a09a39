/*
 * Starts the login flow for the handler's activity and replies to Flutter with whatever it
 * returns.
 */
package com.draroria.earnmore.flutter

import com.draroria.savemoney.LoginUtils

import io.flutter.plugin.common.MethodChannel

suspend fun loginResult(handler: FlutterHandler, result: MethodChannel.Result) {
    LoginUtils.start(handler.activity).let {
        result.success(it)
    }
}
