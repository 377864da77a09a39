package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 提现档位：/pay/withdraw/withdrawInfo
 */
data class WithdrawInfoEntity(
    @SerializedName("redWithdrawList") val redWithdrawList: List<Item>?,
    @SerializedName("diamondWithdrawList") val diamondWithdrawList: List<Item>?,
    @SerializedName("level") val level: Int?,
    @SerializedName("rpExchangeNum") val rpExchangeNum: Double?,
    @SerializedName("loginCount") val loginCount: Int?
) {
    /**
     * isSelected 只在本地使用
     */
    data class Item(
        @SerializedName("id") val id: Int?,
        @SerializedName("amount") val amount: Double?,
        @SerializedName("loginLimit") val loginLimit: Int?,
        @SerializedName("levelLimit") val levelLimit: Int?,
        @SerializedName("tomorrowWithdraw") val tomorrowWithdraw: Boolean?,
        @SerializedName("isSelected") var isSelected: Boolean = false
    )
}
