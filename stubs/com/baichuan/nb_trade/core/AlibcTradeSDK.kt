// Stand-in for the Alibaichuan trade SDK's AlibcTradeSDK: asyncInit succeeds and keeps its parameters.
package com.baichuan.nb_trade.core

import android.app.Application
import com.baichuan.nb_trade.callback.AlibcTradeInitCallback

object AlibcTradeSDK {
    var initParams: Map<String, Any?>? = null
        private set

    @JvmStatic
    fun asyncInit(app: Application, params: Map<String, Any?>, callback: AlibcTradeInitCallback) {
        initParams = params
        callback.onSuccess()
    }
}
