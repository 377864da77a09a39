/*
 * Wraps the Alibaichuan SDK's callback APIs for SDK setup, login, logout, opening a URL and
 * client-key authorization as suspend functions. Each suspend function switches dispatcher, then
 * uses suspendCoroutine to turn the SDK's success or failure callback into one result map. Every
 * such map has an "isSuccess" flag, and most failure maps add "code" and "message". checkLogin is
 * the only synchronous call and reads the current login state straight from the SDK.
 */
package com.brararel.alibaichuann

import android.app.Activity
import android.app.Application
import android.util.Log
import com.alibaba.alibclogin.AlibcLogin
import com.alibaba.alibcprotocol.callback.AlibcLoginCallback
import com.alibaba.alibcprotocol.callback.AlibcTradeCallback
import com.alibaba.alibcprotocol.param.AlibcShowParams
import com.alibaba.alibcprotocol.param.AlibcTaokeParams
import com.alibaba.baichuan.trade.common.AlibcTradeCommon
import com.baichuan.nb_trade.AlibcTrade
import com.baichuan.nb_trade.callback.AlibcTradeInitCallback
import com.baichuan.nb_trade.core.AlibcTradeBiz
import com.baichuan.nb_trade.core.AlibcTradeSDK
import com.randy.alibcextend.auth.AuthCallback
import com.randy.alibcextend.auth.TopAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object AlibaichuanUtils {
    /**
     * Turns on debug output and error logging in the common and biz layers; initUtils calls it
     * before every init.
     */
    private fun turnOnDebug() {
        AlibcTradeCommon.turnOnDebug()
        AlibcTradeCommon.openErrorLog()
        AlibcTradeBiz.turnOnDebug()
    }

    /**
     * Reverses each switch that turnOnDebug sets.
     */
    private fun turnOffDebug() {
        AlibcTradeCommon.turnOffDebug()
        AlibcTradeCommon.closeErrorLog()
        AlibcTradeBiz.turnOffDebug()
    }

    /**
     * Runs the SDK's async init from the IO dispatcher and suspends until one of its two callbacks
     * fires.
     */
    suspend fun initUtils(app: Application): Map<String, Any?> {
        turnOnDebug()
        return withContext(Dispatchers.IO) {
            // suspendCoroutine allows one resume, so a second callback would throw
            // IllegalStateException; if no callback fires, the caller stays suspended, since this
            // suspension ignores cancellation.
            suspendCoroutine { cont ->
                val map = mapOf<String, Any?>("open4GDownload" to true)
                AlibcTradeSDK.asyncInit(app, map, object : AlibcTradeInitCallback {
                    override fun onSuccess() {
                        Log.e("alibc", "success")
                        cont.resume(mapOf("isSuccess" to true))
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        Log.e("alibc", msg ?: "")
                        // msg may be null here and is stored as null, while the log falls back to
                        // an empty string.
                        cont.resume(mapOf("isSuccess" to false, "code" to code, "message" to msg))
                    }
                })
            }
        }
    }

    suspend fun login(): Map<String, Any?> {
        // The login flow is started on the main dispatcher, and the coroutine resumes with the
        // user's open id and nick on success.
        return withContext(Dispatchers.Main) {
            suspendCoroutine { cont ->
                AlibcLogin.getInstance().showLogin(object : AlibcLoginCallback {
                    override fun onSuccess(openId: String, nickName: String) {
                        cont.resume(
                            mapOf(
                                "isSuccess" to true, "userId" to openId, "userNick" to nickName
                            )
                        )
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        cont.resume(mapOf("isSuccess" to false, "code" to code, "message" to msg))
                    }
                })
            }
        }
    }

    suspend fun logout(): Map<String, Any?> {
        return withContext(Dispatchers.Main) {
            suspendCoroutine { cont ->
                AlibcLogin.getInstance().logout(object : AlibcLoginCallback {
                    // Unlike login, this callback takes nullable values, so "userId" and
                    // "userNick" may be null in a successful logout result.
                    override fun onSuccess(openId: String?, nickName: String?) {
                        cont.resume(
                            mapOf(
                                "isSuccess" to true, "userId" to openId, "userNick" to nickName
                            )
                        )
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        cont.resume(mapOf("isSuccess" to false, "code" to code, "message" to msg))
                    }
                })
            }
        }
    }

    suspend fun openByUrl(activity: Activity, url: String): Map<String, Any?> {
        Log.d("alibc",url)
        // The trade page is opened from the main dispatcher with default show params, empty taoke
        // params and an empty extra map.
        return withContext(Dispatchers.Main) {
            suspendCoroutine { cont ->
                AlibcTrade.openByUrl(
                    activity, url, AlibcShowParams(), AlibcTaokeParams("", "", ""), mapOf(),
                    object : AlibcTradeCallback {
                        // The callback's code and data are only logged; the result map keeps just
                        // the success flag.
                        override fun onSuccess(code:Int,data: Any?) {
                            Log.e("alibc", data.toString())
                            cont.resume(mapOf("isSuccess" to true))
                        }

                        override fun onFailure(code: Int, msg: String?) {
                            Log.e("alibc", msg ?: "")
                            cont.resume(mapOf("isSuccess" to false, "code" to code, "message" to msg))
                        }
                    })
            }
        }
    }

    suspend fun authByClientKey(
        activity: Activity, logo: Int, appName: String, appKey: String
    ): Map<String, Any?> {
        return withContext(Dispatchers.Main) {
            suspendCoroutine { cont ->
                TopAuth.showAuthDialog(
                    activity, logo, appName, appKey, object : AuthCallback {
                        // Only the token is returned, under "data"; the expire value is dropped.
                        override fun onSuccess(token: String?, expire: String?) {
                            cont.resume(
                                mapOf(
                                    "isSuccess" to true, "data" to token
                                )
                            )
                        }

                        // The error code is a String here and is left out, so this failure map has
                        // only "isSuccess" and "message".
                        override fun onError(code: String?, msg: String?) {
                            cont.resume(mapOf("isSuccess" to false, "message" to msg))
                        }
                    })
            }
        }
    }

    /**
     * Reads the flag without switching dispatcher or suspending.
     */
    fun checkLogin(): Boolean {
        return AlibcLogin.getInstance().isLogin
    }
}
