/*
 * Runs the Alibc login and turns its result into an AlibcLoginEntity by a JSON round trip. On
 * failure it shows the message as a toast, then returns the success flag to Flutter.
 */
package com.draroria.earnmore.flutter

import com.blankj.utilcode.util.GsonUtils
import com.example.communication.AlibcUtils
import com.draroria.earnmore.entity.AlibcLoginEntity
import com.draroria.earnmore.utils.showToast
import io.flutter.plugin.common.MethodChannel

suspend fun reportAlibcLogin(result: MethodChannel.Result) {
    val res = AlibcUtils.instance.alibcLogin()
    val resEntity = GsonUtils.fromJson<AlibcLoginEntity>(
        GsonUtils.toJson(res),
        AlibcLoginEntity::class.java
    )
    if (!resEntity.isSuccess) {
        showToast(resEntity.message)
    }
    result.success(resEntity.isSuccess)
}
