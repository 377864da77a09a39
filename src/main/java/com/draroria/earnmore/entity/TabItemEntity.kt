package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 提现页顶部：tabType "CAN" 为今日可提
 */
data class TabItemEntity(
    @SerializedName("id") val id: Long?,
    @SerializedName("amount") val amount: Double?,
    @SerializedName("tabType") val tabType: String?,
    @SerializedName("top") val top: String?
)
