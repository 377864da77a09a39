// Stand-in for Alibaichuan's Taobao login: showLogin signs in at once, logout signs out; the logged-in flag is kept.
package com.alibaba.alibclogin

import com.alibaba.alibcprotocol.callback.AlibcLoginCallback
import java.util.UUID

class AlibcLogin private constructor() {
    private val openId by lazy { "openid_" + UUID.randomUUID().toString().replace("-", "") }

    var isLogin = false
        private set

    /**
     * Succeeds at once with no login page, which the real SDK shows.
     */
    fun showLogin(callback: AlibcLoginCallback) {
        isLogin = true
        callback.onSuccess(openId, "淘宝用户")
    }

    fun logout(callback: AlibcLoginCallback) {
        isLogin = false
        callback.onSuccess(null, null)
    }

    companion object {
        private val instance = AlibcLogin()

        @JvmStatic
        fun getInstance(): AlibcLogin = instance
    }
}
