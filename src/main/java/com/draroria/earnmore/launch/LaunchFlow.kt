/*
 * Launch-screen steps called from LaunchActivity: privacy consent, which hands off to startGetHost
 * on agreement; host and ad-config loading; an optional splash ad whose ecpm is saved; a device
 * check with a retry loop; the OAID lookup; a one-time ecpm report; and a WeChat login prompt.
 * Dialog steps suspend the coroutine until a button callback resumes it. The ecpm fields in Api.SP
 * link checkStoreOff, which writes them, to reportLaunchEcpm, which sends and clears them.
 */
package com.draroria.earnmore.launch

import android.app.AlertDialog
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.DeviceUtils
import com.draroria.earnmore.MyApp
import com.draroria.earnmore.dialog.LoginDialog
import com.draroria.earnmore.dialog.NormalContentDialog
import com.draroria.earnmore.entity.AdConfigEntity
import com.draroria.earnmore.entity.DeviceCheckEntity
import com.draroria.earnmore.flutter.FlutterMainActivity
import com.draroria.earnmore.flutter.LoginWXComplete
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.MyUser
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import java.net.URI
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 用户协议与隐私政策弹窗。同意后记下两项同意并开始获取 host，不同意则退出
 */
suspend fun initAfterAccept(channel: String, activity: LaunchActivity) {
    // The dialog is not cancelable, so only the two buttons can resume the coroutine.
    val accept = suspendCoroutine<Boolean> { cont ->
        val text = SpannableStringBuilder("欢迎使用！请您仔细阅读")
        agreementLink(text, "《用户服务协议》", false)
        text.append("和")
        agreementLink(text, "《隐私政策》", true)
        text.append("，同意后开始使用我们的服务。")
        val dialog = AlertDialog.Builder(activity)
            .setTitle("用户协议与隐私政策")
            .setMessage(text)
            .setCancelable(false)
            .setPositiveButton("同意") { _, _ -> cont.resume(true) }
            .setNegativeButton("不同意并退出") { _, _ -> cont.resume(false) }
            .show()
        // The message view exists only after show, and without LinkMovementMethod the agreement
        // spans would not react to taps.
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
    }
    // The choice is reported before branching, so a refusal is logged even though the activity
    // then finishes.
    InitUtils.sendEvent(if (accept) "privacy_agree" else "privacy_refuse", mapOf("channel" to channel))
    if (!accept) {
        activity.finish()
        return
    }
    Api.SP.userAccept = true
    Api.SP.secAccept = true
    activity.startGetHost()
}

//协议名可点，打开对应协议页
private fun agreementLink(text: SpannableStringBuilder, name: String, isPrivacy: Boolean) {
    // start is taken before appending, so the span covers exactly the name. The opening text is 11
    // characters and 《用户服务协议》 is 8, so the first link spans 11 to 19.
    val start = text.length
    text.append(name)
    text.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) = FlutterMainActivity.startWebAgreement(widget.context, isPrivacy)
    }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/**
 * 获取后台 host：向 ossHost 查询，data 为 host；设置了自定义 host（Api.SP.customHost）时向它的同一路径查询
 */
fun loadHost(): BaseEntity<String> = ApiNet.getLaunch(
    Api.SP.customHost.takeIf { it.isNotEmpty() }?.let { it.trimEnd('/') + URI(Api.App.ossHost).path } ?: Api.App.ossHost
)

//重试时再查一次
fun loadRetryHost(): BaseEntity<String> = loadHost()

/**
 * 网络错误弹窗的回调：重试则重新获取 host，取消则退出
 */
fun retryCallback(dialog: NormalContentDialog, activity: LaunchActivity): (Boolean) -> Unit = { retry ->
    if (retry) activity.launch { activity.retryHost() } else activity.finish()
}

//获取广告配置：各场景的广告位 id
fun loadAdConfig() {
    val response = ApiNet.post<AdConfigEntity>(Api.App.getAdvertisingConfig)
    // Only a code 0 response with data replaces MyUser.adConfig. On failure the previous config,
    // possibly null, stays, and MyAdScene later looks up placement ids in it.
    if (response.code == 0) response.data?.let { MyUser.adConfig = it }
}

//等广告配置、开关和穿山甲初始化都结束
suspend fun waitForAds(configJob: Job, adInitJob: Job, switchJob: Job) = joinAll(configJob, adInitJob, switchJob)

/**
 * 商店模式关闭时（正式内容）：开屏开关打开则播放开屏广告，记下 ecpm 供新设备上报
 */
suspend fun checkStoreOff(activity: LaunchActivity) {
    if (!Api.SP.firstSplashSwitch || activity.isFinishing) return
    val adInfo = withContext(Dispatchers.Main) {
        suspendCoroutine<TDADUtils.AdInfoM> { cont -> TDADUtils.openHotIntersAd(null) { cont.resume(it) } }
    }
    // If no ad was shown, info is null and the stored ecpm values are left as they were.
    adInfo.info?.let {
        Api.SP.launchEcpm = it.ecpm
        Api.SP.launchEcpmId = it.showId
    }
}

//热云设备 id：热云 SDK 不可用，用本机唯一 id（utilcode 生成并保存）代替
fun rohonCloud(activity: LaunchActivity): String? = DeviceUtils.getUniqueDeviceId()

//设备检测（isNewDevice 接口）
fun checkResult(): BaseEntity<DeviceCheckEntity> = ApiNet.post(Api.App.isNewDevice)

/**
 * 设备不可用：提示后可重新检测，检测通过返回 true，选择退出返回 false
 */
suspend fun againCheck(activity: LaunchActivity, msg: String): Boolean {
    var content = msg
    // Each pass shows the latest message and re-checks on IO. A null isValidDevice counts as
    // invalid, and an empty server message falls back to the original msg.
    while (true) {
        val retry = suspendCoroutine<Boolean> { cont ->
            NormalContentDialog(activity, "提醒", content).apply { resultCallback = { cont.resume(it) } }.show()
        }
        if (!retry) return false
        val entity = withContext(Dispatchers.IO) { checkResult() }
        if (entity.data?.isValidDevice == true) return true
        content = entity.msg.ifEmpty { msg }
    }
}

/**
 * 获取 OAID：没有移动安全联盟 SDK，只取系统直接提供 OAID 的机型（小米 IdProvider），取不到时请求头中为空
 */
fun loadOaid() {
    // A stored OAID skips the lookup. Because failures store an empty string, a later call tries
    // again.
    if (Api.SP.oaId.isNotEmpty()) return
    // Any reflection failure, including a missing class or a non-String result, ends as an empty
    // string.
    Api.SP.oaId = runCatching {
        val provider = Class.forName("com.android.id.impl.IdProviderImpl")
        provider.getMethod("getOAID", Context::class.java).invoke(provider.newInstance(), MyApp.instance) as? String
    }.getOrNull().orEmpty()
}

//新设备上报开屏广告 ecpm，成功后清除，只报一次
suspend fun reportLaunchEcpm() {
    val response = withContext(Dispatchers.IO) {
        ApiNet.post<Any>(Api.App.setUserEcpm, mapOf("adId" to Api.SP.launchEcpmId, "adrecourcePrice" to Api.SP.launchEcpm))
    }
    // The values are cleared only on code 0, so a failed report keeps them for another attempt.
    if (response.code == 0) {
        Api.SP.launchEcpm = 0.0
        Api.SP.launchEcpmId = ""
    }
}

//绑定过微信但已退出登录的老用户：先微信登录，登录结果记下后再进主页
suspend fun jumpToLogin(activity: LaunchActivity) = suspendCoroutine<Boolean> { cont ->
    LoginDialog(activity).apply { resultCallback = LoginWXComplete { cont.resume(it) } }.show()
}
