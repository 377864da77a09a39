/*
 * Exercises the native handler behind the Flutter method channel by sending MethodCall messages
 * through a Flutter activity's binary messenger, as Dart does, and asserting the replies, the
 * started intents, the dialogs and the EventBus posts. Before each test, setUp starts a new
 * Backend and makes its URL the API host. It also sends a fixed deviceId header and registers a
 * recorder that keeps every posted EventEntity as a string in posted. Calls that need a user step
 * are sent without waiting. The test then clicks through the dialog or builds the next activity,
 * and only after that awaits the reply, because the reply follows that step.
 */
package com.draroria.earnmore.flutter

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.anythink.core.api.ATSDK
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.draroria.AppService
import com.draroria.arouterService.CommonService
import com.draroria.arouterService.EquityService
import com.draroria.arouterService.MobileChargeService
import com.draroria.earnmore.MainActivity
import com.draroria.earnmore.R
import com.draroria.earnmore.activity.SignActivity
import com.draroria.earnmore.entity.AdConfigEntity
import com.draroria.earnmore.entity.EventEntity
import com.draroria.earnmore.idleUntil
import com.draroria.earnmore.nativeWeb.WebViewActivity
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.MyUser
import com.draroria.earnmore.utils.getPrivacyLink
import com.draroria.savemoney.SaveMoneyMobileLoginActivity
import com.draroria.savemoney.SaveMoneyMobileVerifyActivity
import com.draroria.savemoney.requestVerificationCode
import com.brararel.savemoney.customUI.VerificationCodeInput
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import java.net.URLDecoder
import kotlinx.coroutines.launch
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Plays the Dart side of the method channel against the pages that host Flutter. */
@RunWith(RobolectricTestRunner::class)
class FlutterHandlerTest {
    /**
     * Name of the method channel that every call below is sent on.
     */
    private val channel = "f_earn_more_method_channel"
    /**
     * Device id sent in the request headers; it is also the key of the backend user record that
     * user() reads.
     */
    private val device = "flutter-test"
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend
    private val posted = mutableListOf<String>()
    /**
     * Keeps each EventEntity as its event name, plus a space and the value when the value is not
     * null. For example, EventEntity("SM_TIME_DOWN", 41) is kept as "SM_TIME_DOWN 41", and an
     * event with a null value is kept as the bare name.
     */
    private val recorder = object {
        @Subscribe
        fun on(e: EventEntity) {
            posted += e.event + (e.value?.let { " $it" } ?: "")
        }
    }

    @Before
    fun setUp() {
        //utilcode 在真机上由 ContentProvider 初始化，Robolectric 不创建 provider
        Utils.init(app)
        backend = Backend().start()
        // Every request made by the code under test goes to this backend, so later server-side
        // checks read its users map.
        Api.App.host = backend.baseUrl
        ApiNet.instance.headersCallback = { mapOf("deviceId" to device) }
        Api.SP.cardEstimateSwitch = false
        // Registered before any page opens, so events posted while a page is set up are recorded
        // too. tearDown unregisters it so the recorder does not keep collecting into other tests.
        EventBus.getDefault().register(recorder)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(recorder)
        backend.stop()
    }

    /**
     * Moves the looper clock forward by ms and runs everything due by then, so delays up to that
     * length fire.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * setup() drives the activity through create, start and resume, so its Flutter engine exists
     * when dart is read. The main Flutter page is the default.
     */
    private fun open(cls: Class<out FlutterActivity> = FlutterMainActivity::class.java) = Robolectric.buildActivity(cls).setup().get()

    private val FlutterActivity.dart get() = flutterEngine!!.dartExecutor.binaryMessenger

    /**
     * Sends the call and blocks until it is answered; only for methods that reply without a user
     * step.
     */
    private fun BinaryMessenger.call(method: String, args: Map<String, Any?>? = null) = send(channel, MethodCall(method, args)).await()

    /**
     * Polls isAnswered while stepping the looper clock 50 ms at a time, so replies that wait on
     * delays or background work can arrive. Fails after 20 s of real time.
     */
    private fun BinaryMessenger.Reply.await(): BinaryMessenger.Reply {
        val end = System.currentTimeMillis() + 20_000
        while (!isAnswered) {
            check(System.currentTimeMillis() < end) { "no reply" }
            idle(50)
            Thread.sleep(5)
        }
        return this
    }

    //等主线程弹出的下一个弹窗（流程可能先在 IO 线程上跑）
    private val seen = mutableSetOf<android.app.Dialog>()
    /**
     * The latest dialog can still be one handed out earlier, for example after its button was
     * clicked. So the wait is for a showing dialog not yet in seen, and the returned dialog is
     * added to seen so the next call waits for a new one.
     */
    private fun dialog(): android.app.Dialog {
        idleUntil { ShadowDialog.getLatestDialog().let { it != null && it.isShowing && it !in seen } }
        return ShadowDialog.getLatestDialog().also { seen += it }
    }

    /**
     * Info methods reply with JSON strings. Gson reads their numbers as Double, which is why later
     * asserts compare codes such as 0.0 and -1.0.
     */
    private fun json(reply: BinaryMessenger.Reply) = GsonUtils.fromJson(reply.value as String, Map::class.java)

    /**
     * Takes the oldest intent started from the application and removes it from the queue, so the
     * next call sees the one after it.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /**
     * Creates Backend.User(1, device, "") when the backend has no record yet, so tests can set
     * fields such as red or isBind before the first request.
     */
    private fun user() = backend.users.getOrPut(device) { Backend.User(1, device, "") }

    @Test
    fun startMethodsOpenTheirRouteWithTheEncodedQuery() {
        val host = open()
        fun opened(start: () -> Unit): String {
            start()
            idle(500)
            val i = shadowOf(app).nextStartedActivity ?: return "nothing started"
            return i.component!!.className.substringAfterLast('.') + URLDecoder.decode(i.getStringExtra("route"), "UTF-8")
        }
        val m = "FlutterMainActivity"
        val t = "FlutterTransparentActivity"
        val privacy = java.net.URLEncoder.encode(getPrivacyLink("ys"), "UTF-8")
        // Query values are expected still escaped after opened decodes the route once. So "7 8"
        // shows as "7+8", "a&b" as "a%26b", and the web url keeps its %3A%2F escapes.
        listOf<Pair<() -> Unit, String>>(
            { FlutterMainActivity.startWithdrawRecord(host) } to "$m/page/withdraw_record",
            { FlutterMainActivity.startSettings(host) } to "$m/page/settings",
            { CommonService().gotoChargeCouponPage() } to "$m/mobileCharge",
            { CommonService().gotoSettingPage() } to "$m/smSettings",
            { CommonService().gotoFlutterWithdraw() } to "$m/withdrawPage",
            { CommonService().gotoChargeRecord() } to "$m/myOrderParent?id=&money=&index=1",
            { CommonService().gotoCustomerService() } to "$t/customCall",
            { AppService().startGoodsSearch() } to "$m/goodsSearch",
            { AppService().startLtGoodsDetail(host, "5") } to "$m/lotteryDetail?id=5",
            { AppService().startGoodsDetails("7 8", "1.5") } to "$m/goodsDetails?id=7+8&commisionAmount=1.5",
            { AppService().startGoodsSearchResult("a&b") } to "$m/goodsSearchResult?search=a%26b",
            { AppService().startFlutterWebView(host, "瓜分奖池", "https://h5.example/r?x=1") } to
                "$m/page/normalWeb?title=瓜分奖池&url=https%3A%2F%2Fh5.example%2Fr%3Fx%3D1",
            { FlutterMainActivity.startWebAgreement(host, true) } to "$m/page/normalWeb?title=隐私协议&url=$privacy",
            { FlutterTransparentActivity.startPay(host, "o9", "a&b") } to "$t/payPage?orderId=o9&payCert=a%26b&payReferer=",
            { MobileChargeService().startCouponSelect(1, 9.9) } to "$t/couponSelect?type=1&price=9.9",
            { EquityService().gotoSDHSearch("话费") } to "$t/sdhSearchPage?searchText=${java.net.URLEncoder.encode("话费", "UTF-8")}",
            { EquityService().gotoSDHDirectCharge(host, 3, "视频", "img") } to
                "$t/directChargeDetailPage?goodsClassifyConfigId=3&goodsClassifyName=视频&goodsClassifyImage=img",
            { EquityService().gotoSDHCouponGatherDetailPage(host, 4, 5) } to "$t/couponGatherDetailPage?exchangeClassifyId=4&productId=5",
        ).forEach { (start, route) -> assertEquals(route, opened(start)) }
        //首页返现：先关掉栈顶的 Flutter 页再打开订单页
        AppService().homeCashbackToOrder("o1", "2.0")
        // Steps the clock until an intent is queued. peek leaves it in the queue, and opened with
        // an empty start takes it.
        idleUntil { idle(50); shadowOf(app).peekNextStartedActivity() != null }
        // The order id and money appear here with index=0, while the charge-record route above
        // uses empty values and index=1.
        assertEquals("$m/myOrderParent?id=o1&money=2.0&index=0", opened {})
        assertTrue(Api.App.lotteryHasAdd)
        // The calling page itself is finishing after this call.
        assertTrue(host.isFinishing)
    }

    @Test
    fun infoAndSwitchesComeFromTheSettings() {
        val dart = open().dart
        Api.SP.deviceId = "d1"; Api.SP.nickname = "小明"; Api.SP.headImg = "h.png"; Api.SP.phone = "13800000000"
        Api.SP.registerTime = "2026-01-01"; Api.SP.videoSwitch = true; Api.SP.h5PayReferer = "https://pay.example"
        Api.SP.isDirectionalPush = false
        // Each info method replies with JSON holding only the listed keys, filled from the
        // settings written just above.
        assertEquals(mapOf("deviceId" to "d1"), json(dart.call("appInfo")))
        assertEquals(mapOf("nickname" to "小明", "headImage" to "h.png"), json(dart.call("userInfo")))
        assertEquals(mapOf("phone" to "13800000000", "registerTime" to "2026-01-01", "deviceId" to "d1"), json(dart.call("getUserInfoZS")))
        // isDebug and getVideoSwitch answer the int 1 rather than true; videoSwitch set to true
        // becomes 1.
        assertEquals(listOf("YOUR_CUSTOM_ID", false, false, 1, 1, "https://pay.example", true),
            listOf("customId", "getIsZdd6", "getIsYs", "isDebug", "getVideoSwitch", "getH5PayReferer", "printAndroid").map { dart.call(it).value })
        assertTrue((dart.call("getPrivacyLink").value as String).contains("appName=ys&path=PrivacyPolicy"))
        assertTrue((dart.call("getUserLink").value as String).contains("appName=ys&path=UserAgreement"))
        // Sent without waiting. isDirectionalPush was set to false above, so true afterwards shows
        // the switch flipped it.
        dart.send(channel, MethodCall("switchDirectionalPush", null))
        assertEquals(true, dart.call("isDirectionalPush").value)
    }

    @Test
    fun navigationNamesOpenAndCloseScreens() {
        val page = open()
        // The handler reads url, title and referer from the nested webMap and passes them on as
        // the targetUrl, targetTitle and targetReferer extras.
        page.dart.send(channel, MethodCall("startInnerWeb", mapOf("webMap" to mapOf("url" to "https://h5.example/a", "title" to "活动", "referer" to "https://r.example"))))
        started().let {
            assertEquals(WebViewActivity::class.java.name, it.component!!.className)
            assertEquals(listOf("活动", "https://r.example", "https://h5.example/a"), listOf("targetTitle", "targetReferer", "targetUrl").map(it::getStringExtra))
        }
        assertEquals(true, page.dart.call("startOuterWeb", mapOf("url" to "https://out.example/x")).value)
        // The reply comes back first; the view intent for the url is only queued after the looper
        // runs again.
        idle()
        assertEquals("https://out.example/x", started().dataString)
        page.dart.call("startSign")
        assertEquals(SignActivity::class.java.name, started().component!!.className)

        Api.SP.switchLottery = false
        // Each name gets a fresh page, so isFinishing shows that this call finished its own
        // caller.
        listOf("finished" to null, "onBackPress" to null, "payFinished" to null, "gotoWithdraw" to null,
            "gotoChargePage" to mapOf("id" to "3", "rechargeType" to "2")).forEach { (name, args) ->
            val p = open()
            assertEquals(true, p.dart.call(name, args).value)
            // Steps 600 ms of looper time, so a finish posted with a delay up to that long still
            // counts.
            idle(600)
            assertTrue(name, p.isFinishing)
        }
        // Only three of the five calls post events, in call order. payFinished posts PAY_RESULT,
        // gotoWithdraw posts FRAGMENT_BY_TITLE with 提现, and gotoChargePage posts COUPON_SELECT
        // with [3, 2], built from its id and rechargeType.
        assertEquals(listOf("PAY_RESULT", "FRAGMENT_BY_TITLE 提现", "COUPON_SELECT [3, 2]"), posted)
        val other = open()
        // exit finishes every open page, including the earlier page and not only the caller.
        assertEquals(true, other.dart.call("exit").value)
        assertTrue(page.isFinishing && other.isFinishing)
    }

    @Test
    fun loginAndPhoneBindGoThroughTheDialogsAndTheServer() {
        // Starting logged out and unbound makes toLogin show its dialog and makes mobileBind open
        // the phone login page.
        Api.SP.login = false; Api.SP.isBind = false; Api.SP.isPhoneBind = false
        val page = open()
        val dart = page.dart
        //微信登录
        val login = dart.send(channel, MethodCall("toLogin", null))
        dialog().findViewById<TextView>(R.id.tv_ok).performClick()
        assertEquals(true, login.await().value)
        // The backend record being bound shows that the login reached the server.
        assertTrue(user().isBind)
        // isLogin answers the int 1, not a boolean.
        assertEquals(1, dart.call("isLogin").value)
        //绑定手机号：短信验证码
        val bind = dart.send(channel, MethodCall("mobileBind", null))
        idle()
        assertEquals(SaveMoneyMobileLoginActivity::class.java.name, started().component!!.className)
        // Requests a code from the backend, so user().smsCode is filled before the verify page is
        // built.
        requestVerificationCode("13800000000")
        val verify = Robolectric.buildActivity(SaveMoneyMobileVerifyActivity::class.java, Intent().putExtra("phone", "13800000000")).setup().get()
        val input = verify.findViewById<VerificationCodeInput>(R.id.vciView)
        // Puts one character of smsCode into each EditText child of the code input, in index
        // order.
        user().smsCode.forEachIndexed { i, c -> (input.getChildAt(i) as EditText).setText(c.toString()) }
        assertEquals(true, bind.await().value)
        assertEquals(true, dart.call("isPhoneBind").value)
        //解绑：取消，再确认
        fun unbind(button: Int): Any? {
            val r = dart.send(channel, MethodCall("mobileUnbind", null))
            (dialog() as android.app.AlertDialog).getButton(button).performClick()
            return r.await().value
        }
        // The neutral button cancels and the reply is false. The positive button confirms, and the
        // reply is true.
        assertEquals(false, unbind(DialogInterface.BUTTON_NEUTRAL))
        assertEquals(true, unbind(DialogInterface.BUTTON_POSITIVE))
        // A confirmed unbind clears the binding on both the server record and the local setting.
        assertFalse(user().isBindPhone || Api.SP.isPhoneBind)
        // The confirmed unbind also finishes the calling page and posts LOGOUT.
        assertTrue(page.isFinishing && "LOGOUT" in posted)
        //退出登录（解绑手机号）、注销、退出
        user().isBindPhone = true; Api.SP.isPhoneBind = true
        assertEquals(true, open().dart.call("logoutZS").value)
        assertFalse(Api.SP.login || Api.SP.isPhoneBind)
        Api.SP.login = true; Api.SP.isBind = true
        assertEquals(true, open().dart.call("cancellation").value)
        assertFalse(Api.SP.login || Api.SP.isBind)
        Api.SP.login = true
        assertEquals(true, open().dart.call("logout").value)
        assertFalse(Api.SP.login)
        // The oldest intent not yet taken from the application's queue must be for MainActivity.
        assertEquals(MainActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun taobaoNamesUseTheAlibcStandIn() {
        val dart = open().dart
        Api.SP.alibcIsBind = true
        assertEquals(true, dart.call("alibcIsBind").value)
        assertEquals(true, dart.call("alibcAuth").value)
        assertEquals(true, dart.call("alibcCheckLogin").value)
        assertEquals(true, dart.call("alibcOpenUrl", mapOf("url" to "https://item.example/detail?id=7")).value)
        // An empty url makes alibcOpenUrl answer false, while a non-empty url answers true.
        assertEquals(false, dart.call("alibcOpenUrl", mapOf("url" to "")).value)
        // Only checks that a value comes back, not what it holds.
        assertNotNull(dart.call("alibcAuthByKey", mapOf("appName" to "省钱", "appKey" to "k1")).value)
    }

    @Test
    fun adsCashbackAndWithdrawRunAgainstTheServer() {
        val page = open()
        val dart = page.dart
        // Gson reads this lenient JSON with unquoted keys and single-quoted strings, mapping scene
        // keys main and jackpot to the names used below.
        MyUser.adConfig = GsonUtils.fromJson("{scene:{main:'b_main',jackpot:'b_jackpot'}}", AdConfigEntity::class.java)
        TDADUtils.instance.appHasInit = false
        // While the ad SDK is marked as not initialised, showAD answers type "0" at once.
        assertEquals(mapOf("type" to "0"), dart.call("showAD").value)
        ATSDK.init(app, "app", "key")
        TDADUtils.instance.appHasInit = true
        // After init, the scene ad for b_main answers type "1" with an ecpm of "10.0".
        val shown = dart.call("showSceneAD", mapOf("scene" to "b_main")).value as Map<*, *>
        assertEquals(listOf("1", "10.0"), listOf(shown["type"], shown["ecpm"]))
        assertNotNull(dart.call("showNewLotteryAd", mapOf("sku" to "s1")).value)
        //领券弹窗："H5" 点继续为 true，"H5Last" 只是提示
        val coupons = dart.send(channel, MethodCall("showCouponsDialog", null))
        dialog().findViewById<View>(R.id.cd_btn).performClick()
        assertEquals(true, coupons.await().value)
        dart.send(channel, MethodCall("showCouponsDialog6Time", null))
        assertEquals("我知道了", dialog().findViewById<TextView>(R.id.tv_btn).text)
        //返现翻倍：看完视频领取，再把返现提到微信（每单一次）
        Api.SP.login = true; Api.SP.isBind = true
        user().isBind = true
        // Sent without waiting; the reply only arrives after iv_btn in the next dialog is clicked.
        val check = dart.send(channel, MethodCall("handlerCashbackCheck", mapOf("money" to "1.2", "id" to "ord1", "type" to "2")))
        dialog().findViewById<View>(R.id.iv_btn).performClick()
        assertEquals(true, check.await().value)
        // List(2) makes the two calls in order, so "yes" is the first reply for ord1 and "no" is
        // the second.
        assertEquals(listOf("yes", "no"), List(2) { dart.call("handlerCashback", mapOf("money" to "1.2", "id" to "ord1")).value })
        assertTrue("rebate_cash_success" in posted)
        //提现档位 2（1 元）
        user().red = 1.5
        Api.SP.withdrawCashAdSwitch = false; Api.SP.withdrawCompleteSwitch = true
        assertEquals(true, dart.call("withdrawAction", mapOf("withdrawMap" to mapOf("id" to 2, "amount" to 1.0))).value)
        // Red 1.5 minus the 1.0 withdrawn leaves 0.5, compared with a 1e-9 tolerance because the
        // value is a Double.
        assertEquals(0.5, user().red, 1e-9)
        assertTrue("COUPON_SELECT [2, 1]" in posted)
        //同一档位再提：服务器拒绝，Dart 得到 false
        assertEquals(false, dart.call("withdrawAction", mapOf("withdrawMap" to mapOf("id" to 2, "amount" to 1.0))).value)
    }

    @Test
    fun outerWebAndAlipayAuthAnswerEveryPath() {
        val page = open()
        // With aliPayInstalled false, the flow ends at once with a false reply.
        assertEquals(false, page.dart.call("aliAuth", mapOf("data" to mapOf("aliPayInstalled" to false))).value)
        //外链：登录页被关掉、已绑手机、打开网页
        val handler = FlutterHandler(page)
        fun act(url: String?) = BinaryMessenger.Reply().also { r ->
            handler.launch { openWebOrLoginAction(MethodCall("startOuterWeb", mapOf("url" to url)), handler, r) }
        }
        Api.SP.isPhoneBind = false
        // Without a phone binding, a login page is started. Building that page from the intent and
        // destroying it makes the pending reply false.
        val login = act(null)
        idle()
        Robolectric.buildActivity(SaveMoneyMobileLoginActivity::class.java, started()).setup().destroy()
        assertEquals(false, login.await().value)
        Api.SP.isPhoneBind = true
        // With a binding, even a null url answers true; with a url, the reply is true as well.
        assertEquals(true, act(null).await().value)
        assertEquals(true, act("https://out.example/y").await().value)
    }

    @Test
    fun eventsPermissionAndRequestsGoThrough() {
        val activity = open()
        val dart = activity.dart
        Api.SP.login = true
        assertEquals(1, dart.call("isLogin").value)
        assertEquals("default", dart.call("CHANNEL").value)
        // getHeader returns the map from the headers callback set in setUp.
        assertEquals(mapOf("deviceId" to device), json(dart.call("getHeader")))
        assertEquals(true, dart.call("sendUMContact", mapOf("event" to "f_evt", "data" to mapOf("k" to "v"))).value)
        // sendEventH5 takes a plain string argument rather than a map.
        dart.send(channel, MethodCall("sendEventH5", "h5_evt"))
        // Both the Flutter event and the H5 event end up in MyUser's event record.
        assertTrue(MyUser.getEventRecord().any { it.contains("f_evt") } && MyUser.getEventRecord().any { it.contains("h5_evt") })
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With both storage permissions granted, the reply is the int 1.
        assertEquals(1, dart.call("requestStorePermission").value)

        // request replies with the raw body string from the backend for the given path and method.
        val body = dart.call("request", mapOf("url" to "/reward/jackpot/getRewardToUser", "method" to "post")).value as String
        val json = GsonUtils.fromJson(body, Map::class.java)
        assertEquals(0.0, json["code"])
        assertEquals(3.0, (json["data"] as Map<*, *>)["progressMax"])
        // An unknown path answers a body with code -1 instead of failing the call.
        assertEquals(-1.0, json(dart.call("request", mapOf("url" to "/no/such/path")))["code"])
        // Unknown method names get the not-implemented reply.
        assertTrue(dart.send(channel, MethodCall("noSuchMethod", null)).isNotImplemented)
    }

    @Test
    fun payPageIsToldWhenTheUserComesBackAndGetsTheSeckillTime() {
        val controller = Robolectric.buildActivity(FlutterTransparentActivity::class.java).setup()
        val dart = controller.get().dart
        // Once payHasLaunch has been called, the next return to the page (pause, then resume)
        // invokes app_relaunch on Dart.
        assertEquals(true, dart.call("payHasLaunch").value)
        controller.pause().resume()
        assertEquals(listOf("app_relaunch"), dart.invokedMethods.map { it.second.method })
        controller.pause().resume()
        // A second return invokes nothing more, so the list still holds one call.
        assertEquals(1, dart.invokedMethods.size)
        //秒杀倒计时：每秒的 SM_TIME_DOWN 把剩余秒数发给在听的 Dart
        val sink = dart.listen("f_earn_more_event_channel")
        Api.SP.smTime = 41
        EventBus.getDefault().post(EventEntity("SM_TIME_DOWN", 41))
        dart.cancel("f_earn_more_event_channel")
        EventBus.getDefault().post(EventEntity("SM_TIME_DOWN", 40))
        assertEquals(listOf<Any?>(41), sink.events)
    }
}
