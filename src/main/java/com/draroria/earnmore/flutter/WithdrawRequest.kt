/*
 * Posts a withdraw request for one config item on the IO dispatcher and returns a BaseEntity. A
 * missing network, a non-200 status and any exception each become an entity with code -1 rather
 * than an error thrown to the caller.
 */
package com.draroria.earnmore.flutter

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.draroria.earnmore.entity.WithdrawResultEntity
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import com.brararel.savemoney.entity.SMWithdrawInfoEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun withdrawRequest(item: SMWithdrawInfoEntity.Item) = withContext(Dispatchers.IO) {
    // A null item id is sent as configId 0.
    val params = mapOf("configId" to (item.id ?: 0))
    // This is checked before the request is built, so no call is made while offline.
    if (!NetworkUtils.isConnected()) {
        BaseEntity<WithdrawResultEntity>(-1, null, "当前网络不可用", false)
    } else {
        val request = ApiNet.instance.createRequest("/pay/withdraw/withdraw", params, "post")
        val call = ApiNet.instance.mClient.newCall(request)
        try {
            val response = call.execute()
            if (response.code() != 200) {
                LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                // The response is closed here because its body is not read on this path.
                response.close()
                BaseEntity<WithdrawResultEntity>(-1, null, response.message() ?: "网络请求错误", false)
            } else {
                val responseString = response.body()?.string() ?: ""
                LogUtils.e(call.request().url(), call.request().headers(), responseString)
                // getType builds the BaseEntity<WithdrawResultEntity> type, so the generic payload
                // is parsed into the right class.
                GsonUtils.fromJson<BaseEntity<WithdrawResultEntity>>(responseString, GsonUtils.getType(BaseEntity::class.java, WithdrawResultEntity::class.java))
            }
        } catch (e: Exception) {
            // This catches exceptions thrown by execute, by reading the body, or by Gson parsing.
            BaseEntity<WithdrawResultEntity>(-1, null, "网络请求错误", false)
        }
    }
}
