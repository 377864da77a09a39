package com.brararel.savemoney.entity

import com.google.gson.annotations.SerializedName

/**
 * 话费券：status 1 可用
 */
data class SMChargeCouponEntity(
    @SerializedName("id") val id: Int?,
    @SerializedName("status") val status: Int?,
    @SerializedName("rechargeType") val rechargeType: Int?,
    @SerializedName("conditionalPrice") val conditionalPrice: Double?,
    @SerializedName("denomination") val denomination: Double?
)
