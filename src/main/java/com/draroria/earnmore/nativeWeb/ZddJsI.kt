package com.draroria.earnmore.nativeWeb

import android.webkit.JavascriptInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class ZddJsI :CoroutineScope by MainScope(){
    /**
     * Coroutines launched here run on the main thread until this scope is cancelled.
     */
    private var adScene:String? = null

    @JavascriptInterface
    fun showAD(){
    }

}
