package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 每日任务
 */
data class TaskEntity(
    @SerializedName("times") val times: Int?,
    @SerializedName("diamondCount") val diamondCount: Int?,
    @SerializedName("text") val text: String?,
    @SerializedName("dayTaskList") val dayTaskList: List<DayTask?>?
) {
    /**
     * state 0 未完成、1 可领取
     */
    data class DayTask(
        @SerializedName("state") val state: Int?,
        @SerializedName("rewardType") val rewardType: Int?,
        @SerializedName("text") val text: String?,
        @SerializedName("doneTimes") val doneTimes: Int?,
        @SerializedName("times") val times: Int?,
        @SerializedName("reward") val reward: Double?
    )
}
