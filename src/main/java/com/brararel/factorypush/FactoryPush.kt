/*
 * Chooses one push channel for the device and wraps the one-click phone login SDK, all through
 * static functions on a companion object. init and getToken run the same ordered checks: Oppo,
 * Vivo, EMUI, MIUI, then JPush as the fallback. Each vendor branch is taken only when its RomUtils
 * check matches and that vendor's keys are found in the app's manifest meta-data. Both functions
 * store the passed context in weakApp first, because the key getters read meta-data through it.
 * The verify functions are suspend functions that turn SDK callbacks into VerifyEntity results,
 * and verifyStart returns early unless verifyInit has made JVerificationInterface report a
 * successful init.
 */
package com.brararel.factorypush

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.LoginSettings
import cn.jiguang.verifysdk.api.PreLoginListener
import cn.jiguang.verifysdk.api.PrivacyBean
import cn.jiguang.verifysdk.api.RequestCallback

import cn.jpush.android.api.JPushInterface

import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.common.ApiException
import com.huawei.hms.push.HmsMessaging
import com.vivo.push.PushClient
import com.xiaomi.channel.commonutils.logger.LoggerInterface
import com.xiaomi.mipush.sdk.Logger
import com.xiaomi.mipush.sdk.MiPushClient

import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Has no instance state; the enum and the companion object hold everything, so callers use
 * FactoryPush.init and the other functions directly on the class.
 */
class FactoryPush {
    /**
     * Tells the getToken caller which channel produced the token, matching the branch that was
     * taken.
     */
    enum class Name{
        HuaWei,
        XiaoMi,
        Oppo,
        Vivo,
        Jpush
    }

    companion object {
        /**
         * Held weakly so the context is not kept alive. When it is unset or cleared, every key
         * getter returns null, all vendor conditions fail, and init and getToken fall through to
         * JPush.
         */
        private var weakApp: WeakReference<Context>? = null
        /**
         * Log tag shared by the push and meta-data log calls; verifyStart logs under its own
         * literal tag instead.
         */
        val TAG:String = "factory_push"
        //厂商通道初始化
        fun init(applicationContext: Context, turnOnCallback: ((Int) -> Unit)?){
            // Must be set before the checks below, because getOppoKey, getVivoId and the other
            // getters read the manifest through weakApp. The first matching branch returns, so
            // each call starts only one channel.
            weakApp = WeakReference(applicationContext)
            // Oppo branch: initialises HeytapPushManager and registers with key and secret. The
            // result callbacks do nothing, so the registration ID is only read later by getToken.
            if (RomUtils.isOppo() && !getOppoKey().isNullOrEmpty() && !getOppoSecret().isNullOrEmpty()) {
                HeytapPushManager.init(applicationContext, true)
                HeytapPushManager.register(applicationContext, getOppoKey(), getOppoSecret(), object : ICallBackResultService {
                    override fun onRegister(responseCode: Int, registerID: String?) {
                    }

                    override fun onUnRegister(responseCode: Int) {
                    }

                    override fun onSetPushTime(responseCode: Int, pushTime: String?) {
                    }

                    override fun onGetPushStatus(responseCode: Int, status: Int) {
                    }

                    override fun onGetNotificationStatus(responseCode: Int, status: Int) {
                    }

                    override fun onError(errorCode: Int, message: String?) {
                    }
                })
                return
            }
            // The Vivo branch is the only one that invokes turnOnCallback, passing the state code
            // from turnOnPush. In every other branch the callback is never called.
            if (RomUtils.isVivo() && !getVivoId().isNullOrEmpty() && !getVivoKey().isNullOrEmpty()) {
                PushClient.getInstance(applicationContext).initialize()
                PushClient.getInstance(applicationContext).turnOnPush {
                    Log.e(TAG,"vivo-$it")
                    turnOnCallback?.invoke(it)
                }
                return
            }
            // The EMUI branch needs only the app id. It just enables auto init and requests no
            // token here; getToken does that.
            if (RomUtils.isEmui() && !getHuaweiAppId().isNullOrEmpty()) {
                HmsMessaging.getInstance(applicationContext).setAutoInitEnabled(true)
                return
            }
            // The MIUI branch registers with id and key, then routes the SDK's log output to Log.d
            // under TAG.
            if (RomUtils.isMiui() && !getXiaomiKey().isNullOrEmpty() && !getXiaomiId().isNullOrEmpty()) {
                MiPushClient.registerPush(applicationContext, getXiaomiId(), getXiaomiKey())
                val logger = object : LoggerInterface {
                    override fun setTag(tag: String?) {
                    }

                    override fun log(content: String?, t: Throwable?) {
                        Log.d(TAG, content, t)
                    }

                    override fun log(content: String?) {
                        Log.d(TAG, content)
                    }
                }
                Logger.setLogger(applicationContext, logger)
                return
            }
            // Reached when no vendor branch matched, including when weakApp holds no context or a
            // vendor's keys are missing.
            JPushInterface.init(applicationContext)
            return
        }

        //厂商通道token获取
        fun getToken(context: Context, complete:(Name, String?) -> Unit){
            // Resets weakApp to this context and repeats init's check order, so the token comes
            // from the same channel init started, as long as the ROM checks and manifest give the
            // same answers.
            weakApp = WeakReference(context)
            // Every branch posts complete to the main looper, so the callback runs on the main
            // thread and never synchronously inside getToken.
            if (RomUtils.isOppo() && !getOppoKey().isNullOrEmpty() && !getOppoSecret().isNullOrEmpty()) {
                Handler(Looper.getMainLooper()).post {
                    complete(Name.Oppo, HeytapPushManager.getRegisterID())
                }
                return
            }
            if (RomUtils.isVivo() && !getVivoId().isNullOrEmpty() && !getVivoKey().isNullOrEmpty()) {
                Handler(Looper.getMainLooper()).post {
                    complete(Name.Vivo, PushClient.getInstance(context).regId)
                }
                return
            }
            if (RomUtils.isEmui() && !getHuaweiAppId().isNullOrEmpty()) {
                // The HMS token request runs on a new thread. Success and ApiException both post
                // back to the main looper, the latter with a null token; other exception types are
                // not caught here.
                Thread {
                    try {
                        // The app id is the value getHuaweiAppId parsed from meta-data, passed
                        // with the scope string "HCM".
                        val advanceToken = HmsInstanceId.getInstance(context).getToken(getHuaweiAppId(), "HCM")
                        Handler(Looper.getMainLooper()).post {
                            complete(Name.HuaWei,advanceToken)
                        }
                    }catch (e: ApiException) {
                        Log.e(TAG,"get token failed, $e")
                        Handler(Looper.getMainLooper()).post {
                            complete(Name.HuaWei,null)
                        }
                    }
                }.start()
                return
            }
            if (RomUtils.isMiui() && !getXiaomiId().isNullOrEmpty() && !getXiaomiKey().isNullOrEmpty()) {
                Handler(Looper.getMainLooper()).post {
                    complete(Name.XiaoMi,MiPushClient.getRegId(context))
                }
                return
            }
            Handler(Looper.getMainLooper()).post {
                complete(Name.Jpush,JPushInterface.getRegistrationID(context))
            }
            return
        }

        //闪验初始化
        suspend fun verifyInit(context:Context?): VerifyEntity = withContext(Dispatchers.Default) {
            // canContinue and latch are captured by the SDK callback; latch is the only handshake
            // between that callback and this coroutine.
            var canContinue = false
            var latch: CountDownLatch? = CountDownLatch(1)
            JVerificationInterface.setDebugMode(BuildConfig.DEBUG)
            // The callback acts only while latch is non-null. Once the wait below ends, latch is
            // set to null, so a callback arriving after a timeout changes nothing.
            JVerificationInterface.init(context,object : RequestCallback<String> {
                override fun onResult(code: Int, content: String?) {
                    if (latch != null){
                        // On code 8000, a preLogin with a 5000 timeout is fired and its result
                        // ignored; canContinue becomes true only for 8000.
                        if (code == 8000) {
                            JVerificationInterface.preLogin(context,5000,object :PreLoginListener{
                                override fun onResult(p0: Int, p1: String?) {

                                }
                            })
                        }
                        canContinue = code == 8000
                        latch?.countDown()
                    }
                }
            })
            // Blocks a Default-dispatcher thread for up to 15 seconds. await returns false on
            // timeout, and canContinue then stays false unless the callback has already set it.
            val await = latch?.await(15, TimeUnit.SECONDS)
            if (await == false){
                latch?.countDown()
            }
            // Nulls latch so later callbacks are ignored; the value of the apply block is unused,
            // and canContinue is returned below.
            canContinue.apply {
                latch = null
            }
            return@withContext VerifyEntity(canContinue)
        }

        //闪验是否有效检测
        fun verifyInitCheck(): Boolean{
            // The same check verifyStart runs first; it reflects the outcome of
            // JVerificationInterface.init as started by verifyInit.
            return JVerificationInterface.isInitSuccess()
        }


        //闪验登录前检测
        suspend fun verifyPreStart(context: Context?): VerifyEntity {
            // When checkVerifyEnable is false, returns a failure with a fixed message without
            // calling preLogin.
            if (!JVerificationInterface.checkVerifyEnable(context)){
                return VerifyEntity(false,"当前网络环境不支持认证")
            }

            var preStartCode = 0
            var preStartContent:String? = null
            // preLogin is started on the main dispatcher, and the coroutine suspends until its
            // callback resumes it. The captured code and content are read only after that resume.
            withContext(Dispatchers.Main) {
                suspendCoroutine<Unit> { continuation ->
                    JVerificationInterface.preLogin(context, 10000) { code, content ->
                        preStartCode = code
                        preStartContent = content
                        continuation.resume(Unit)
                    }
                }
            }
            // Only code 7000 counts as ready; in both cases the SDK's content string is passed
            // through as the message.
            return if (preStartCode == 7000){
                VerifyEntity(true,preStartContent)
            }else{
                VerifyEntity(false,preStartContent)
            }
        }

        //闪验开启登录
        suspend fun verifyStart(context: Context?,privacyUrl:String?,userUrl:String?,logo:String?): VerifyEntity {
            // Both early failures pass true in the fourth position, the same slot that isToSms
            // fills in the results below.
            if (!JVerificationInterface.isInitSuccess()){
                return VerifyEntity(false,"一键登录初始化失败",null, true)
            }
            if (!JVerificationInterface.checkVerifyEnable(context)){
                return VerifyEntity(false,"当前网络环境不支持认证",null, true)
            }

            // context must be non-null here. The loading dialog stays up until an auth page event
            // with code 2 arrives or loginAuth returns.
            val dialog = LoadingDialog(context!!)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()

            var loginCode = 0
            var loginContent: String? = null
            var operator: String? = null
            // Starts true. Any auth page event other than 1 clears it, and a tap on the SMS view
            // sets it back, so the value after resume reflects the last of these.
            var isToSms = true
            // All views and the UI config are built on the main dispatcher, and the coroutine
            // suspends until loginAuth's callback resumes it.
            withContext(Dispatchers.Main) {
                suspendCoroutine<Any?> { continuation ->
                    val builder = JVerifyUIConfig.Builder()
                    // 自定义loading加载动画
                    val loadingIv = ImageView(context)
                    // The loading image and animation are handed to setLoadingView together below.
                    loadingIv.setImageResource(R.drawable.umcsdk_load_dot_white)
                    val layoutParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                    loadingIv.layoutParams = layoutParams

                    // 加载转场动画
                    val loadingAnim = AnimationUtils.loadAnimation(context, R.anim.umcsdk_anim_loading)

                    // 自定义授权界面提示框的信息
                    val pNo = TextView(context)
                    pNo.text = "本机号码"
                    pNo.textSize = 12f //字体大小sp
                    pNo.setTextColor(Color.parseColor("#FF999999"))
                    val pNoParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Custom views are placed by top margins: the label at 230 dp, "+86" at 255,
                    // the divider at 291.5, the notice at 305 and the SMS link at 480. All are 35
                    // dp from the left except the horizontally centred link.
                    pNoParams.setMargins(dp2px(context, 35f), dp2px(context, 230f), 0, 0)
                    pNo.layoutParams = pNoParams

                    val operatorView = TextView(context)
                    operatorView.text = "+86"
                    operatorView.textSize = 21f //字体大小sp
                    operatorView.setTypeface(Typeface.DEFAULT,Typeface.BOLD)
                    operatorView.setTextColor(Color.parseColor("#FF000000"))
                    val operatorViewParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    operatorViewParams.setMargins(dp2px(context, 35f), dp2px(context, 255f), 0, 0)
                    operatorView.layoutParams = operatorViewParams

                    val lineView = View(context)
                    lineView.setBackgroundColor(Color.parseColor("#FFD9D9D9"))
                    val lineViewParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dp2px(context, 1f)
                    )
                    // The divider spans the parent width minus 35 dp on each side and is 1 dp tall
                    // after dp2px.
                    lineViewParams.setMargins(dp2px(context, 35f), dp2px(context, 291.5f), dp2px(context, 35f), 0)
                    lineView.layoutParams = lineViewParams

                    //使用短信验证码登录
                    val smsLogin = TextView(context)
                    smsLogin.text = "使用验证码登录"
                    smsLogin.setTextColor(Color.parseColor("#FF000000"))
                    val smsLoginParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    smsLoginParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    smsLoginParams.setMargins(0, dp2px(context, 480f), 0, 0)
                    smsLogin.layoutParams = smsLoginParams

                    val noRegisterTips = TextView(context)
                    noRegisterTips.text = "未注册的手机号通过验证后将自动注册"
                    noRegisterTips.textSize = 12f //字体大小sp
                    noRegisterTips.setTextColor(Color.parseColor("#FF999999"))
                    val noRegisterTipsParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    noRegisterTipsParams.setMargins(dp2px(context, 35f), dp2px(context, 305f), dp2px(context, 35f), 0)
                    noRegisterTips.layoutParams = noRegisterTipsParams

                    // Privacy names and links come from the userUrl and privacyUrl arguments. The
                    // checkbox starts unchecked, with the confirmation dialog and toast enabled.
                    // Only smsLogin gets a click handler; the other four custom views are added
                    // with false and null.
                    builder.setAuthBGImgPath("main_bg") //设置背景图片
                        .setNavText("") //标题内容
                        .setNavReturnImgPath("icon_nav_back") //返回按钮图标
                        .setNavTransparent(true) //标题栏透明
                        .setLogoWidth(117) //logo宽度dp
                        .setLogoHeight(95) //logo高度dp
                        .setLogoHidden(false) //logo是否隐藏
                        .setLogoImgPath(logo) //设置logo图片
                        .setLogoOffsetY(51) //logo纵向偏移dp
                        .setNumberColor(Color.parseColor("#FF000000")) //号码栏字体颜色
                        .setNumberSize(18) //号码栏字体大小sp
                        .setNumFieldOffsetX(77) //号码栏横向偏移dp
                        .setNumFieldOffsetY(dp2px(context, 85.25f)) //号码栏纵向偏移
                        .setNumberTextBold(true) //设置号码栏的文字为粗体
                        .setSloganTextColor(Color.parseColor("#999999")) //slogan字体颜色
                        .setSloganOffsetY(550) //slogan纵向偏移dp
                        .setSloganHidden(true) //隐藏slogan
                        .setLogBtnText("本机号码一键登录") //登录按钮文字
                        .setLogBtnTextColor(Color.parseColor("#ffffff")) //登录按钮文字颜色
                        .setLogBtnImgPath("icon_onekey_login_bg") //登录按钮图片
                        .setLogBtnOffsetY(dp2px(context, 140f)) //登录按钮纵向偏移
                        .setLogBtnHeight(42) //登录按钮高度dp
                        .setUncheckedImgPath("login_check_n") //勾选框未选中状态下图片
                        .setCheckedImgPath("icon_check_y") //勾选框选中状态下图片
                        .setAppPrivacyColor(Color.parseColor("#999999"), Color.parseColor("#FF000000")) //协议文字颜色
                        .setPrivacyState(false) //隐私栏的选择框默认不勾选
                        .enablePrivacyCheckDialog(true) //开启隐私二次确认弹窗
                        .enableHintToast(true, Toast.makeText(context, "请阅读并同意协议", Toast.LENGTH_SHORT)) //toast提示
                        .setPrivacyTopOffsetY(dp2px(context, 120f)) //隐私栏纵向偏移
                        .setPrivacyOffsetX(35) //隐私栏横向偏移dp
                        .setPrivacyCheckboxSize(12) //checkbox宽高dp
                        .setPrivacyText("请阅读并同意 ", "") //协议栏前后文字
                        .setPrivacyTextSize(12) //隐私条款文字大小
                        .setPrivacyTextCenterGravity(true) //隐私条款文字居中
                        .setPrivacyWithBookTitleMark(true) //协议名添加书名号《》
                        .setPrivacyNameAndUrlBeanList( //协议名称、链接和分隔符
                            mutableListOf(
                                PrivacyBean("《用户服务协议》", userUrl, "和"),
                                PrivacyBean("《隐私协议》", privacyUrl, "、")
                            ),
                        )
                        .setLoadingView(loadingIv, loadingAnim) //设置自定义loading view
                        .addCustomView(smsLogin, true) { _, _ ->
                            isToSms = true
                            // isToSms is set before the page is closed, so it holds true when the
                            // result is read, unless a later auth page event other than 1 clears
                            // it.
                            JVerificationInterface.dismissLoginAuthActivity()
                        } //点击后关闭授权页，转短信验证码登录
                        .addCustomView(pNo, false, null)
                        .addCustomView(operatorView, false, null)
                        .addCustomView(lineView, false, null)
                        .addCustomView(noRegisterTips, false, null)
                    // The config is applied before loginAuth is called below, so the page opens
                    // with these views and settings.
                    JVerificationInterface.setCustomUIWithConfig(builder.build())

                    val settings = LoginSettings()
                    // SDK timeout in milliseconds, per the trailing note.
                    settings.timeout = 3000 //sdk超时时间，单位毫秒
                    settings.authPageEventListener = object : AuthPageEventListener() {
                        override fun onEvent(code: Int, err: String?) {
                            Log.e("verifyStart",code.toString())
                            // Example: event 1 leaves isToSms unchanged; event 2 clears it and
                            // also dismisses the loading dialog.
                            if (code != 1){
                                isToSms = false
                            }
                            if (code == 2){
                                dialog.dismiss()
                            }
                        }
                    } //授权页事件监听
                    // Stores the code, content and operator name, then resumes. These locals are
                    // read only after withContext returns.
                    JVerificationInterface.loginAuth(context,settings) { code, content, operatorname ->
                        loginCode = code
                        loginContent = content
                        operator = operatorname
                        continuation.resume(null)
                    }
                }
            }

            Log.e("verifyStart",isToSms.toString())
            // Dismisses the dialog only if an event with code 2 has not already done so.
            if (dialog.isShowing){
                dialog.dismiss()
            }
            // Code 6000 returns success carrying content and operator; any other code returns
            // failure with operator null.
            return if (loginCode == 6000) {
                VerifyEntity(true,loginContent,operator,isToSms)
            }else{
                // When the flow ends with isToSms true, preLogin runs again with 5000 and its
                // result is ignored.
                if (isToSms){
                    JVerificationInterface.preLogin(context,5000) { _, _ ->

                    }
                }
                VerifyEntity(false,loginContent,null, isToSms)
            }
        }

        /**
         * Each getter reads manifest meta-data through weakApp and returns null when no context is
         * held. The as? String cast always succeeds for a non-null value, because getMetaValue
         * returns a String or null.
         */
        private fun getHuaweiAppId(): String? {
            return weakApp?.get()?.getMetaValue("com.huawei.hms.client.appid")?.let { it as? String}
        }

        private fun getOppoKey(): String? {
            return weakApp?.get()?.getMetaValue("factory_push_oppo_app_key")?.let { it as? String}
        }

        private fun getOppoSecret(): String? {
            return weakApp?.get()?.getMetaValue("factory_push_oppo_app_secret")?.let { it as? String}
        }

        private fun getVivoKey(): String? {
            return weakApp?.get()?.getMetaValue("com.vivo.push.api_key")?.let { it as? String}
        }

        private fun getVivoId(): String? {
            return weakApp?.get()?.getMetaValue("com.vivo.push.app_id")?.let { it as? String}
        }

        private fun getXiaomiId(): String? {
            return weakApp?.get()?.getMetaValue("factory_push_xiaomi_app_id")?.let { it as? String}
        }

        private fun getXiaomiKey(): String? {
            return weakApp?.get()?.getMetaValue("factory_push_xiaomi_app_key")?.let { it as? String}
        }



        /**
         * Reads the app's manifest meta-data value for key. Any exception, including one from a
         * missing metaData bundle, is printed and yields null.
         */
        private fun Context.getMetaValue(key:String): Any? {
            val metaValue = try {
                packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.get(key)
            }catch (e: Exception){
                e.printStackTrace()
                null
            }
            // 取"="后的部分，兼容"appid=xxx"形式的配置
            val value = metaValue?.toString()?.split("=")?.lastOrNull()
            // Logs each key and its parsed value at error level on every getter call.
            Log.e(TAG,"$key=$value")
            // Example: meta-data "appid=10086" becomes "10086", a value without "=" such as
            // "10086" comes back unchanged, and a numeric meta-data entry is first turned into its
            // string form.
            return value
        }

        fun dp2px(context: Context?, dpValue: Float): Int {
            // Adds 0.5 before truncating to round to the nearest pixel. For example, at density
            // 2.75, 35 dp gives 96.25 + 0.5 = 96.75, returned as 96. A null context throws at the
            // !! operator.
            return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context!!.resources.displayMetrics) + 0.5f).toInt()
        }

        fun sp2px(context: Context?, spValue: Float): Int {
            // Same rounding as dp2px, but uses the scaled-pixel unit, so the result follows the
            // display metrics' scaled density.
            return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context!!.resources.displayMetrics) + 0.5f).toInt()
        }
    }
}
