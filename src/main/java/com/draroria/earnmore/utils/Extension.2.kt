package com.draroria.earnmore.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.anythink.core.api.ATAdInfo
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.draroria.earnmore.dialog.LoginDialog
import com.draroria.earnmore.tdad.TDADUtils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun loginAction(context: Context): Boolean {
    // Switches to Main so the dialog is built and shown on the UI thread, whatever dispatcher the
    // caller uses.
    val hasLogin = withContext(Dispatchers.Main) {
        // Suspends until the dialog's resultCallback fires. It must fire exactly once: a second
        // resume throws IllegalStateException, and none leaves the caller suspended.
        suspendCoroutine<Boolean> {
            val s = LoginDialog(context)
            s.resultCallback = { result ->
                it.resume(result)
            }
            s.show()
        }
    }
    // Both flags are set only on success; a false result leaves the stored values as they were.
    if (hasLogin) {
        Api.SP.isBind = true
        Api.SP.isLogin = true
    }
    return hasLogin
}

fun showAdCallbackToast(type: TDADUtils.ResultType) {
    if (!type.message.isNullOrEmpty()) showToast(type.message)
}

/**
 * Returns -1 when the field is absent or can't be read as an int, so callers must check for -1.
 */
fun getResId(name: String, c: Class<*>): Int {
    try {
        val idField = c.getDeclaredField(name)
        return idField.getInt(idField)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return -1
}

fun addToponATAdInfo(info: ATAdInfo?) {
    if (info == null) return
    // call.execute() blocks, so the report runs on its own thread and this function returns at
    // once.
    Thread {
        val map = mapOf(
            "adNetworkType" to info.adNetworkType,
            "adSourceId" to info.adsourceId,
            "adSourceIndex" to info.adsourceIndex,
            "channel" to info.channel,
            "country" to info.country,
            "currency" to info.currency,
            "customRule" to info.customRule,
            "ecpm" to info.ecpm.toString(),
            "ecpmLevel" to info.ecpmLevel,
            "ecpmPrecision" to info.ecpmPrecision,
            "isHeaderBiddingAdsource" to info.isHeaderBiddingAdsource(),
            "networkFirmId" to info.networkFirmId,
            "networkPlacementId" to info.networkPlacementId,
            "publisherRevenue" to info.publisherRevenue,
            "scenarioId" to info.scenarioId,
            "scenarioRewardName" to info.scenarioRewardName,
            "scenarioRewardNumber" to info.scenarioRewardNumber,
            "segmentId" to info.segmentId,
            "showId" to info.showId,
            "subChannel" to info.subChannel,
            "topOnAdFormat" to info.topOnAdFormat,
            "topOnPlacementId" to info.topOnPlacementId,
        )
        // With no connection nothing is sent, and the report is dropped rather than retried.
        if (!NetworkUtils.isConnected()) {
            BaseEntity<Any>(-1, null, "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528", false)
        } else {
            val request: Request = ApiNet.instance.createRequest("/video/topon/addToponATAdInfo", map, "post")
            val call: Call = ApiNet.instance.mClient.newCall(request)
            try {
                val response: Response = call.execute()
                if (response.code() != 200) {
                    LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                    BaseEntity<Any>(-1, null, response.message() ?: "\u7f51\u7edc\u8bf7\u6c42\u9519\u8bef", false)
                } else {
                    val body: ResponseBody? = response.body()
                    val s = body?.string() ?: ""
                    LogUtils.e(call.request().url(), call.request().headers(), s)
                    // The parsed result is not used further; the report is fire-and-forget
                    val entity: BaseEntity<Any> =
                        GsonUtils.fromJson(s, GsonUtils.getType(BaseEntity::class.java, Any::class.java))
                }
            } catch (e: Exception) {
                BaseEntity<Any>(-1, null, "\u7f51\u7edc\u8bf7\u6c42\u9519\u8bef", false)
            }
        }
    }.start()
}

fun startOutWeb(context: Context, url: String?, needCardCheck: Boolean = true) {
    if (url.isNullOrEmpty()) return
    val intent = Intent()
    intent.action = "android.intent.action.VIEW"
    val uri: Uri = Uri.parse(url)
    intent.data = uri
    context.myStartActivity(intent, needCardCheck)
}

fun getUserLink(appNameCn: String = "ddk"): String {
    return "https://h5.example/app/agreement/newPrivacy.html?appName=${appNameCn}&path=UserAgreement"
}

fun getPrivacyLink(appNameCn: String = "ddk"): String {
    return "https://h5.example/app/agreement/newPrivacy.html?appName=${appNameCn}&path=PrivacyPolicy"
}

fun Context.myStartActivity(intent: Intent?, needCardCheck: Boolean = true) {
    // Returns before the check or launch completes; both run later on the main thread.
    CoroutineScope(Dispatchers.Main).launch {
        Log.e("devlog", "Api.SP.isHandleCard1:" + Api.SP.isHandleCard)
        if (needCardCheck) {
            val isSuccess = cardCheckAction(this@myStartActivity)
            Log.e("devlog", "isSuccess:" + isSuccess)
            if (!isSuccess) return@launch
        }
        // A null intent still goes through the card check but starts nothing.
        if (intent != null) {
            startActivity(intent)
        }
    }
}
