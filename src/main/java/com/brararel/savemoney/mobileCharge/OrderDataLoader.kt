/*
 * Builds a create-order request from the fragment's charge type and coupon, the chosen pay channel
 * and the selected bill. It then runs that request over ApiNet's client and turns the outcome into
 * a BaseEntity: the parsed body on HTTP 200, otherwise a code -1 failure entity.
 */
package com.brararel.savemoney.mobileCharge

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import com.brararel.savemoney.entity.SMChargeItemEntity
import com.brararel.savemoney.entity.SMPayChannelEntity
import com.brararel.savemoney.entity.SMPayOrderEntity
import com.brararel.savemoney.utils.optSM

class OrderDataLoader(
    private val fragment: SMMobileChargeFragment,
    private val payChannel: SMPayChannelEntity?,
    private val select: SMChargeItemEntity.Bill
) {
    /**
     * execute() is blocking, and this suspend function does not switch threads, so the calling
     * thread waits for the response.
     */
    suspend fun load(): BaseEntity<SMPayOrderEntity> {
        // payType falls back to 1 when no channel is passed, and couponGrantId is null when the
        // fragment has no current coupon.
        val param = mapOf(
            "businessType" to (fragment.chargeType == 1).optSM(8, 5),
            "payType" to (payChannel?.payType ?: 1),
            "rechargeAccount" to Api.SP.phone,
            "rechargeId" to select.id,
            "couponGrantId" to (fragment.currentCoupon?.id),
        )
        // When there is no connection, a code -1 entity is returned before any request is created.
        if (!NetworkUtils.isConnected()) {
            return BaseEntity(-1, null, "当前网络不可用", false)
        }
        val request = ApiNet.instance.createRequest("/cps/order/createOrder", param, "post")
        val call = ApiNet.instance.mClient.newCall(request)
        return try {
            val response = call.execute()
            if (response.code() == 200) {
                val data = response.body()?.string() ?: ""
                LogUtils.e(call.request().url(), call.request().headers(), data)
                // The type argument makes Gson build the nested data as SMPayOrderEntity rather
                // than a generic map.
                GsonUtils.fromJson(
                    data,
                    GsonUtils.getType(BaseEntity::class.java, SMPayOrderEntity::class.java)
                )
            } else {
                LogUtils.e(
                    call.request().url(), call.request().headers(), response.code(), response.message(),
                )
                // The body is left unread here, so the response is closed to free its connection.
                response.close()
                BaseEntity(-1, null, response.message() ?: "网络请求错误", false)
            }
        } catch (e: Exception) {
            // Any exception thrown while executing, reading or parsing ends in the same code -1
            // failure.
            BaseEntity(-1, null, "网络请求错误", false)
        }
    }
}
