package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 领取后的红包、钻石奖励
 */
data class RewardResultEntity(
    @SerializedName("allRed") val allRed: Double?,
    @SerializedName("allDiamond") val allDiamond: Double?
)
