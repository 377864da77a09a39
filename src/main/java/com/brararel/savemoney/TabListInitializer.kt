/*
 * Acts as a function object that returns a new, empty tab-entity list on each call.
 */
package com.brararel.savemoney

import com.brararel.savemoney.entity.SMHomeTabEntity

internal object TabListInitializer : () -> ArrayList<SMHomeTabEntity> {

    override fun invoke(): ArrayList<SMHomeTabEntity> {
        return ArrayList()
    }
}
