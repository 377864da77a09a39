package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 提现成功人数：/pay/data/withdrawalSucceedUser
 */
data class WithdrawSucceedUserEntity(
    @SerializedName("strokeCount") val strokeCount: Int?
)
