/*
 * Adapts a Boolean callback into a coroutine continuation, resuming the suspended caller with the
 * value it is invoked with.
 */
package com.draroria.earnmore.flutter

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

//规定参数的泛型，这样调用的时候就知道接口参数到底是什么类型了
class IsLoginCallback(private val cont: Continuation<Boolean>) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        cont.resume(p1)
    }
}
