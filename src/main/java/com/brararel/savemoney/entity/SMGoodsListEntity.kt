package com.brararel.savemoney.entity

import com.google.gson.annotations.SerializedName

/**
 * 商品列表一项：userType 1 为天猫
 */
data class SMGoodsListEntity(
    @SerializedName("itemId") val itemId: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("pictUrl") val pictUrl: String?,
    @SerializedName("zkFinalPrice") val zkFinalPrice: Double?,
    @SerializedName("reservePrice") val reservePrice: Double?,
    @SerializedName("commissionAmount") val commissionAmount: Double?,
    @SerializedName("couponInfo") val couponInfo: String?,
    @SerializedName("volume") val volume: Int?,
    @SerializedName("userType") val userType: Int?
)
