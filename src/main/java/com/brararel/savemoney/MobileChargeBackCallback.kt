/*
 * Resumes the suspended caller with the callback's result. Call it only once, since a continuation
 * can be resumed only once.
 */
package com.brararel.savemoney

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * 话费补偿弹窗的结果交回挂起的调用方：true = 点了领取
 */
internal class MobileChargeBackCallback(private val continuation: Continuation<Boolean>) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        continuation.resume(result)
    }
}
