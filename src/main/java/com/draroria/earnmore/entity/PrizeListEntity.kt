package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 答题现金奖
 */
data class PrizeListEntity(
    @SerializedName("price") val price: Double?,
    @SerializedName("limitAmount") val limitAmount: Double?
)
