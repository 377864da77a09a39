package com.brararel.savemoney.entity

import com.google.gson.annotations.SerializedName

/**
 * 下单结果
 */
data class SMPayOrderEntity(
    @SerializedName("orderId") val orderId: String?,
    @SerializedName("payCert") val payCert: String?,
    @SerializedName("transferUrl") val transferUrl: String?
)
