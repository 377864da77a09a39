package com.brararel.savemoney.entity

import com.google.gson.annotations.SerializedName

/**
 * 首页商品专题
 */
data class SMHomeTabEntity(
    @SerializedName("id") val id: String?,
    @SerializedName("topicName") val topicName: String?
)
