/*
 * Suspends until the hot interstitial ad for the withdraw scene reports back, then returns
 * whatever value that callback delivered.
 */
package com.draroria.earnmore.flutter

import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.MyUser
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun openWithdrawHotAd() : Any? {
    return suspendCoroutine { cont ->
        TDADUtils.openHotIntersAd(MyUser.adConfig?.scene?.withdraw) {
            cont.resume(it)
        }
    }
}
