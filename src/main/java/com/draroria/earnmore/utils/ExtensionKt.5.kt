@file:JvmName("ExtensionKt")

package com.draroria.earnmore.utils

import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.draroria.earnmore.dialog.CardDialog
import com.draroria.earnmore.nativeWeb.WebViewActivity
import com.draroria.savemoney.LoginUtils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

suspend fun cardCheckAction(context: Context): Boolean {
    // With the check switched off, every caller is allowed through without a request.
    if (!Api.SP.cardEstimateSwitch) {
        return true
    }
    // Captured once and reused both for login and for launching the card page.
    val topActivity = ActivityUtils.getTopActivity()
    if (!Api.SP.isPhoneBind) {
        if (!LoginUtils.start(topActivity)) {
            return false
        }
        // Ask the server whether the card has been handled
        Api.SP.isHandleCard =
            withContext(Dispatchers.Default) {
                val entity: BaseEntity<Boolean> = if (!NetworkUtils.isConnected()) {
                    BaseEntity<Boolean>(-1, null, "当前网络不可用", false)
                } else {
                    val request: Request = ApiNet.instance.createRequest("/cps/handleCard/handleCard", null, "post")
                    val call: Call = ApiNet.instance.mClient.newCall(request)
                    try {
                        val response: Response = call.execute()
                        if (response.code() != 200) {
                            LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                            BaseEntity<Boolean>(-1, null, response.message() ?: "网络请求错误", false)
                        } else {
                            val body: ResponseBody? = response.body()
                            val json = body?.string() ?: ""
                            LogUtils.e(call.request().url(), call.request().headers(), json)
                            val parsed: BaseEntity<Boolean> = GsonUtils.fromJson(
                                json,
                                GsonUtils.getType(BaseEntity::class.java, Boolean::class.javaObjectType)
                            )
                            parsed
                        }
                    } catch (e: Exception) {
                        // Any failure, including a parse error, yields data false rather than
                        // propagating.
                        BaseEntity<Boolean>(-1, null, "网络请求错误", false)
                    }
                }
                // Offline, non-200, exception and null data all collapse to false, meaning "not
                // handled".
                entity.data ?: false
            }
        // Without a phone binding, a not-handled answer returns false here and never shows the
        // card dialog.
        if (!Api.SP.isHandleCard) {
            return false
        }
    }
    @Suppress("ControlFlowWithEmptyBody")
    if (Api.SP.isHandleCard) {
    } else {
        // Only reached when the phone was already bound and the stored flag is false, so the
        // server is asked again before prompting.
        Api.SP.isHandleCard =
            withContext(Dispatchers.Default) {
                val entity: BaseEntity<Boolean> = if (!NetworkUtils.isConnected()) {
                    BaseEntity<Boolean>(-1, null, "当前网络不可用", false)
                } else {
                    val request: Request = ApiNet.instance.createRequest("/cps/handleCard/handleCard", null, "post")
                    val call: Call = ApiNet.instance.mClient.newCall(request)
                    try {
                        val response: Response = call.execute()
                        if (response.code() != 200) {
                            LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                            BaseEntity<Boolean>(-1, null, response.message() ?: "网络请求错误", false)
                        } else {
                            val body: ResponseBody? = response.body()
                            val json = body?.string() ?: ""
                            LogUtils.e(call.request().url(), call.request().headers(), json)
                            val parsed: BaseEntity<Boolean> = GsonUtils.fromJson(
                                json,
                                GsonUtils.getType(BaseEntity::class.java, Boolean::class.javaObjectType)
                            )
                            parsed
                        }
                    } catch (e: Exception) {
                        BaseEntity<Boolean>(-1, null, "网络请求错误", false)
                    }
                }
                entity.data ?: false
            }
        if (!Api.SP.isHandleCard) {
            // The dialog is not cancelable, so this coroutine resumes only through the callback,
            // which passes the user's choice.
            val value = suspendCoroutine<Boolean> { continuation ->
                val dialog = CardDialog(context)
                dialog.callback = {
                    continuation.resume(it)
                    dialog.dismiss()
                }
                dialog.setCancelable(false)
                dialog.show()
            }
            if (value) {
                // Ad ids per app flavor
                val releaseAdId = when ("ys") {
                    "zs" -> 1607
                    "zsq" -> 1608
                    "hsq" -> 1609
                    "ys" -> 1610
                    "cs" -> 1611
                    "hdd" -> 1612
                    "hs" -> 1613
                    "zhs" -> 1614
                    else -> 0
                }
                val debugAdId = when ("ys") {
                    "zs" -> 482
                    "zsq" -> 483
                    "hsq" -> 484
                    "ys" -> 485
                    "cs" -> 486
                    "hdd" -> 487
                    "hs" -> 488
                    "zhs" -> 489
                    else -> 0
                }
                WebViewActivity.startActivity(
                    context = topActivity,
                    title = "办卡",
                    url = Api.isDebug.opt(
                        "http://h5-debug.example/caishenka/template/hsq/cooker/index.html?adid=$debugAdId&adPlatform=ks",
                        "https://h5.example/caishenka/template/hsq/cooker/index.html?adid=$releaseAdId&adPlatform=ks"
                    )
                )

                // Both choices return false, so a caller proceeds only when the card is already
                // handled or the check is switched off.
                return false
            } else {
                return false
            }
        }
    }
    return true
}

fun <T> Boolean.opt(a: T, o: T): T {
    return if (this) a else o
}
