package com.brararel.kwnet

import com.google.gson.annotations.SerializedName

/**
 * The envelope of every server answer. code 0 is success; the network layer builds code -1 itself
 * for offline, non-200 and thrown calls, with msg telling which.
 */
data class BaseEntity<T>(
    @SerializedName("code") val code: Int?,
    @SerializedName("data") val data: T?,
    @SerializedName("msg") val msg: String,
    @SerializedName("success") val success: Boolean?
)
