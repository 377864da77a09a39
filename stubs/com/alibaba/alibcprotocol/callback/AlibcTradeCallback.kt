// Stand-in for the Alibaichuan protocol's trade callback.
package com.alibaba.alibcprotocol.callback

interface AlibcTradeCallback {
    fun onSuccess(code: Int, data: Any?)
    fun onFailure(code: Int, msg: String?)
}
