/*
 * Holds withdrawal information parsed by Gson, where each property maps to the JSON key in its
 * SerializedName annotation. Three groups of balances (change, diamond, red) each come with a list
 * of Item entries describing withdraw options and their limits.
 */
package com.brararel.savemoney.entity

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so callers must handle null for any key missing from the JSON.
 * redWithdrawList is a read-only List, while the change and diamond lists are MutableList.
 */
data class SMWithdrawInfoEntity(
    @SerializedName("change")
    var change: Double?,
    @SerializedName("totalChange")
    var totalChange: Double?,
    @SerializedName("waitChange")
    var waitChange: Double?,
    @SerializedName("changeWithdrawList")
    var changeWithdrawList: MutableList<Item>?,
    @SerializedName("diamondExchangeNum")
    var diamondExchangeNum: Double?,
    @SerializedName("diamondNum")
    var diamondNum: Double?,
    @SerializedName("diamondWithdrawList")
    var diamondWithdrawList: MutableList<Item>?,
    @SerializedName("level")
    var level: Int?,
    @SerializedName("loginCount")
    var loginCount: Int?,
    @SerializedName("redNum")
    var redNum: Double?,
    @SerializedName("redWithdrawList")
    var redWithdrawList: List<Item>?,
    @SerializedName("rpExchangeNum")
    var rpExchangeNum: Double?
) {
    /**
     * isSelected is the only non-null field and defaults to false when built from Kotlin code;
     * being a var, it can be toggled in place.
     */
    data class Item(
        @SerializedName("amount")
        var amount: Double?,
        @SerializedName("diamondLimit")
        var diamondLimit: Double?,
        @SerializedName("diamondWithdrawAmount")
        var diamondWithdrawAmount: Double?,
        @SerializedName("goldCondition")
        var goldCondition: Double?,
        @SerializedName("id")
        var id: Int?,
        @SerializedName("isSelected")
        var isSelected: Boolean = false,
        @SerializedName("levelLimit")
        var levelLimit: Int?,
        @SerializedName("limitWithdrawTime")
        var limitWithdrawTime: Int?,
        @SerializedName("loginLimit")
        var loginLimit: Int?,
        @SerializedName("disableReason")
        var disableReason: String?,
        @SerializedName("tomorrowWithdraw")
        var tomorrowWithdraw: Boolean?
    )
}
