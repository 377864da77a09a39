package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 百川打开页面/授权结果（由 AlibaichuanUtils 的 map 转来）
 */
data class AlibcOpenEntity(
    @SerializedName("isSuccess") val isSuccess: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: Any?
)
