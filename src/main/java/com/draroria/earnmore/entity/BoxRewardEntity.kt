package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 宝箱奖励：钻石数和已开次数
 */
data class BoxRewardEntity(
    @SerializedName("diamond") val diamond: Double?,
    @SerializedName("count") val count: Int?
)
