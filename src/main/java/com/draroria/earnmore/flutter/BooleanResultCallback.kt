/*
 * Wraps a channel result as a callback that replies with its nullable Boolean.
 */
package com.draroria.earnmore.flutter

import io.flutter.plugin.common.MethodChannel

fun booleanResultCallback(result: MethodChannel.Result): (Boolean?) -> Unit = {
    result.success(it)
}
