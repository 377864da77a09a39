/*
 * Builds the finish callback, which marks the shared flag, replies true and resumes the waiting
 * coroutine with true.
 */
package com.draroria.earnmore.flutter

import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

fun withdrawFinishCallback(
    isWithdrawFinish: Ref.BooleanRef,
    result: MethodChannel.Result,
    continuation: Continuation<Boolean>
): () -> Unit =  {
    isWithdrawFinish.element = true
    result.success(true)
    continuation.resume(true)
}
