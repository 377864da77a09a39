// Stand-in for Xiaomi MiPush: registerPush succeeds and makes this app's reg id ("mi_" prefixed).
package com.xiaomi.mipush.sdk

import android.content.Context
import java.util.UUID

object MiPushClient {
    private var regId: String? = null

    @JvmStatic
    fun registerPush(context: Context, appId: String?, appKey: String?) {
        // Id made locally at once; real MiPush registers asynchronously.
        if (regId == null) regId = "mi_" + UUID.randomUUID().toString().replace("-", "")
        Logger.log("registerPush appId=$appId regId=$regId")
    }

    /** Null until registerPush has run. */
    @JvmStatic
    fun getRegId(context: Context): String? = regId
}
