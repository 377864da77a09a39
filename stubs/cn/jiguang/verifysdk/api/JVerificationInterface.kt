// Stand-in for the JVerify one-tap login SDK: init succeeds; pre-login and login answer "not available here" (so callers fall back to SMS) unless a test sets stubLoginToken.
package cn.jiguang.verifysdk.api

import android.content.Context

object JVerificationInterface {
    /** Stand-in only: the token one-tap login hands back; null (the default) means one-tap is not available here. */
    @JvmStatic
    var stubLoginToken: String? = null

    private var initSuccess = false
    private var pendingLogin: VerifyListener? = null

    @JvmStatic
    fun setDebugMode(debug: Boolean) {
    }

    @JvmStatic
    fun init(context: Context?, callback: RequestCallback<String>) {
        initSuccess = true
        callback.onResult(8000, "init success")
    }

    @JvmStatic
    fun isInitSuccess(): Boolean = initSuccess

    /**
     * Always true here, whereas JVerify checks whether the network and SIM allow one-tap login.
     */
    @JvmStatic
    fun checkVerifyEnable(context: Context?): Boolean = true

    @JvmStatic
    fun preLogin(context: Context?, timeout: Int, listener: PreLoginListener) {
        if (stubLoginToken == null) listener.onResult(7001, "当前环境不支持一键登录")
        else listener.onResult(7000, "预取号成功")
    }

    @JvmStatic
    fun setCustomUIWithConfig(config: JVerifyUIConfig) {
    }

    /**
     * No auth page is shown: the answer comes at once, where JVerify waits for the user to act on
     * the page.
     */
    @JvmStatic
    fun loginAuth(context: Context?, settings: LoginSettings, listener: VerifyListener) {
        val token = stubLoginToken
        if (token == null) {
            listener.onResult(6001, "当前环境不支持一键登录", null)
            return
        }
        pendingLogin = listener
        settings.authPageEventListener?.onEvent(2, "授权页已显示")
        answerLogin(6000, token, "CM")
    }

    /** Closes an open auth page; the pending login then answers as cancelled. */
    @JvmStatic
    fun dismissLoginAuthActivity() {
        answerLogin(6002, "用户取消登录", null)
    }

    private fun answerLogin(code: Int, content: String?, operator: String?) {
        val listener = pendingLogin ?: return
        pendingLogin = null
        listener.onResult(code, content, operator)
    }
}

interface RequestCallback<T> {
    fun onResult(code: Int, content: T?)
}

fun interface PreLoginListener {
    fun onResult(code: Int, content: String?)
}

fun interface VerifyListener {
    fun onResult(code: Int, content: String?, operator: String?)
}

abstract class AuthPageEventListener {
    abstract fun onEvent(code: Int, msg: String?)
}

class LoginSettings {
    var timeout = 0
    var authPageEventListener: AuthPageEventListener? = null
}

class PrivacyBean(name: String, url: String?, separator: String)
