/*
 * Callback for a payment result: on success it opens the charge record, and on failure it launches
 * PayFailAction from the fragment.
 */
package com.brararel.savemoney.mobileCharge

import com.example.communication.CommUtils
import kotlinx.coroutines.launch

class ChargeRecordHandler(private val fragment: SMMobileChargeFragment) : (Boolean) -> Unit {
    override fun invoke(paySuccess: Boolean) {
        if (paySuccess) {
            CommUtils.instance.gotoChargeRecord()
        } else {
            fragment.launch {
                PayFailAction().execute()
            }
        }
    }
}
