package com.brararel.savemoney.entity

import com.google.gson.annotations.SerializedName

/**
 * 返现弹窗的订单
 */
data class SMCashBackEntity(
    @SerializedName("id") val id: String?,
    @SerializedName("money") val money: String?,
    @SerializedName("orderCashBack") val orderCashBack: Double? = null
)
