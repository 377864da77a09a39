package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 红包、钻石余额
 */
data class BalanceEntity(
    @SerializedName("redPacketBalance") val redPacketBalance: Double?,
    @SerializedName("diamondBalance") val diamondBalance: Double?
)
