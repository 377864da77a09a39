/*
 * Wraps the fragment's initData call so it can run as a suspending task.
 */
package com.brararel.savemoney

internal class InitDataRunner(private val fragment: SaveMoneyFragment) {
    suspend fun run() {
        fragment.initData()
    }
}
