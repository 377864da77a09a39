/*
 * Holds one exchange classification's id and name from JSON, plus a mutable selected flag that
 * code can toggle after parsing.
 */
package com.brararel.savemoney.entity

import com.google.gson.annotations.SerializedName

data class SDHGoodsTitleEntity(
    @SerializedName("exchangeClassifyId")
    val exchangeClassifyId: Int?,
    @SerializedName("exchangeClassifyName")
    val exchangeClassifyName: String?,
    var selected: Boolean = false
)
