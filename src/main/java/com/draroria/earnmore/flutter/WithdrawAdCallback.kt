/*
 * Function-typed callback that resumes the suspended coroutine with whatever ad info object it
 * receives.
 */
package com.draroria.earnmore.flutter

import com.draroria.earnmore.tdad.TDADUtils

import kotlin.Result
import kotlin.coroutines.Continuation

class WithdrawAdCallback(private val continuation: Continuation<Any?>) : (TDADUtils.AdInfoM) -> Unit {

    override fun invoke(info: TDADUtils.AdInfoM) {
        continuation.resumeWith(Result.success(info))
    }
}
