package com.draroria.earnmore.utils

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.draroria.earnmore.dialog.UpgradeDialog
import com.draroria.earnmore.entity.AppVersionEntity
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Reports a user behaviour to the server in the background.
fun CoroutineScope.addUserBehavior(type: Int) {
    launch {
        withContext(Dispatchers.IO) {
            addUserBehaviorRequest(type)
        }
    }
}

// Fetches the latest app version and shows the upgrade dialog when the server returns one.
suspend fun checkVersion() {
    val result: BaseEntity<AppVersionEntity> = withContext(Dispatchers.IO) {
        if (!NetworkUtils.isConnected()) {
            BaseEntity<AppVersionEntity>(-1, null, "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528", false)
        } else {
            val request = ApiNet.instance.createRequest("config/appVersion", null, "get")
            val call = ApiNet.instance.mClient.newCall(request)
            try {
                // execute() blocks the thread, which is why this runs on the IO dispatcher.
                val response = call.execute()
                if (response.code != 200) {
                    LogUtils.e(call.request().url, call.request().headers, response.code, response.message)
                    BaseEntity<AppVersionEntity>(
                        -1,
                        null,
                        response.message ?: "\u7f51\u7edc\u8bf7\u6c42\u9519\u8bef",
                        false
                    )
                } else {
                    val body = response.body?.string() ?: ""
                    LogUtils.e(call.request().url, call.request().headers, body)
                    val entity: BaseEntity<AppVersionEntity> = GsonUtils.fromJson(
                        body,
                        GsonUtils.getType(BaseEntity::class.java, AppVersionEntity::class.java)
                    )
                    entity
                }
            } catch (e: Exception) {
                // Any exception thrown while executing the call, reading the body or parsing the
                // JSON becomes the same failure entity.
                BaseEntity<AppVersionEntity>(-1, null, "\u7f51\u7edc\u8bf7\u6c42\u9519\u8bef", false)
            }
        }
    }

    // Every failure branch above yields code -1 with null data, so offline, HTTP and parse errors
    // all end here without showing anything.
    if (result.code != 0 || result.data == null) {
        return
    }

    // The dialog is built and shown on the main thread.
    withContext(Dispatchers.Main) {
        // Suspends until the dialog reports the user's choice, so checkVersion does not return
        // while the dialog is open; if the callback never fires, the caller stays suspended.
        suspendCoroutine<Boolean> {
            UpgradeDialog(ActivityUtils.getTopActivity(), result.data!!).apply {
                setResultCallback { isSure -> it.resume(isSure) }
            }.show()
        }
    }
}
