// Stand-in for the Alibaichuan trade SDK's init callback.
package com.baichuan.nb_trade.callback

interface AlibcTradeInitCallback {
    fun onSuccess()
    fun onFailure(code: Int, msg: String?)
}
