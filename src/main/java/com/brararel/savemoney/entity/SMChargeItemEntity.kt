package com.brararel.savemoney.entity

import com.google.gson.annotations.SerializedName

/**
 * 话费充值类型及档位
 */
data class SMChargeItemEntity(
    @SerializedName("rechargeType") val rechargeType: Int?,
    @SerializedName("phoneBillVOList") val phoneBillVOList: List<Bill>?
) {
    /**
     * selected 只在本地使用
     */
    data class Bill(
        @SerializedName("id") val id: Int?,
        @SerializedName("price") val price: Double?,
        @SerializedName("originalPrice") val originalPrice: Double?,
        @SerializedName("selected") var selected: Boolean = false
    )
}
