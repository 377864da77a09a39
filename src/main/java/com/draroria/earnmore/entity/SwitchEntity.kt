package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * app 开关：/config/getAppSwitch
 */
data class SwitchEntity(
    @SerializedName("lotterySwitch") val lotterySwitch: Boolean?,
    @SerializedName("firstScreenSwitch") val firstScreenSwitch: Boolean?,
    @SerializedName("moreAdSwitch") val moreAdSwitch: Boolean?,
    @SerializedName("contentSwitch") val contentSwitch: Boolean?,
    @SerializedName("withdrawCashAdSwitch") val withdrawCashAdSwitch: Boolean?,
    @SerializedName("onShelveSwitch") val onShelveSwitch: Boolean?,
    @SerializedName("playletSwitch") val playletSwitch: Boolean?,
    @SerializedName("shortcutButtonSwitch") val shortcutButtonSwitch: Boolean?,
    @SerializedName("contentHalfScreeAdSwitch") val contentHalfScreeAdSwitch: Boolean?,
    @SerializedName("shortHalfSwitch") val shortHalfSwitch: Boolean?,
    @SerializedName("withdrawActivitySwitch") val withdrawActivitySwitch: Boolean?,
    @SerializedName("withdrawCompleteSwitch") val withdrawCompleteSwitch: Boolean?,
    @SerializedName("withdrawPopupSwitch") val withdrawPopupSwitch: Boolean?,
    @SerializedName("subjectSwitch") val subjectSwitch: Boolean?,
    @SerializedName("webCastSwitch") val webCastSwitch: Boolean?,
    @SerializedName("prizesSwitch") val prizesSwitch: Boolean?,
    @SerializedName("simplifySwitchA") val simplifySwitchA: Boolean?,
    @SerializedName("simplifySwitchB") val simplifySwitchB: Boolean?,
    @SerializedName("rebateSwitch") val rebateSwitch: Boolean?,
    @SerializedName("privilegeTabSwitch") val privilegeTabSwitch: Boolean?,
    @SerializedName("cardEstimateSwitch") val cardEstimateSwitch: Boolean?
)
