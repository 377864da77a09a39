// Stand-in for the Alibaichuan trade SDK's AlibcTradeCommon: the debug and error-log switches are accepted and have no effect here.
package com.alibaba.baichuan.trade.common

object AlibcTradeCommon {
    @JvmStatic
    fun turnOnDebug() {
    }

    @JvmStatic
    fun turnOffDebug() {
    }

    @JvmStatic
    fun openErrorLog() {
    }

    @JvmStatic
    fun closeErrorLog() {
    }
}
