/*
 * Gson maps one equity entry, binding each property to the JSON key named in SerializedName.
 */
package com.brararel.savemoney.entity

import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable, so absent keys stay null.
 */
data class SDHEquityItemEntity(
    @SerializedName("content") val content: String?,
    @SerializedName("jumpUrl") val jumpUrl: String?,
    @SerializedName("picUrl") val picUrl: String?,
    @SerializedName("productId") val productId: Int?,
    @SerializedName("skipType") val skipType: Int?,
    @SerializedName("referer") val referer: String?
)
