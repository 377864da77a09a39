package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 头奖进度：/reward/jackpot/getRewardToUser
 */
data class LotteryInfoEntity(
    @SerializedName("progressMax") val progressMax: Int?,
    @SerializedName("progressBar") val progressBar: Int?,
    @SerializedName("lotteryNum") val lotteryNum: Int?,
    @SerializedName("todayRewardNum") val todayRewardNum: Int?,
    @SerializedName("weekRewardSum") val weekRewardSum: Double?
)
