/*
 * Wraps a channel result as a callback that replies with its string map.
 */
package com.draroria.earnmore.flutter

import io.flutter.plugin.common.MethodChannel

fun mapResultCallback(result: MethodChannel.Result): (Map<String, String?>) -> Unit = {
    result.success(it)
}
