/*
 * Runs phone login as one suspending call. FactoryPush's one-click verification is tried first;
 * when the user picks SMS, the SMS login screen opens and the call suspends until that screen
 * posts a result on EventBus. The loop lets the user switch between the two flows any number of
 * times. On the SMS path, success is read back from Api.SP.isPhoneBind rather than taken from the
 * event.
 */
package com.draroria.savemoney

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.entity.EventEntity
import com.brararel.factorypush.FactoryPush
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import kotlin.coroutines.resume

/**
 * 手机号登录：先走一键登录，当前环境不支持或用户点了"使用验证码登录"时转短信验证码登录
 * （SaveMoneyMobileLoginActivity → SaveMoneyMobileVerifyActivity）。返回是否已登录手机号。
 */
object LoginUtils {

    suspend fun start(activity: Activity?): Boolean {
        activity ?: return false
        while (true) {
            val verify = FactoryPush.verifyStart(activity, Api.H5.getPrivacyLink(), Api.H5.getUserLink(), "ic_launcher")
            if (verify.isSuccess) {
                return oneKeyLogin(verify.message, verify.operator)
            }
            // 用户关闭了授权页
            if (!verify.isToSms) {
                return false
            }
            // 短信页结果：0 登录成功，1 切回一键登录，-1 页面关闭
            when (smsLogin(activity)) {
                // Even after result 0, login counts only if isPhoneBind was stored as true.
                0 -> return Api.SP.isPhoneBind
                1 -> continue
                else -> return false
            }
        }
    }

    //一键登录拿到的运营商 token 交给服务器换手机号
    private suspend fun oneKeyLogin(token: String?, operator: String?): Boolean {
        val entity = withContext(Dispatchers.IO) {
            ApiNet.post<Map<String, Any?>>(Api.App.phoneLogin, mapOf("loginToken" to token, "operator" to operator))
        }
        if (entity.code != 0) {
            ToastUtils.showShort("${entity.msg}")
            return false
        }
        (entity.data?.get("phone") as? String)?.let { Api.SP.phone = it }
        Api.SP.isPhoneBind = true
        // Value 0 is the same success code the SMS flow posts, so subscribers treat both logins
        // alike.
        EventBus.getDefault().post(EventEntity("SM_MOBILE_LOGIN", 0))
        return true
    }

    //打开短信登录页，挂起到它发出第一个 SM_MOBILE_LOGIN 结果
    private suspend fun smsLogin(activity: Activity): Int = suspendCancellableCoroutine { continuation ->
        val subscriber = object {
            @Subscribe
            fun onEvent(event: EventEntity) {
                // Other events, and any that arrive after resume or cancellation, are ignored.
                if (event.event != "SM_MOBILE_LOGIN" || !continuation.isActive) return
                EventBus.getDefault().unregister(this)
                // 登录成功是粘性事件，已在此处理，之后注册的页面不再收到
                EventBus.getDefault().removeStickyEvent(event)
                // A value that is not an Int becomes -1, which the caller treats as a closed page.
                continuation.resume(event.value as? Int ?: -1)
            }
        }
        // The subscriber is registered before the screen starts, so no result can be posted before
        // anyone is listening.
        EventBus.getDefault().register(subscriber)
        // If the waiting coroutine is cancelled before a result arrives, the subscriber is
        // unregistered here instead.
        continuation.invokeOnCancellation { EventBus.getDefault().unregister(subscriber) }
        activity.startActivity(Intent(activity, SaveMoneyMobileLoginActivity::class.java))
    }
}

//发送短信验证码，阻塞请求
fun requestVerificationCode(mobile: String): BaseEntity<Any> =
    ApiNet.post(Api.App.getVerificationCode, mapOf("phone" to mobile))

//验证码登录（绑定手机号），手机号取自验证码页的 intent，阻塞请求
fun requestLogin(verifyCode: String, activity: SaveMoneyMobileVerifyActivity): BaseEntity<Any> =
    ApiNet.post(Api.App.phoneLogin, mapOf("phone" to activity.intent.getStringExtra("phone"), "code" to verifyCode))
