package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * 猜歌题目：/subject/subjectConfig/getSubjectConfigById，答案由服务端判定
 */
data class SubjectEntity(
    @SerializedName("id") val id: Int?,
    @SerializedName("title") val title: String?,
    @SerializedName("coverUrl") val coverUrl: String?,
    @SerializedName("answerList") val answerList: List<String>?
)
