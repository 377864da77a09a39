package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 提现活动的一天。withdrawalActivityToReceiveType: -1 可点开, 0 已过期, 1 未中, 2 未开, 3 已到账, 4 已中未提现
 */
data class OtherWithdrawEntity(
    @SerializedName("day") var day: String?,
    @SerializedName("withdrawalActivityRedPacketVos") val withdrawalActivityRedPacketVos: List<Day>?,
    @SerializedName("withdrawalActivityToReceiveType") val withdrawalActivityToReceiveType: Int?
) {
    /**
     * 当天的一个红包
     */
    data class Day(
        @SerializedName("id") val id: Int?,
        @SerializedName("amount") var amount: Double?,
        @SerializedName("withdrawalActivityToReceiveType") var withdrawalActivityToReceiveType: Int?
    )
}
