/*
 * Replies to Flutter with whatever the Alibc login check returns, without converting it.
 */
package com.draroria.earnmore.flutter

import com.example.communication.AlibcUtils

import io.flutter.plugin.common.MethodChannel

suspend fun checkLoginResult(result: MethodChannel.Result) {
    val resultData = AlibcUtils.instance.checkLogin()
    result.success(resultData)
}
