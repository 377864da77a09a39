package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 新版本信息：config/appVersion 只在有更新的版本时返回
 */
data class AppVersionEntity(
    @SerializedName("versionName") val versionName: String?,
    @SerializedName("content") val content: String?,
    @SerializedName("downloadUrl") val downloadUrl: String?,
    @SerializedName("forceUpdate") val forceUpdate: Boolean?
)
