package com.brararel.savemoney.entity

import com.google.gson.annotations.SerializedName

/**
 * 支付渠道：payChannelType 1 为默认
 */
data class SMPayChannelEntity(
    @SerializedName("payType") val payType: Int?,
    @SerializedName("payChannelType") val payChannelType: Int?,
    @SerializedName("isSelected") var isSelected: Boolean?,
    @SerializedName("channelName") val channelName: String? = null,
    @SerializedName("channelIcon") val channelIcon: String? = null
)
