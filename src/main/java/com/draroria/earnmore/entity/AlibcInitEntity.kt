package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 百川初始化结果（由 AlibaichuanUtils 的 map 转来）
 */
data class AlibcInitEntity(
    @SerializedName("isSuccess") val isSuccess: Boolean?,
    @SerializedName("code") val code: Int?,
    @SerializedName("message") val message: String?
)
