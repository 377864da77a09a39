// Stand-in for the Alibaichuan trade SDK's AlibcTrade: openByUrl fails on an empty or non-http(s) URL and otherwise succeeds, keeping the URL opened.
package com.baichuan.nb_trade

import android.app.Activity
import android.net.Uri
import com.alibaba.alibcprotocol.callback.AlibcTradeCallback
import com.alibaba.alibcprotocol.param.AlibcShowParams
import com.alibaba.alibcprotocol.param.AlibcTaokeParams

object AlibcTrade {
    private const val CODE_INVALID_URL = 10010

    /** The last URL opened successfully. */
    var lastOpenedUrl: String? = null
        private set

    @JvmStatic
    fun openByUrl(
        activity: Activity, url: String, showParams: AlibcShowParams, taokeParams: AlibcTaokeParams,
        trackParams: Map<String, String>, callback: AlibcTradeCallback
    ) {
        val uri = Uri.parse(url)
        if ((uri.scheme != "http" && uri.scheme != "https") || uri.host.isNullOrEmpty()) {
            callback.onFailure(CODE_INVALID_URL, "url不合法: $url")
            return
        }
        lastOpenedUrl = url
        callback.onSuccess(0, url)
    }
}
