/*
 * Robolectric tests of AlibaichuanUtils at two levels. The first test makes direct calls that
 * return result maps. The second is a full run: LaunchActivity initialises the SDK against a local
 * Backend, then FlutterMainActivity answers the Alibc methods over the method channel. That run
 * writes settings into Api.SP, and reset() clears them after each test so state does not leak
 * between tests.
 */
package com.brararel.alibaichuann

import android.app.Activity
import backend.Backend
import com.baichuan.nb_trade.AlibcTrade
import com.baichuan.nb_trade.core.AlibcTradeSDK
import com.blankj.utilcode.util.Utils
import com.brararel.kwnet.Api
import com.draroria.earnmore.flutter.FlutterMainActivity
import com.draroria.earnmore.launch.LaunchActivity
import com.draroria.earnmore.idleUntil
import com.draroria.earnmore.nextStarted
import com.draroria.earnmore.runOnMain
import com.example.communication.AlibcUtils
import io.flutter.plugin.common.MethodCall
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AlibaichuanUtilsTest {
    @Test
    fun resultMapsForSuccessAndFailure() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // initUtils reports plain success as a single-key map. runOnMain returns the block's
        // result from the main thread.
        assertEquals(mapOf("isSuccess" to true), runOnMain { AlibaichuanUtils.initUtils(RuntimeEnvironment.getApplication()) })

        // A successful login map also carries a userId, and checkLogin agrees afterwards.
        val login = runOnMain { AlibaichuanUtils.login() }
        assertEquals(true, login["isSuccess"])
        assertNotNull(login["userId"])
        assertTrue(AlibaichuanUtils.checkLogin())

        // A non-empty URL opens successfully. An empty URL returns a failure map that also carries
        // a code and a message.
        assertEquals(mapOf("isSuccess" to true), runOnMain { AlibaichuanUtils.openByUrl(activity, "https://item.example/detail?id=7") })
        val failed = runOnMain { AlibaichuanUtils.openByUrl(activity, "") }
        assertEquals(false, failed["isSuccess"])
        assertNotNull(failed["code"])
        assertNotNull(failed["message"])
    }

    @After
    fun reset() {
        Api.SP.userAccept = false
        Api.SP.secAccept = false
        Api.SP.deviceId = ""
        Api.SP.alibcIsBind = false
    }

    @Test
    fun taobaoThroughTheLaunchAndTheFlutterChannel() {
        Utils.init(RuntimeEnvironment.getApplication())
        val backend = Backend().start()
        try {
            // Seeds the user for this device id with its Alibc binding set, so the launch's device
            // check can bring that state back.
            backend.users["dev-tb"] = Backend.User(1, "dev-tb", "default").apply { isBindTb = true }
            Api.SP.deviceId = "dev-tb"
            Api.SP.customHost = backend.baseUrl
            Api.SP.userAccept = true
            Api.SP.secAccept = true
            // The Backend is stopped in finally, so the assertions below rely only on what the
            // launch already stored.
            nextStarted(Robolectric.buildActivity(LaunchActivity::class.java).setup().get())
        } finally {
            backend.stop()
        }
        //启动时初始化百川，设备检测带回淘宝绑定状态
        assertTrue(ShadowLog.getLogsForTag("alibc").any { it.msg == "success" })
        // The launch passes exactly one init parameter to AlibcTradeSDK.
        assertEquals(mapOf("open4GDownload" to true), AlibcTradeSDK.initParams)
        assertTrue(AlibcUtils.instance.alibcIsBind())

        // The engine's binary messenger lets the test send method calls the way Dart code would.
        val dart = Robolectric.buildActivity(FlutterMainActivity::class.java).setup().get().flutterEngine!!.dartExecutor.binaryMessenger
        fun call(method: String, args: Map<String, Any?>? = null): Any? {
            val reply = dart.send("f_earn_more_method_channel", MethodCall(method, args))
            // Runs the loop until the channel reply arrives, then returns the reply's value.
            idleUntil { reply.isAnswered }
            return reply.value
        }
        assertEquals(true, call("alibcIsBind"))
        assertEquals(true, call("alibcAuth"))
        assertEquals(true, call("alibcCheckLogin"))
        assertTrue((call("alibcAuthByKey", mapOf("appName" to "省钱", "appKey" to "k1")) as String).isNotEmpty())
        // Without appKey, alibcAuthByKey answers null instead of a string.
        assertNull(call("alibcAuthByKey", mapOf("appName" to "省钱")))
        assertEquals(true, call("alibcOpenUrl", mapOf("url" to "https://item.example/detail?id=8")))
        // Opening a URL records it on AlibcTrade, so the test can confirm that the argument got
        // through unchanged.
        assertEquals("https://item.example/detail?id=8", AlibcTrade.lastOpenedUrl)
        // With no url argument, alibcOpenUrl answers false.
        assertEquals(false, call("alibcOpenUrl"))
    }
}
