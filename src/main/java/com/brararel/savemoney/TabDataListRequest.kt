/*
 * Fetches the topic tab list with a synchronous OkHttp call and parses the JSON body into a
 * BaseEntity holding a list of tab entities. Each of three failures returns a BaseEntity with code
 * -1, null data and a message instead of throwing: no network, a non-200 status, or an exception
 * inside the try block.
 */
package com.brararel.savemoney

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import com.brararel.savemoney.entity.SMHomeTabEntity

internal class TabDataListRequest {
    suspend operator fun invoke(): BaseEntity<List<SMHomeTabEntity>> {
        if (!NetworkUtils.isConnected()) {
            return BaseEntity(-1, null, "当前网络不可用", false)
        }
        // Request building sits outside the try block, so an exception thrown here is not turned
        // into an error entity.
        val request = ApiNet.instance.createRequest(Api.App.getTopicList, null, "post")

        val call = ApiNet.instance.mClient.newCall(request)
        return try {
            // execute blocks the calling thread, and nothing here switches dispatcher, so the
            // caller decides which thread runs it.
            val response = call.execute()
            if (response.code() == 200) {
                val msg = response.body()?.string() ?: ""
                LogUtils.e(call.request().url(), call.request().headers(), msg)
                //解析json泛型
                return GsonUtils.fromJson(
                    msg, GsonUtils.getType(
                        BaseEntity::class.java,
                        GsonUtils.getListType(SMHomeTabEntity::class.java)
                    )
                )
            } else {
                //出错
                LogUtils.e(
                    call.request().url(),
                    call.request().headers(),
                    response.code(),
                    response.message()
                )
                // Closing the response here releases the connection on the error path, where the
                // body is never read.
                response.close()
                BaseEntity(-1, null, response.message() ?: "网络请求错误", false)
            }
        } catch (e: Exception) {
            // Any exception, including a JSON parsing failure, is reported with the same generic
            // error message.
            BaseEntity(-1, null, "网络请求错误", false)
        }
    }
}
