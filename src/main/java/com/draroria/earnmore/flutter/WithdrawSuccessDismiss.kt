/*
 * Resumes the waiting coroutine with null once the success dialog closes; a Continuation may be
 * resumed only once.
 */
package com.draroria.earnmore.flutter

import android.content.DialogInterface

import kotlin.Result
import kotlin.coroutines.Continuation

class WithdrawSuccessDismiss(private val continuation: Continuation<Any?>) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface?) {
        continuation.resumeWith(Result.success(null))
    }
}
