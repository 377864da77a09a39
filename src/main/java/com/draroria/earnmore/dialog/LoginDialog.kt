/*
 * WeChat login prompt. Only the main button is intercepted: it runs the login request before
 * letting the base class dismiss. Other buttons close at once. report passes isLogin, which
 * becomes true only after a successful response.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.draroria.earnmore.entity.DeviceCheckEntity
import com.draroria.earnmore.entity.EventEntity
import com.draroria.earnmore.utils.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * 微信登录，resultCallback 为 true 表示登录成功
 */
class LoginDialog(context: Context) :
    ContentDialog(context, "微信登录", "登录后奖励可提现到微信零钱\n登录即同意《用户协议》和《隐私政策》", "微信一键登录") {
    var resultCallback: ((Boolean) -> Unit)? = null
    private var isLogin = false

    override fun onClick(which: Int) {
        // Close and any other code skip the request and dismiss immediately, reporting false.
        if (which != 1) return super.onClick(which)
        launch {
            val result = withContext(Dispatchers.IO) { ApiNet.post<DeviceCheckEntity>(Api.App.login) }
            // A non-zero code shows the server message and leaves the dialog open, so the user can
            // tap again.
            if (result.code != 0) return@launch showToast(result.msg)
            // Login state is stored before WX_LOGIN is posted, so subscribers see the new values.
            Api.SP.login = true
            Api.SP.isBind = true
            result.data?.nickName?.let { Api.SP.nickname = it }
            isLogin = true
            EventBus.getDefault().post(EventEntity("WX_LOGIN"))
            // The dialog dismisses only after success, so report sees isLogin as true.
            super.onClick(which)
        }
    }

    override fun report() {
        resultCallback?.invoke(isLogin)
    }
}
