package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 提现结果：isAudit false 为已到账
 */
data class WithdrawResultEntity(
    @SerializedName("isAudit") val isAudit: Boolean?,
    @SerializedName("reason") val reason: String?
)
