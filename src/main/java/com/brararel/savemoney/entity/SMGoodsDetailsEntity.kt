package com.brararel.savemoney.entity

import com.google.gson.annotations.SerializedName

/**
 * 剪贴板识别出的商品
 */
data class SMGoodsDetailsEntity(
    @SerializedName("picList") val picList: List<String>?,
    @SerializedName("title") val title: String?,
    @SerializedName("cashBack") val cashBack: Double?,
    @SerializedName("couponInfo") val couponInfo: String?,
    @SerializedName("shopIcon") val shopIcon: String?,
    @SerializedName("shopTitle") val shopTitle: String?,
    @SerializedName("finalPrice") val finalPrice: Double?,
    @SerializedName("reservePrice") val reservePrice: Double?,
    @SerializedName("volume") val volume: Int?
)
