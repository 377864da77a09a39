/*
 * Lets web page JavaScript call showAD. Such calls arrive off the main thread, so each one
 * launches on the class's main-thread scope before opening the rewarded video for adScene.
 */
package com.draroria.earnmore.nativeWeb

import android.webkit.JavascriptInterface
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.showAdCallbackToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ZddJsI :CoroutineScope by MainScope(){
    private var adScene:String? = null

    //网页调起激励视频，结果以 toast 提示
    @JavascriptInterface
    fun showAD(){
        launch {
            TDADUtils.openRewardVideoAd(adScene) { showAdCallbackToast(it.type) }
        }
    }

}
