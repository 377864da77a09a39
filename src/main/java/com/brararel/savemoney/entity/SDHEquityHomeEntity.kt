/*
 * Gson-mapped home payload: three optional SDHEquityItemEntity lists, read from the keys
 * advertising, banner and icon.
 */
package com.brararel.savemoney.entity

import com.google.gson.annotations.SerializedName

data class SDHEquityHomeEntity(
    @SerializedName("advertising")
    val advertisingList: List<SDHEquityItemEntity>?,
    @SerializedName("banner")
    val bannerList: List<SDHEquityItemEntity>?,
    @SerializedName("icon")
    val iconList: List<SDHEquityItemEntity>?
)
