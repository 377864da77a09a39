// Stand-in for the Alibaichuan trade SDK's AlibcTradeBiz: the debug switch is accepted and has no effect here.
package com.baichuan.nb_trade.core

object AlibcTradeBiz {
    @JvmStatic
    fun turnOnDebug() {
    }

    @JvmStatic
    fun turnOffDebug() {
    }
}
