/*
 * Forces auto-measure on a grid layout manager so the RecyclerView sizes itself to its content.
 */
package com.brararel.savemoney

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class AutoMeasureGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    override fun isAutoMeasureEnabled(): Boolean {
        return true
    }
}
