/*
 * Shows the mobile charge-back dialog for the given amount and suspends until its callback resumes
 * the coroutine with a Boolean; without a resume, run never returns.
 */
package com.brararel.savemoney

import com.brararel.savemoney.dialog.SMMobileChargeBackDialog
import kotlin.coroutines.suspendCoroutine

internal class MobileChargeBackResult(private val fragment: SaveMoneyFragment, private val value: Double) {
    suspend fun run(): Boolean {
        return suspendCoroutine<Boolean> { continuation ->
            SMMobileChargeBackDialog(fragment.requireContext(), value).let {
                it.callback = MobileChargeBackCallback(continuation)
                it.show()
            }
        }
    }
}
