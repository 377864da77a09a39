/*
 * Posts the chosen withdraw item's config id to the change-withdraw endpoint and returns the
 * server's boolean result as a BaseEntity. When offline, on a non-200 status or on any exception,
 * it returns a failure entity with code -1 instead.
 */
package com.draroria.earnmore.flutter

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import com.brararel.savemoney.entity.SMWithdrawInfoEntity

suspend fun changeWithdraw(item: SMWithdrawInfoEntity.Item): BaseEntity<Boolean> {
    // A null item id is sent as 0.
    val params = mapOf(
        "configId" to (item.id ?: 0)
    )
    if (!NetworkUtils.isConnected()) {
        return BaseEntity(-1, null, "当前网络不可用", false)
    } else {
        val request =
            ApiNet.instance.createRequest("/pay/withdraw/changeWithdraw", params, "post")
        val call = ApiNet.instance.mClient.newCall(request)
        try {
            val response = call.execute()
            // Non-200 responses are logged and closed before returning, so their body is never
            // parsed.
            if (response.code() != 200) {
                LogUtils.e(
                    call.request().url(),
                    call.request().headers(),
                    response.code(),
                    response.message()
                )
                response.close()
                return BaseEntity(-1, null, response.message() ?: "网络请求错误", false)
            }
            val string = response.body()?.string() ?: ""
            LogUtils.e(call.request().url(), call.request().headers(), string)
            // Boolean::class.javaObjectType supplies the boxed Boolean type argument for
            // BaseEntity<Boolean>.
            return GsonUtils.fromJson(
                string, GsonUtils.getType(
                    BaseEntity::class.java, Boolean::class.javaObjectType
                )
            )
        } catch (e: Exception) {
            // Any exception, including a JSON parse failure, becomes the same generic -1 error.
            return BaseEntity(-1, null, "网络请求错误", false)
        }
    }
}
