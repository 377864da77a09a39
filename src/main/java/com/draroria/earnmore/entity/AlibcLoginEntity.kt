package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 百川登录结果（由 AlibaichuanUtils 的 map 转来）
 */
data class AlibcLoginEntity(
    @SerializedName("isSuccess") val isSuccess: Boolean,
    @SerializedName("message") val message: String
)
