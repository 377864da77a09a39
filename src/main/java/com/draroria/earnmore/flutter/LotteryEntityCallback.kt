/*
 * A function object that resumes a waiting Int continuation, letting a dialog callback finish a
 * suspended coroutine.
 */
package com.draroria.earnmore.flutter

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class LotteryEntityCallback(private val cont: Continuation<Int>) : (Int) -> Unit {

    /**
     * Hands the dialog's choice to the waiting coroutine; it must fire once.
     */
    override fun invoke(type: Int) {
        cont.resume(type)
    }
}
