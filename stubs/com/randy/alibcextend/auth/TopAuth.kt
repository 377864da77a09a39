// Stand-in for the Alibaichuan extension's TopAuth: the auth "dialog" grants a token at once, or errors when no app key is given.
package com.randy.alibcextend.auth

import android.app.Activity
import java.util.UUID

object TopAuth {
    private const val EXPIRE_SECONDS = "2592000"

    @JvmStatic
    fun showAuthDialog(activity: Activity, logo: Int, appName: String, appKey: String, callback: AuthCallback) {
        if (appKey.isEmpty()) {
            callback.onError("-1", "appKey为空")
            return
        }
        callback.onSuccess("top_" + UUID.randomUUID().toString().replace("-", ""), EXPIRE_SECONDS)
    }
}

interface AuthCallback {
    fun onSuccess(token: String?, expire: String?)
    fun onError(code: String?, msg: String?)
}
