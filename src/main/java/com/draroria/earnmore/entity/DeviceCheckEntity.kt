package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 设备检测：/user/user/isNewDevice，设备是否可用以及账号信息
 */
data class DeviceCheckEntity(
    @SerializedName("isValidDevice") val isValidDevice: Boolean?,
    @SerializedName("token") val token: String?,
    @SerializedName("phone") val phone: String?,
    @SerializedName("nickName") val nickName: String?,
    @SerializedName("userId") val userId: Long?,
    @SerializedName("headImage") val headImage: String?,
    @SerializedName("isNewDevice") val isNewDevice: Boolean?,
    @SerializedName("isReciveNewRed") val isReciveNewRed: Boolean?,
    @SerializedName("isBind") val isBind: Boolean?,
    @SerializedName("channelCode") val channelCode: String?,
    @SerializedName("isBindPhone") val isBindPhone: Boolean?,
    @SerializedName("isBindTb") val isBindTb: Boolean?,
    @SerializedName("regTime") val regTime: String?,
    @SerializedName("province") val province: String?,
    @SerializedName("city") val city: String?,
    @SerializedName("sp") val sp: String?
)
