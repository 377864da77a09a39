package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 首页用户信息：/user/user/getIndexUser
 */
data class HomeInfoEntity(
    @SerializedName("redPacketBalance") val redPacketBalance: Double?,
    @SerializedName("diamondBalance") val diamondBalance: Double?,
    @SerializedName("watchVideo") val watchVideo: Boolean?,
    @SerializedName("rewardCoupon") val rewardCoupon: Boolean?
)
