/*
 * Reads the "sku" argument, asks FlutterHandler.showNewLotteryAd for ad info, and replies to
 * Flutter with that info as a string, or with null.
 */
package com.draroria.earnmore.flutter

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AdInfoHandler(
    private val handler: FlutterHandler,
    private val call: MethodCall,
    private val result: MethodChannel.Result
) {
    suspend operator fun invoke() {
        val id = call.argument<String>("sku")
        val adinfo = handler.showNewLotteryAd(id)
        // A null result and a result with null info both reply null.
        if (adinfo?.info == null) {
            result.success(null)
        } else {
            result.success(adinfo.info.toString())
        }
    }
}
