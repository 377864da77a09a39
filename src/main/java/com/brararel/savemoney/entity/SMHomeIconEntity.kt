package com.brararel.savemoney.entity

import com.google.gson.annotations.SerializedName

/**
 * 首页配置：seat 0 banner、1 图标、2 宫格、3 悬浮
 */
data class SMHomeIconEntity(
    @SerializedName("seat") val seat: Int?,
    @SerializedName("configVOList") val configVOList: List<Icon>?
) {
    /**
     * skipType 0 内部打开、1 外部浏览器；loginFlag 1 需绑定手机
     */
    data class Icon(
        @SerializedName("title") val title: String?,
        @SerializedName("imageUrl") val imageUrl: String?,
        @SerializedName("skipType") val skipType: Int?,
        @SerializedName("skipUrl") val skipUrl: String?,
        @SerializedName("referer") val referer: String?,
        @SerializedName("loginFlag") val loginFlag: Int?
    )
}
