/*
 * Wraps the fragment's icon click handling as an (Icon) -> Unit function so it can be passed as a
 * callback.
 */
package com.brararel.savemoney

import com.brararel.savemoney.entity.SMHomeIconEntity

internal class HomeIconClickHandler(private val fragment: SaveMoneyFragment) : (SMHomeIconEntity.Icon) -> Unit {
    override fun invoke(icon: SMHomeIconEntity.Icon) {
        fragment.homeIconClick(icon)
    }
}
