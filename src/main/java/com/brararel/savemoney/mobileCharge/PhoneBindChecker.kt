/*
 * Prompts for phone login when unbound, then refreshes the fragment's mobile and data only if the
 * phone is bound afterwards.
 */
package com.brararel.savemoney.mobileCharge

import com.example.communication.CommUtils
import com.brararel.kwnet.Api

class PhoneBindChecker(private val fragment: SMMobileChargeFragment) {
    suspend fun check() {
        if (!Api.SP.isPhoneBind) {
            CommUtils.instance.phoneLogin()
        }
        if (!Api.SP.isPhoneBind) return
        fragment.refreshMobile()
        fragment.refreshData()
    }
}
