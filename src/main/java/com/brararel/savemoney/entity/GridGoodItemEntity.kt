package com.brararel.savemoney.entity

import com.google.gson.annotations.SerializedName

/**
 * 网格布局
 */
data class GridGoodItemEntity(
    @SerializedName("goodsClassifyConfigId")
    val goodsClassifyConfigId: Int?,
    @SerializedName("goodsClassifyImage")
    val goodsClassifyImage: String?,
    @SerializedName("goodsClassifyName")
    val goodsClassifyName: String?,
    @SerializedName("goodsClassifyType")
    val goodsClassifyType: Int?,
    @SerializedName("h5JumpLink")
    val h5JumpLink: String?,
    @SerializedName("rule")
    val rule: String?,
    @SerializedName("subtitle")
    val subtitle: String?,
    @SerializedName("referer")
    val referer: String?
)
