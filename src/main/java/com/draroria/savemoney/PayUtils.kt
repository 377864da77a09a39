/*
 * startPay adds orderId and payCert to the cashier URL, opens it in WebViewActivity and suspends
 * until the launching activity returns to the foreground. It then asks the server whether the
 * order is paid. The paying flag stays up for the whole call, including the server check, and the
 * finally block always lowers it, so neither failure nor cancellation leaves it set.
 */
package com.draroria.savemoney

import android.app.Activity
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.draroria.earnmore.nativeWeb.WebViewActivity
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * 话费订单支付：带订单号与支付凭证打开收银台页（transferUrl，WebView 以 Api.SP.h5PayReferer 作 Referer），
 * 用户回到发起页后，以服务器的订单状态为准（/cps/order/checkOrderPayByUser）。
 */
object PayUtils {

    /**
     * Volatile because the flag is written inside the coroutine and may be read on another thread.
     */
    @Volatile
    private var paying = false

    //收银台打开期间为 true，发起页这时的 onResume 是支付返回，不是普通的回到前台
    fun isPaying() = paying

    suspend fun startPay(activity: Activity?, orderId: String?, payCert: String?, transferUrl: String?): Boolean {
        // Without a LifecycleOwner, an order id or a URL, nothing opens and the result is false.
        if (activity !is LifecycleOwner || orderId.isNullOrEmpty() || transferUrl.isNullOrEmpty()) {
            return false
        }
        paying = true
        try {
            val url = Uri.parse(transferUrl).buildUpon()
                .appendQueryParameter("orderId", orderId)
                .appendQueryParameter("payCert", payCert ?: "")
                .build().toString()
            withContext(Dispatchers.Main) { awaitReturn(activity, url) }
            val entity = withContext(Dispatchers.IO) {
                ApiNet.post<Boolean>(Api.App.checkOrderPayByUser, mapOf("orderId" to orderId))
            }
            // Only a zero code with data exactly true counts as paid; null data is false.
            return entity.code == 0 && entity.data == true
        } finally {
            paying = false
        }
    }

    //打开收银台，挂起到发起页离开后再次回到前台（或被销毁）
    private suspend fun awaitReturn(activity: Activity, url: String) = suspendCancellableCoroutine<Unit> { continuation ->
        val lifecycle = (activity as LifecycleOwner).lifecycle
        // Adding the observer replays events up to the current state, including ON_RESUME; this
        // flag keeps that replayed resume from ending the wait before the activity has paused.
        var left = false
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_PAUSE) left = true
                // && binds tighter than ||, so ON_DESTROY ends the wait even without a prior
                // pause.
                if (left && event == Lifecycle.Event.ON_RESUME || event == Lifecycle.Event.ON_DESTROY) {
                    lifecycle.removeObserver(this)
                    if (continuation.isActive) continuation.resume(Unit)
                }
            }
        })
        WebViewActivity.startActivity(activity, "收银台", Api.SP.h5PayReferer, url)
    }
}
