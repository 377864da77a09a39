/*
 * Suspending wrapper that forwards to CommUtils' pay-failure action.
 */
package com.brararel.savemoney.mobileCharge

import com.example.communication.CommUtils

class PayFailAction {
    suspend fun execute() {
        CommUtils.instance.payFailAction()
    }
}
