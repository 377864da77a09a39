/*
 * A sign-in outcome: a result kind plus a payload whose type varies.
 */
package com.draroria.earnmore.entity


/**
 * 签到流程的结果
 */
data class SignResultEntity(val type: ResultType, val data: Any?) {
    enum class ResultType { None, Money, MoneyDone, Normal }
}
