// Stand-in for the Alibaichuan trade SDK's AlibcTradeCommon: keeps the debug and error-log switches.
package com.alibaba.baichuan.trade.common

object AlibcTradeCommon {
    var isDebug = false
        private set
    var isErrorLog = false
        private set

    @JvmStatic
    fun turnOnDebug() {
        isDebug = true
    }

    @JvmStatic
    fun turnOffDebug() {
        isDebug = false
    }

    @JvmStatic
    fun openErrorLog() {
        isErrorLog = true
    }

    @JvmStatic
    fun closeErrorLog() {
        isErrorLog = false
    }
}
