/*
 * Returns a new empty mutable multi-item list on every call, so callers never share one instance.
 */
package com.brararel.savemoney

import com.brararel.savemoney.entity.SMMultiItemEntity

internal object NewTopList : () -> MutableList<SMMultiItemEntity<Any>> {
    override fun invoke(): MutableList<SMMultiItemEntity<Any>> {
        return mutableListOf()
    }
}
