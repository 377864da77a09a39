package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 提现机会
 */
data class WithdrawChanceEntity(
    @SerializedName("chance") val chance: Int?,
    @SerializedName("amount") val amount: Double?
)
