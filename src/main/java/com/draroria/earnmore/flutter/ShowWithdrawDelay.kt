/*
 * Waits 500 ms, then has BusHelper show a fragment chosen by title.
 */
package com.draroria.earnmore.flutter

import com.draroria.earnmore.utils.BusHelper
import kotlinx.coroutines.delay

suspend fun showWithdrawDelay() {
    delay(500L)
    BusHelper.showFragmentByTitle("提现")
}
