/*
 * Opens a hot interstitial ad for the withdraw scene and suspends until its callback delivers the
 * ad info.
 */
package com.draroria.earnmore.flutter

import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.MyUser

import kotlin.coroutines.suspendCoroutine

/**
 * 提现广告
 */

suspend fun withdrawAd() = suspendCoroutine<Any?> {
    TDADUtils.openHotIntersAd(MyUser.adConfig?.scene?.withdraw, WithdrawAdCallback(it))
}
