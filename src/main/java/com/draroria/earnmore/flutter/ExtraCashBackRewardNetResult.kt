/*
 * Reports an extra cashback reward for an ad and an order to the server on the IO dispatcher and
 * always returns a BaseEntity: the parsed body on HTTP 200, otherwise a failure entity with code
 * -1.
 */
package com.draroria.earnmore.flutter

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.draroria.earnmore.tdad.TDADUtils
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity

import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.withContext

suspend fun extraCashBackRewardNetResult(info: TDADUtils.AdInfoM, cash: String, tradeId: String) = withContext(IO){
    // When info.info is null, the ad id and price entries hold null values.
    val params = mapOf(
        "adId" to info.info?.showId,
        "adrecourcePrice" to info.info?.ecpm,
        "cashback" to cash,
        "orderId" to tradeId
    )
    // With no connection no request is built, and a fixed offline failure entity comes back.
    if (NetworkUtils.isConnected()) {
        val request = ApiNet.instance.createRequest("/reward/to/extraCashBackReward", params, "post")
        val call = ApiNet.instance.mClient.newCall(request)
        return@withContext try {
            // execute() blocks the calling thread until the server answers, which is why the body
            // runs under withContext(IO).
            val response = call.execute()
            if (response.code() == 200) {
                val result = response.body()?.string() ?: ""
                LogUtils.e(call.request().url(), call.request().headers(), result)
                GsonUtils.fromJson<BaseEntity<Any>>(
                    result,
                    GsonUtils.getType(BaseEntity::class.java, Any::class.java)
                )
            } else {
                LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                // The body is never read on this path, so closing the response releases it here.
                response.close()
                BaseEntity<Any>(-1, null, response.message() ?: "网络请求错误", false)
            }
        } catch (e: Exception) {
            // Any thrown exception, from the network or from JSON parsing, gives the same generic
            // failure.
            BaseEntity<Any>(-1, null, "网络请求错误", false)
        }
    } else {
        return@withContext BaseEntity<Any>(-1, null, "当前网络不可用", false)
    }
}
