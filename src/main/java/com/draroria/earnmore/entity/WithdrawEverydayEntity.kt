package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 每日提现，countdown 为毫秒
 */
data class WithdrawEverydayEntity(
    @SerializedName("isAllReceive") val isAllReceive: Int?,
    @SerializedName("isReceive") val isReceive: Int?,
    @SerializedName("correctCount") val correctCount: Int?,
    @SerializedName("limitSubjectNum") val limitSubjectNum: Int?,
    @SerializedName("countdown") val countdown: Int?,
    @SerializedName("maxAmount") val maxAmount: Double?,
    @SerializedName("amount") val amount: Double?
)
