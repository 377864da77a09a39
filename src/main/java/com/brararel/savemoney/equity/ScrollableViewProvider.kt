/*
 * Exposes a scrollable view and an optional root scroll view, null by default.
 */
package com.brararel.savemoney.equity

import android.view.View

interface ScrollableViewProvider {
    fun getScrollableView(): View
    fun getRootScrollView(): View? = null
}
