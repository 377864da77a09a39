// Stand-in for OPPO/Heytap push: register succeeds and makes this app's register id ("oppo_" prefixed).
package com.heytap.msp.push

import android.content.Context
import com.heytap.msp.push.callback.ICallBackResultService
import java.util.UUID

object HeytapPushManager {
    private var initialized = false
    private var registerId: String? = null

    @JvmStatic
    fun init(context: Context, debug: Boolean) {
        initialized = true
    }

    /** Answers onRegister(0, id) once initialized and given a key and secret, else onError. */
    @JvmStatic
    fun register(context: Context, appKey: String?, appSecret: String?, callback: ICallBackResultService) {
        if (!initialized || appKey.isNullOrEmpty() || appSecret.isNullOrEmpty()) {
            callback.onError(-1, "not initialized or app key/secret missing")
            return
        }
        if (registerId == null) registerId = "oppo_" + UUID.randomUUID().toString().replace("-", "")
        callback.onRegister(0, registerId)
    }

    /** Null until register has succeeded. */
    @JvmStatic
    fun getRegisterID(): String? = registerId
}
