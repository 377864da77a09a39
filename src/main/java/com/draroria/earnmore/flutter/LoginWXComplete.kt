/*
 * Wraps an optional callback so that a successful login first sets the login and bind flags.
 */
package com.draroria.earnmore.flutter

import com.brararel.kwnet.Api

fun LoginWXComplete(complete: ((b: Boolean) -> Unit)?): (Boolean) -> Unit = l@{
    if (it) {
        Api.SP.login = true
        Api.SP.isBind = true
        complete?.invoke(true)
        return@l
    }
    complete?.invoke(false)
}
