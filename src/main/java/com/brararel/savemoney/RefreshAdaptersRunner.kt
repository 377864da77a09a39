/*
 * Reloads goods for the fragment's current tab, then tells both the main and top adapters that
 * their data changed.
 */
package com.brararel.savemoney

internal class RefreshAdaptersRunner(private val fragment: SaveMoneyFragment) {
    suspend fun run() {
        fragment.requestForGoods(fragment.currentTabId)
        fragment.mAdapter.notifyDataSetChanged()
        fragment.mTopAdapter.notifyDataSetChanged()
    }
}
