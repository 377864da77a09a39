/*
 * Connects a Flutter engine to native Android code. A method channel sends each named call from
 * Dart to a private handler, and an event channel pushes values back to Dart. Handlers read or
 * toggle flags in Api.SP, open dialogs and activities, post EventBus events, or launch coroutines
 * on the main scope that answer through MethodChannel.Result. configureFlutterEngine has to run
 * before anything touches methodChannel, because that field is lateinit. Values reach Dart over
 * the event channel only between onListen and onCancel.
 */
package com.draroria.earnmore.flutter

import android.app.AlertDialog
import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.draroria.earnmore.MainActivity
import com.draroria.earnmore.R
import com.draroria.earnmore.activity.SignActivity
import com.draroria.earnmore.dialog.CouponsDialog
import com.draroria.earnmore.dialog.LoginDialog
import com.draroria.earnmore.entity.EventEntity
import com.draroria.earnmore.entity.LotteryInfoEntity
import com.draroria.earnmore.entity.LotteryResultM
import com.draroria.earnmore.nativeWeb.WebViewActivity
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.BusHelper
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.MyUser
import com.draroria.earnmore.utils.getChannel
import com.draroria.earnmore.utils.getPrivacyLink
import com.draroria.earnmore.utils.getResId
import com.draroria.earnmore.utils.getUserLink
import com.draroria.earnmore.utils.opt
import com.draroria.earnmore.utils.hasAlert
import com.draroria.earnmore.utils.showToast
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.savemoney.entity.SMWithdrawInfoEntity
import com.brararel.savemoney.utils.smShowToast
import io.flutter.Log
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Because the class delegates to MainScope, every launch here starts on the main dispatcher, so
 * blocking work is moved off it with withContext(Dispatchers.IO).
 */
class FlutterHandler(val activity: FlutterActivity) : EventChannel.StreamHandler,
    CoroutineScope by MainScope() {
    internal var adScene: String? = null
    /**
     * Set only in configureFlutterEngine; reading it earlier, for example through pageRelaunch,
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var methodChannel: MethodChannel
    private var eventChannel: EventChannel? = null
    /**
     * Null while Dart has no listener; the safe-call in timeCount then drops the value instead of
     * queueing it.
     */
    private var eventSink: EventChannel.EventSink? = null
    /**
     * Cached lottery progress. lotteryCodeOnFlutterAlert fills it, and for alert type 0 reuses it
     * instead of fetching again.
     */
    internal var info: LotteryInfoEntity? = null

    /**
     * Raised by the payHasLaunch channel call and cleared by pageRelaunch, so a relaunch is
     * signalled at most once per raise.
     */
    private var payHasLaunch = false

    internal fun finish() {
        activity.finish()
    }

    /**
     * Both channels use the engine's binary messenger, and the channel names must match the ones
     * the Dart side opens.
     */
    fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        eventChannel = EventChannel(flutterEngine.dartExecutor.binaryMessenger, "f_earn_more_event_channel")
        eventChannel?.setStreamHandler(this)
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "f_earn_more_method_channel")
        // Each branch has to answer result exactly once. Many of them answer later, from a
        // coroutine or a dialog callback, and Dart waits until then. Names not listed get
        // notImplemented, which Dart sees as a MissingPluginException.
        methodChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "CHANNEL" -> result.success(getChannel())
                "logout" -> logout(result)
                "appInfo" -> result.success(appInfo())
                "userInfo" -> result.success(userInfo())
                "finished" -> finished(result)
                "exit" -> exit(result)
                "showAD" -> showAD(result)
                "payHasLaunch" -> payHasLaunch(result)
                "getIsZdd6" -> getIsZdd6(result)
                "getIsYs" -> getIsYs(result)
                "getHeader" -> getHeader(result)
                "customId" -> customId(result)
                "getPrivacyLink" -> getPrivacyLink(result)
                "getUserLink" -> getUserLink(result)
                "showCouponsDialog6Time" -> showCouponsDialog6Time(result)
                "showCouponsDialog" -> showCouponsDialog(result)
                "onBackPress" -> onBackPress(result)
                "isDirectionalPush" -> isDirectionalPush(result)
                "switchDirectionalPush" -> switchDirectionalPush(result)
                "payFinished" -> payFinished(result)
                "gotoChargePage" -> gotoChargePage(call, result)
                "getVideoSwitch" -> getVideoSwitch(result)
                "isDebug" -> isDebug(result)
                "startInnerWeb" -> startInnerWeb(call, result)
                "isLogin" -> isLogin(result)
                "startOuterWeb" -> startOuterWeb(call, result)
                "cancellation" -> cancellation(result)
                "alibcIsBind" -> alibcIsBind(result)
                "alibcOpenUrl" -> alibcOpenUrl(call, result)
                "handlerCashback" -> handlerCashback(call, result)
                "getUserInfoZS" -> getUserInfoZS(result)
                "handlerCashbackCheck" -> handlerCashbackCheck(call, result)
                "toLogin" -> toLogin(result)
                "alibcAuthByKey" -> alibcAuthByKey(call, result)
                "requestStorePermission" -> requestStorePermission(result)
                "isPhoneBind" -> isPhoneBind(result)
                "logoutZS" -> logoutZS(result)
                "aliAuth" -> aliAuth(call, result)
                "gotoWithdraw" -> gotoWithdraw(result)
                "printAndroid" -> printAndroid(call, result)
                "mobileBind" -> mobileBind(result)
                "mobileUnbind" -> mobileUnbind(result)
                "request" -> request(call, result)
                "startSign" -> startSign(result)
                "getH5PayReferer" -> getH5PayReferer(result)
                "showSceneAD" -> showSceneAD(call, result)
                "showNewLotteryAd" -> showNewLotteryAd(call, result)
                "withdrawAction" -> withdrawAction(call, result)
                "sendUMContact" -> sendUMContact(call, result)
                "sendEventH5" -> sendEventH5(call, result)
                "alibcAuth" -> alibcAuth(result)
                "alibcCheckLogin" -> alibcCheckLogin(result)
                else -> result.notImplemented()
            }
        }
    }

    /**
     * Tells Dart to relaunch only when a pay page was reported since the last call. Resetting the
     * flag stops later calls from sending app_relaunch again.
     */
    fun pageRelaunch() {
        if (payHasLaunch) {
            methodChannel.invokeMethod("app_relaunch", null)
            payHasLaunch = false
        }
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    /**
     * Clears the login flag, opens MainActivity and closes the activity stack, then answers true.
     */
    private fun logout(result: MethodChannel.Result) {
        Api.SP.login = false
        ActivityUtils.startActivity(MainActivity::class.java)
        ActivityUtils.finishAllActivities()
        result.success(true)
    }

    /**
     * Returns a JSON string rather than a map, so Dart has to decode it.
     */
    private fun appInfo(): String {
        return GsonUtils.toJson(mapOf("deviceId" to Api.SP.deviceId))
    }

    private fun getUserInfoZS(result: MethodChannel.Result) {
        result.success(GsonUtils.toJson(mapOf(
            "phone" to Api.SP.phone,
            "registerTime" to Api.SP.registerTime,
            "deviceId" to Api.SP.deviceId
        )))
    }

    /**
     * logoutZSFlow receives result and is responsible for answering Dart.
     */
    private fun logoutZS(result: MethodChannel.Result) {
        launch {
            logoutZSFlow(result)
        }
    }

    private fun userInfo(): String {
        return GsonUtils.toJson(mapOf(
            "nickname" to Api.SP.nickname,
            "headImage" to Api.SP.headImg
        ))
    }

    /**
     * Closes only the hosting Flutter activity, unlike exit, which closes every activity.
     */
    private fun finished(result: MethodChannel.Result) {
        finish()
        result.success(true)
    }

    private fun exit(result: MethodChannel.Result) {
        ActivityUtils.finishAllActivities()
        result.success(true)
    }

    private fun showAD(result: MethodChannel.Result) {
        showAd { result.success(it) }
    }

    private fun showSceneAD(call: MethodCall, result: MethodChannel.Result) {
        val scene: String? = call.argument("scene")
        showSceneAd(scene) { result.success(it) }
    }

    /**
     * Resolves the Dart scene id by comparing it with each configured id in turn, and the first
     * match wins. If sceneId equals adScenes.ranking, for example, the scene is MyAdScene.Ranking.
     * A null id, a missing ad config or an id that matches nothing leaves scene null.
     */
    private fun showSceneAd(sceneId: String?, adCallback: (Map<String, String>) -> Unit) {
        launch {
            val scene = sceneId?.let { id ->
                MyUser.adConfig?.scene?.let { adScenes ->
                    when (id) {
                        adScenes.main -> MyAdScene.MoneyMain
                        adScenes.login -> MyAdScene.LoginMain
                        adScenes.ranking -> MyAdScene.Ranking
                        adScenes.sgin -> MyAdScene.Sgin
                        adScenes.challenge1 -> MyAdScene.Challenge1
                        adScenes.challenge2 -> MyAdScene.Challenge2
                        else -> null
                    }
                }
            }
            // A null scene fails this type check, so unmatched ids fall through to
            // MyAdScene.Custom built from the raw id. In both branches the data is read on the IO
            // dispatcher.
            val result = if (scene is TDADUtils.SceneID) {
                withContext(Dispatchers.IO) {
                    scene.data
                }
            } else {
                withContext(Dispatchers.IO) {
                    MyAdScene.Custom(sceneId ?: "").data
                }
            }
            // When the ad data is null, Dart gets a map with type "0" instead.
            adCallback(
                result ?: mapOf("type" to "0")
            )
        }
    }

    private fun showAd(complete: (Map<String, String>) -> Unit) {
        launch {
            showAdFlow(complete)
        }
    }

    /**
     * Answers first and then raises the flag that pageRelaunch later consumes.
     */
    private fun payHasLaunch(result: MethodChannel.Result) {
        result.success(true)
        payHasLaunch = true
    }

    private fun getIsZdd6(result: MethodChannel.Result) {
        // Both operands are string literals, so this always answers false; getIsYs below works the
        // same way.
        result.success("zdd8" == "zdd6")
    }

    private fun getIsYs(result: MethodChannel.Result) {
        result.success("zdd8" == "ys")
    }

    private fun getHeader(result: MethodChannel.Result) {
        result.success(
            GsonUtils.toJson(ApiNet.instance.headersCallback?.invoke())
        )
    }

    private fun customId(result: MethodChannel.Result) {
        result.success("YOUR_CUSTOM_ID")
    }

    private fun getPrivacyLink(result: MethodChannel.Result) {
        result.success(getPrivacyLink("ys"))
    }

    private fun getUserLink(result: MethodChannel.Result) {
        result.success(getUserLink("ys"))
    }

    /**
     * Dart is answered only when CouponsDialog invokes its callback, with whatever value the
     * dialog passes.
     */
    private fun showCouponsDialog6Time(result: MethodChannel.Result) {
        CouponsDialog(activity, "H5Last").apply {
            callback = { result.success(it) }
        }.show()
    }

    private fun showCouponsDialog(result: MethodChannel.Result) {
        CouponsDialog(activity).apply {
            callback = { result.success(it) }
        }.show()
    }

    /**
     * A missing event name skips the send, but Dart is still answered true.
     */
    private fun sendUMContact(call: MethodCall, result: MethodChannel.Result) {
        val event: String? = call.argument("event")
        val data: Map<String, Any?>? = call.argument("data")
        event?.apply {
            InitUtils.sendEvent(this, data)
        }
        result.success(true)
    }

    private fun onBackPress(result: MethodChannel.Result) {
        onBackPress()
        result.success(true)
    }

    /**
     * The flow receives this handler, so it can reach the activity and the other internal members.
     */
    private fun onBackPress() {
        launch {
            onBackPressFlow(this@FlutterHandler)
        }
    }

    private fun isDirectionalPush(result: MethodChannel.Result) {
        result.success(Api.SP.isDirectionalPush)
    }

    /**
     * Flips the stored flag on each call and answers true, not the new value.
     */
    private fun switchDirectionalPush(result: MethodChannel.Result) {
        Api.SP.isDirectionalPush = !Api.SP.isDirectionalPush
        result.success(true)
    }

    /**
     * The PAY_RESULT event is posted after the activity is told to finish and Dart is answered,
     * for any subscriber elsewhere.
     */
    private fun payFinished(result: MethodChannel.Result) {
        finish()
        result.success(true)
        EventBus.getDefault().post(EventEntity("PAY_RESULT"))
    }

    /**
     * The id and rechargeType are posted as a two-element list, and either element can be null
     * when Dart omits it.
     */
    private fun gotoChargePage(call: MethodCall, result: MethodChannel.Result) {
        finish()
        result.success(true)
        val id = call.argument<String>("id")
        val rechargeType = call.argument<String>("rechargeType")
        EventBus.getDefault().post(EventEntity("COUPON_SELECT", arrayListOf(id, rechargeType)))
    }

    private fun getVideoSwitch(result: MethodChannel.Result) {
        result.success(Api.SP.videoSwitch.opt(1, 0))
    }

    private fun isDebug(result: MethodChannel.Result) {
        result.success(false.opt(0, 1))
    }

    /**
     * A missing webMap or key is passed on as an empty string rather than null.
     */
    private fun startInnerWeb(call: MethodCall, result: MethodChannel.Result) {
        Log.e("tester", "startInnerWeb")
        val webMap: Map<String, String?>? = call.argument("webMap")
        val url: String? = webMap?.get("url")
        val title: String? = webMap?.get("title")
        val referer: String? = webMap?.get("referer")
        WebViewActivity.startActivity(activity, title ?: "", referer ?: "", url ?: "")
        result.success(true)
    }

    private fun isLogin(result: MethodChannel.Result) {
        result.success(Api.SP.login.opt(1, 0))
    }

    /**
     * result is answered only after startOuterWebFlow returns, because that call runs in sequence
     * inside the coroutine.
     */
    private fun startOuterWeb(call: MethodCall, result: MethodChannel.Result) {
        launch {
            startOuterWebFlow(call)
            result.success(true)
        }
    }

    private fun isPhoneBind(result: MethodChannel.Result) {
        result.success(Api.SP.isPhoneBind)
    }

    /**
     * Unlike logout, this clears three flags and closes every activity without starting
     * MainActivity again.
     */
    private fun cancellation(result: MethodChannel.Result) {
        Api.SP.login = false
        Api.SP.isBind = false
        Api.SP.isPhoneBind = false
        ActivityUtils.finishAllActivities()
        result.success(true)
    }

    private fun alibcIsBind(result: MethodChannel.Result) {
        result.success(Api.SP.alibcIsBind)
    }

    /**
     * A result code of 0 answers "yes" and posts rebate_cash_success. A null result or any other
     * code answers "no".
     */
    private fun handlerCashback(call: MethodCall, result: MethodChannel.Result) {
        val id = call.argument<String>("id")
        val money = call.argument<String>("money")
        launch {
            result.success(
                withContext(Dispatchers.IO) {
                    val resultMap = MyUser.withdraw(money = money, id = id)
                    when (resultMap?.code) {
                        0 -> {
                            EventBus.getDefault().post(EventEntity("rebate_cash_success"))
                            "yes"
                        }
                        else -> "no"
                    }
                }
            )
        }
    }

    /**
     * The answer is whatever handlerCashbackCheckFlow returns, computed on the IO dispatcher.
     */
    private fun handlerCashbackCheck(call: MethodCall, result: MethodChannel.Result) {
        launch {
            val money = call.argument<String>("money")
            val id = call.argument<String>("id")
            val type = call.argument<String>("type")
            result.success(withContext(Dispatchers.IO) {
                handlerCashbackCheckFlow(money, id, type)
            })
        }
    }

    /**
     * The Dart call stays pending until LoginDialog reports back through LoginWXComplete.
     */
    private fun toLogin(result: MethodChannel.Result) {
        LoginDialog(activity).apply {
            resultCallback = LoginWXComplete { result.success(it) }
        }.show()
    }

    private fun alibcAuthByKey(call: MethodCall, result: MethodChannel.Result) {
        val appName = call.argument<String>("appName")
        val appKey = call.argument<String>("appKey")
        // Splitting "@drawable/ic_logo_ys" on "/" gives "ic_logo_ys" as the last piece. split
        // always returns at least one element, so the empty fallback is never used.
        val icon = getResId("@drawable/ic_logo_ys".split("/").lastOrNull() ?: "", R.drawable::class.java)
        launch {
            alibcAuthFlow(result = result, icon = icon, appName = appName, appKey = appKey)
        }
    }

    /**
     * Answers 1 when every storage permission is granted. Otherwise it shows a toast and answers
     * 0.
     */
    private fun requestStorePermission(result: MethodChannel.Result) {
        PermissionUtils.permission("STORAGE")
            .callback { isAllGranted, _, _, _ ->
                if (isAllGranted) {
                    result.success(1)
                } else {
                    showToast("权限被拒绝，请手动开启权限后才能使用客服")
                    result.success(0)
                }
            }
            .request()

    }

    private fun alibcAuth(result: MethodChannel.Result) {
        launch {
            alibcAuthFlow(result)
        }
    }

    private fun alibcOpenUrl(call: MethodCall, result: MethodChannel.Result) {
        launch {
            alibcOpenUrlFlow(call, result)
        }
    }

    private fun alibcCheckLogin(result: MethodChannel.Result) {
        launch {
            alibcCheckLoginFlow(result)
        }
    }

    /**
     * Only a real Boolean true in data counts, because == true fails for a String "true" or a
     * missing key.
     */
    private fun aliAuth(call: MethodCall, result: MethodChannel.Result) {
        val aliPayInstalled =
            (call.argument<Map<String, Any?>>("data"))?.get("aliPayInstalled") == true
        LogUtils.dTag("tester", "aliAuth")
        if (!aliPayInstalled) {
            smShowToast("您未安装支付宝app")
        }
        // No Alipay auth runs here, so Dart is always answered false.
        result.success(false)
    }

    private fun getH5PayReferer(result: MethodChannel.Result) {
        result.success(Api.SP.h5PayReferer)
    }

    /**
     * The activity is finished and Dart is answered right away, without waiting for
     * gotoWithdrawFlow to finish.
     */
    private fun gotoWithdraw(result: MethodChannel.Result) {
        finish()
        launch {
            gotoWithdrawFlow()
        }
        result.success(true)
    }

    private fun printAndroid(call: MethodCall, result: MethodChannel.Result) {
        LogUtils.eTag("printAndroid", call.arguments)
        result.success(true)
    }

    private fun mobileBind(result: MethodChannel.Result) {
        launch {
            mobileBindFlow(result)
        }
    }

    /**
     * The positive button hands result and the dialog to mobileUnbindConfirmFlow to answer. The
     * neutral button answers false and closes the dialog.
     */
    private fun mobileUnbind(result: MethodChannel.Result) {
        AlertDialog.Builder(activity, 0)
            .setTitle("是否解绑手机号?")
            .setPositiveButton("是的") { dialog, _ ->
                launch {
                    mobileUnbindConfirmFlow(result, dialog)
                }
            }
            .setNeutralButton("取消") { dialog, _ ->
                result.success(false)
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * The arguments are read on the calling thread before the coroutine starts, and requestFlow
     * answers result.
     */
    private fun request(call: MethodCall, result: MethodChannel.Result) {
        val url: String? = call.argument("url")
        val data: Map<String, Any?>? = call.argument("data")
        val methodStr: String? = call.argument("method")
        launch {
            requestFlow(result, url, data, methodStr)
        }
    }

    private fun startSign(result: MethodChannel.Result) {
        activity.startActivity(Intent(activity, SignActivity::class.java))
        result.success(true)
    }

    private fun showNewLotteryAd(call: MethodCall, result: MethodChannel.Result) {
        launch {
            showNewLotteryAdFlow(call, result)
        }
    }

    /**
     * Each numeric field is turned into a String and then parsed, so an Int 5 from Dart becomes
     * 5.0 for amount. A missing map or key gives 0 or 0.0.
     */
    private fun withdrawAction(call: MethodCall, result: MethodChannel.Result) {
        val map: Map<String, Any?>? = call.argument("withdrawMap")
        val item = SMWithdrawInfoEntity.Item(
            map?.get("amount")?.toString()?.toDouble() ?: 0.0,
            map?.get("diamondLimit")?.toString()?.toDouble() ?: 0.0,
            map?.get("diamondWithdrawAmount")?.toString()?.toDouble() ?: 0.0,
            map?.get("goldCondition")?.toString()?.toDouble() ?: 0.0,
            map?.get("id")?.toString()?.toInt() ?: 0,
            true,
            map?.get("levelLimit")?.toString()?.toInt() ?: 0,
            map?.get("limitWithdrawTime")?.toString()?.toInt() ?: 0,
            map?.get("loginLimit")?.toString()?.toInt() ?: 0,
            null,
            map?.get("tomorrowWithdraw") as? Boolean
        )
        launch {
            // Always takes the plain withdraw path. Only when that flow calls complete does Dart
            // get true and COUPON_SELECT get posted with the id and "1"; a flow that stops before
            // (no login, a refused withdrawal) answers false once it ends.
            var done = false
            // join suspends until the withdraw job ends, so done shows whether complete ran before
            // the check below.
            gotoWithdraw(item, false) {
                done = true
                result.success(true)
                EventBus.getDefault().post(EventEntity("COUPON_SELECT", arrayListOf(map?.get("id")?.toString(), "1")))
            }.join()
            if (!done) result.success(false)
        }
    }

    private fun sendEventH5(call: MethodCall, result: MethodChannel.Result) {
        LogUtils.eTag("sendEventH5", call.arguments.toString())
        InitUtils.sendEvent(call.arguments.toString())
        result.success(true)
    }

    /**
     * Logs the click event, then chooses the charge path or the plain withdraw path. It returns
     * the launched Job so a caller can join it, as withdrawAction above does.
     */
    fun gotoWithdraw(selectedItem: SMWithdrawInfoEntity.Item?, isChargeWithdraw: Boolean, complete: (() -> Unit)?): Job {
        InitUtils.sendEvent("my_lijitixian_click")
        return if (isChargeWithdraw) withdrawChargeAction(item = selectedItem, complete = complete)
        else withdrawAction(selectedItem, complete)
    }

    private fun withdrawAction(item: SMWithdrawInfoEntity.Item?, complete: (() -> Unit)? = null) = launch {
        withdrawActionFlow(item, complete)
    }

    private fun withdrawChargeAction(item: SMWithdrawInfoEntity.Item?, complete: (() -> Unit)? = null) = launch {
        withdrawChargeActionFlow(item, complete)
    }

    /**
     * Runs withdrawSuccessNextFlow in a coroutine that is not awaited, so callers return at once.
     */
    internal fun withdrawSuccessNext(amount: Double?, successType: Int) {
        launch {
            withdrawSuccessNextFlow(amount, successType)
        }
    }

    /**
     * Calls complete(true) at once when the user is both bound and logged in. Otherwise it opens
     * LoginDialog, which reports through LoginWXComplete.
     */
    internal fun loginWX(complete: ((Boolean) -> Unit)?) {
        if (Api.SP.isBind && Api.SP.login) {
            complete?.invoke(true)
            return
        }
        LoginDialog(activity).apply {
            resultCallback = LoginWXComplete(complete)
        }.show()
    }

    /**
     * Reads the NewLottery ad data on the IO dispatcher; sku is not used.
     */
    internal suspend fun showNewLotteryAd(sku: String?): TDADUtils.AdInfoM? {
        return withContext(Dispatchers.IO) {
            MyAdScene.NewLottery().data
        }
    }

    /**
     * Starts from a result with a null scene and type 0, which is also what every early return
     * gives back. A failed fetch, or a non-zero code, returns that result unchanged and leaves
     * info as it was.
     */
    internal suspend fun lotteryCodeOnFlutterAlert(alertType: Int): LotteryResultM {
        val result = LotteryResultM(null, 0)
        // Lottery info is (re)loaded when it is missing for type 0 or always for type 1
        if ((alertType == 0 && info == null) || alertType == 1) {
            val entity = withContext(Dispatchers.IO) {
                MyUser.lotteryCodeInfo()
            }
            val data = entity.data
            if (entity.code != 0 || data == null) return result
            BusHelper.lotteryProgress = data
            info = data
        }
        // Without cached info the defaults give 3 for the progress maximum, 6 for the daily reward
        // count and 0 for the daily lottery count.
        val progressMax = info?.progressMax ?: 3
        val todayRewardNum = info?.todayRewardNum ?: 6
        val dailyLotteryNum = info?.lotteryNum ?: 0
        var processBar = 0
        info?.progressBar?.let { processBar = it }
        // For type 0 with a full progress bar and the daily count reached, no dialog is shown.
        // With the defaults, a bar of 3 and a count of 6 returns here.
        if (alertType == 0 && processBar >= progressMax && dailyLotteryNum >= todayRewardNum) return result
        // A non-zero alert type shows the result dialog with the progress numbers, and type 0
        // shows the plain alert. Both run on the main dispatcher.
        val lotteryInt = if (alertType != 0) {
            withContext(Dispatchers.Main) {
                lotteryCodeResultMain(progressBar = processBar, progressMax = progressMax, dailyLotteryNum = dailyLotteryNum, todayRewardNum = todayRewardNum, handler = this@FlutterHandler)
            }
        } else withContext(Dispatchers.Main) {
            lotteryCodeResultAlert(handler = this@FlutterHandler)
        }
        // Uses the values captured before the dialog. Only a non-zero type can reach this with
        // both limits met, because type 0 already returned; it sets hasAlert and drops the
        // dialog's answer.
        if (processBar >= progressMax && dailyLotteryNum >= todayRewardNum) {
            hasAlert = true
            return result
        } else {
            // Example: alertType 1, bar 3 of 3 and 2 of 6 lotteries gives the jackpot scene. A bar
            // of 1 gives soonjackpot instead.
            if (processBar >= progressMax) {
                result.scene = MyUser.adConfig?.scene?.jackpot
            } else {
                result.scene = MyUser.adConfig?.scene?.soonjackpot
            }
        }
        result.type = lotteryInt
        // For type 0 the stay scene replaces whichever scene was chosen above.
        if (alertType == 0) {
            result.scene = MyUser.adConfig?.scene?.stay
        }
        return result
    }


    /**
     * Launches gotoWithdrawRewardFlow without waiting for it.
     */
    fun gotoWithdrawReward() {
        launch {
            gotoWithdrawRewardFlow()
        }
    }


    /**
     * Receives EventEntity posts on the main thread while this object is registered with EventBus.
     * SM_TIME_DOWN pushes the stored time to Dart through the sink, SM_CUSTOM_SERVICE_CLOSE
     * finishes the activity, and every other event name, including those this class posts, is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun timeCount(event: EventEntity) {
        when (event.event) {
            "SM_TIME_DOWN" -> {
                eventSink?.success(Api.SP.smTime)
            }

            "SM_CUSTOM_SERVICE_CLOSE" -> finish()
        }
    }


}
