/*
 * Answers a Flutter method call by running Alibc key auth for the handler's activity and replying
 * with the data field of the parsed result.
 */
package com.draroria.earnmore.flutter

import com.blankj.utilcode.util.GsonUtils
import com.example.communication.AlibcUtils
import com.draroria.earnmore.entity.AlibcOpenEntity

import io.flutter.plugin.common.MethodChannel

suspend fun alibcAuthByKeyResult(
    handler: FlutterHandler,
    id: Int,
    appName: String?,
    appKey: String?,
    result: MethodChannel.Result
) {
    val resultData = AlibcUtils.instance.alibcAuthByKey(
        handler.activity, id,
        appName ?: "", appKey ?: ""
    )
    // Serialising and then parsing copies whatever type the call returned into an AlibcOpenEntity.
    val openEntity = GsonUtils.fromJson(
        GsonUtils.toJson(resultData),
        AlibcOpenEntity::class.java
    )
    result.success(openEntity.data)
}
