package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 广告配置：每个场景对应的广告位 id
 */
data class AdConfigEntity(
    @SerializedName("scene") val scene: Scene?
) {
    /**
     * 场景名 -> 广告位 id
     */
    data class Scene(
        @SerializedName("sign") val sign: String?,
        @SerializedName("rw") val rw: String?,
        @SerializedName("lyb") val lyb: String?,
        @SerializedName("story") val story: String?,
        @SerializedName("main") val main: String?,
        @SerializedName("login") val login: String?,
        @SerializedName("ranking") val ranking: String?,
        @SerializedName("sgin") val sgin: String?,
        @SerializedName("challenge1") val challenge1: String?,
        @SerializedName("challenge2") val challenge2: String?,
        @SerializedName("jackpot") val jackpot: String?,
        @SerializedName("soonjackpot") val soonjackpot: String?,
        @SerializedName("stay") val stay: String?,
        @SerializedName("withdraw") val withdraw: String?,
        @SerializedName("continue") val `continue`: String?
    )
}
