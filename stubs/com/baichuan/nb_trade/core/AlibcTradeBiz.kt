// Stand-in for the Alibaichuan trade SDK's AlibcTradeBiz: keeps the debug switch.
package com.baichuan.nb_trade.core

object AlibcTradeBiz {
    var isDebug = false
        private set

    @JvmStatic
    fun turnOnDebug() {
        isDebug = true
    }

    @JvmStatic
    fun turnOffDebug() {
        isDebug = false
    }
}
