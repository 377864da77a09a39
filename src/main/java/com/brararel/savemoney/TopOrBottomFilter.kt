/*
 * Matches entities whose itemType is 0 or 2; every other type is filtered out.
 */
package com.brararel.savemoney

import com.brararel.savemoney.entity.SMMultiItemEntity

internal object TopOrBottomFilter : (SMMultiItemEntity<Any>) -> Boolean {
    override fun invoke(it: SMMultiItemEntity<Any>): Boolean {
        return it.itemType == 0 || it.itemType == 2
    }
}
