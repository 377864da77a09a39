/*
 * Posts the unbind-phone request synchronously and turns the outcome into a BaseEntity. Being
 * offline, a non-200 status or a thrown exception each give code -1 with a message, while a 200
 * body is parsed with Gson. Because call.execute() blocks, callers run it off the main thread, as
 * logoutAction does.
 */
package com.draroria.earnmore.flutter

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity

suspend fun unbindPhoneRequest(): BaseEntity<Any> {
    return if (!NetworkUtils.isConnected()) {
        BaseEntity(-1, null, "当前网络不可用", false)
    } else {
        val request = ApiNet.instance.createRequest("/user/user/unbindPhone", null, "post")
        val call = ApiNet.instance.mClient.newCall(request)
        try {
            val response = call.execute()
            if (response.code() != 200) {
                LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                // Closes the unread response before the error entity is returned.
                response.close()
                BaseEntity(-1, null, response.message() ?: "网络请求错误", false)
            } else {
                val resultJson = response.body()?.string() ?: ""
                LogUtils.e(call.request().url(), call.request().headers(), resultJson)
                GsonUtils.fromJson<BaseEntity<Any>>(resultJson, GsonUtils.getType(BaseEntity::class.java, Any::class.java)) as BaseEntity<Any>
            }
        } catch (e: Exception) {
            BaseEntity(-1, null, "网络请求错误", false)
        }
    }
}
