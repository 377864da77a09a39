/*
 * Asks the server to unbind the user's phone with a POST that has no parameters, and always
 * returns a BaseEntity: the parsed body on HTTP 200, otherwise code -1 with an error message when
 * offline, on a non-200 status or after an exception.
 */
package com.draroria.earnmore.flutter

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun unbindPhoneNetResult(): BaseEntity<Any> = withContext(Dispatchers.Default) {
    if (NetworkUtils.isConnected()) {
        val request = ApiNet.instance.createRequest("/user/user/unbindPhone", null, "post")
        val call = ApiNet.instance.mClient.newCall(request)
        try {
            // execute() blocks the worker thread until the response arrives.
            val response = call.execute()
            return@withContext if (response.code() == 200) {
                val result = response.body()?.string() ?: ""
                LogUtils.e(call.request().url(), call.request().headers(), result)
                GsonUtils.fromJson<BaseEntity<Any>>(result, GsonUtils.getType(BaseEntity::class.java, Any::class.java))
            } else {
                LogUtils.e(
                    call.request().url(),
                    call.request().headers(),
                    response.code(),
                    response.message()
                )
                // The unread response is closed here so that it is released before the failure
                // entity is returned.
                response.close()
                // The fixed fallback text is used only when message() is null.
                BaseEntity<Any>(-1, null, response.message() ?: "网络请求错误", false)
            }
        } catch (e: Exception) {
            // Exceptions, including a malformed body that fails to parse, map to the generic
            // failure entity.
            return@withContext BaseEntity<Any>(-1, null, "网络请求错误", false)
        }
    } else {
        return@withContext BaseEntity<Any>(-1, null, "当前网络不可用", false)
    }
}
