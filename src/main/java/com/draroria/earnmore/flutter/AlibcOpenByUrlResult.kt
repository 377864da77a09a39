/*
 * Opens a url sent from Flutter through Alibc in the handler's activity and replies with only a
 * success flag, showing the result message as a toast when opening fails.
 */
package com.draroria.earnmore.flutter

import com.blankj.utilcode.util.GsonUtils
import com.example.communication.AlibcUtils
import com.draroria.earnmore.entity.AlibcOpenEntity
import com.draroria.earnmore.utils.showToast

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

suspend fun alibcOpenByUrlResult(
    call: MethodCall,
    handler: FlutterHandler,
    result: MethodChannel.Result
) {
    val url = call.argument<String>("url")
    // A missing url argument is passed on as an empty string instead of ending the call early.
    val resultData = AlibcUtils.instance.alibcOpenByUrl(
        handler.activity, url ?: ""
    )
    val openEntity = GsonUtils.fromJson(
        GsonUtils.toJson(resultData),
        AlibcOpenEntity::class.java
    )
    if (!openEntity.isSuccess) {
        showToast(openEntity.message)
    }
    result.success(openEntity.isSuccess)
}
