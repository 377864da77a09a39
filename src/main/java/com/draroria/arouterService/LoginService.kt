/*
 * Provides two login flows as suspend functions for an ARouter service. Phone login delegates to
 * LoginUtils.start with the top activity. WeChat login wraps LoginDialog's callback in
 * suspendCoroutine and returns true at once when both SP flags are already set. Otherwise it shows
 * the dialog and sets both flags on success.
 */
package com.draroria.arouterService

import com.alibaba.android.arouter.facade.annotation.Route
import com.example.communication.RouteUtils
import android.content.Context

import com.blankj.utilcode.util.ActivityUtils
import com.draroria.earnmore.dialog.LoginDialog
import com.draroria.savemoney.LoginUtils
import com.brararel.kwnet.Api

import brariRen.ILoginService

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Route(path = RouteUtils.serviceLogin)
class LoginService : ILoginService {
    private val currentActivity get() = ActivityUtils.getTopActivity()
    override fun init(context: Context?) {
    }

    override suspend fun phoneLogin(): Boolean {
        return LoginUtils.start(currentActivity)
    }

    override suspend fun wxLogin(): Boolean {
        return suspendCoroutine continuation@{ continuation ->
            if (Api.SP.isBind && Api.SP.login) {
                // 已登录
                continuation.resume(true)
                // Returning from the lambda skips creating the dialog. Resuming the same
                // continuation a second time would throw IllegalStateException.
                return@continuation
            }
            val loginDialog = LoginDialog(currentActivity)
            // wxLogin stays suspended until this callback runs, so the dialog must call it exactly
            // once.
            loginDialog.resultCallback = { isLogin ->
                if (isLogin) {
                    Api.SP.login = true
                    Api.SP.isBind = true
                }
                continuation.resume(isLogin)
            }
            loginDialog.show()
        }
    }
}
