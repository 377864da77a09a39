package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 7天签到：/reward/sign/pageV1
 */
data class Sign7ListEntity(
    @SerializedName("signList") val signList: List<Sign>?
) {
    /**
     * toReceiveState 0 为待领取
     */
    data class Sign(
        @SerializedName("day") val day: Int?,
        @SerializedName("toReceiveState") val toReceiveState: Int?,
        @SerializedName("signListReward") val signListReward: List<Reward>?
    )
    /**
     * rewardType 1 红包、2 钻石、3 现金
     */
    data class Reward(
        @SerializedName("rewardType") val rewardType: Int?,
        @SerializedName("amount") val amount: Double?
    )
}

//当天展示的奖励：有现金时展示现金
fun getShowReward(sign: Sign7ListEntity.Sign): Sign7ListEntity.Reward? =
    sign.signListReward?.firstOrNull { it.rewardType == 3 } ?: sign.signListReward?.firstOrNull()
