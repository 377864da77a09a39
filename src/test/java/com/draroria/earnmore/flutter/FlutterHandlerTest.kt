package com.draroria.earnmore.flutter

import android.os.Looper
import backend.Backend
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.GsonUtils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.draroria.earnmore.activity.SignActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side of the method channel against the pages that host Flutter. */
@RunWith(RobolectricTestRunner::class)
class FlutterHandlerTest {
    private val channel = "f_earn_more_method_channel"
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        //utilcode 在真机上由 ContentProvider 初始化，Robolectric 不创建 provider
        Utils.init(RuntimeEnvironment.getApplication())
        backend = Backend().start()
        Api.App.host = backend.baseUrl
        ApiNet.instance.headersCallback = { mapOf("deviceId" to "flutter-test") }
    }

    @After
    fun tearDown() = backend.stop()

    private fun BinaryMessenger.call(method: String, args: Map<String, Any?>? = null): BinaryMessenger.Reply {
        val reply = send(channel, MethodCall(method, args))
        val end = System.currentTimeMillis() + 20_000
        while (!reply.isAnswered) {
            check(System.currentTimeMillis() < end) { "no reply to $method" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        return reply
    }

    @Test
    fun answersFromSettingsAndProxiesRequestsToTheBackend() {
        val activity = Robolectric.buildActivity(FlutterMainActivity::class.java).setup().get()
        val dart = activity.flutterEngine!!.dartExecutor.binaryMessenger
        Api.SP.login = true
        assertEquals(1, dart.call("isLogin").value)
        assertEquals("default", dart.call("CHANNEL").value)
        assertEquals(mapOf("deviceId" to "flutter-test"), GsonUtils.fromJson(dart.call("getHeader").value as String, Map::class.java))

        val body = dart.call("request", mapOf("url" to "/reward/jackpot/getRewardToUser", "method" to "post")).value as String
        val json = GsonUtils.fromJson(body, Map::class.java)
        assertEquals(0.0, json["code"])
        assertEquals(3.0, (json["data"] as Map<*, *>)["progressMax"])
        assertTrue(dart.send(channel, MethodCall("noSuchMethod", null)).isNotImplemented)

        dart.call("startSign")
        assertEquals(SignActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun payPageIsToldWhenTheUserComesBack() {
        val controller = Robolectric.buildActivity(FlutterTransparentActivity::class.java).setup()
        val dart = controller.get().flutterEngine!!.dartExecutor.binaryMessenger
        assertEquals(true, dart.call("payHasLaunch").value)
        controller.pause().resume()
        assertEquals(listOf("app_relaunch"), dart.invokedMethods.map { it.second.method })
        controller.pause().resume()
        assertEquals(1, dart.invokedMethods.size)
    }
}
