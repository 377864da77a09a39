package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 答题结果
 */
data class QuestionRewardEntity(
    @SerializedName("correct") val correct: Boolean?,
    @SerializedName("subjectDoubleTime") val subjectDoubleTime: Int?,
    @SerializedName("subjectResurgenceTime") val subjectResurgenceTime: Int?,
    @SerializedName("doubleAmount") val doubleAmount: Double?
)
