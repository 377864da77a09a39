package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * rewardType 1 红包、2 钻石、3 现金
 */
data class ConfigRewardResultEntity(
    @SerializedName("rewardType") val rewardType: Int?,
    @SerializedName("amount") val amount: Double?
)
