package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 限时奖励，countdown 为毫秒
 */
data class LimitRewardInfoEntity(
    @SerializedName("tempAmount") val tempAmount: Double?,
    @SerializedName("limitAmount") val limitAmount: Double?,
    @SerializedName("limitAmount2") val limitAmount2: Double?,
    @SerializedName("limitAmount3") val limitAmount3: Double?,
    @SerializedName("countdown") val countdown: Int?
)
