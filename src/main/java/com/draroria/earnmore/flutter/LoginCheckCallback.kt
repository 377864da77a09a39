/*
 * Turns a Boolean callback into a coroutine resume, passing the login flag to the suspended
 * caller.
 */
package com.draroria.earnmore.flutter

import kotlin.Result
import kotlin.coroutines.Continuation

class LoginCheckCallback(private val continuation: Continuation<Boolean>) : (Boolean) -> Unit {

    override fun invoke(isLogin: Boolean) {
        continuation.resumeWith(Result.success(isLogin))
    }
}
