/*
 * Robolectric tests of FactoryPush that cover three things. The first is how a notification's
 * extras travel from LaunchActivity to MainActivity. The second is how the push channel is chosen
 * from the device manufacturer and the app's meta-data. The third is how one-tap verification
 * results reach the caller. token() turns the callback-based getToken into a plain return value by
 * running the loop until the callback fires. reset() clears the verification stub and the consent
 * flags that several tests set.
 */
package com.brararel.factorypush

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import backend.Backend
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.Utils
import com.brararel.kwnet.Api
import com.draroria.earnmore.MainActivity
import com.draroria.earnmore.idleUntil
import com.draroria.earnmore.launch.LaunchActivity
import com.draroria.earnmore.nextStarted
import com.draroria.earnmore.runOnMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FactoryPushTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        JVerificationInterface.stubLoginToken = null
        Api.SP.userAccept = false
        Api.SP.secAccept = false
    }

    @Test
    fun pushExtrasReachMainActivityThroughTheLaunch() {
        Utils.init(app)
        val backend = Backend().start()
        try {
            Api.SP.customHost = backend.baseUrl
            // Both consent flags must be set, or the launch would not go on to MainActivity with
            // the extras.
            Api.SP.userAccept = true
            Api.SP.secAccept = true
            //点击推送通知：厂商通道把消息的 extras 带进启动页
            val push = Intent(app, LaunchActivity::class.java).putExtra("msg_id", "m-7").putExtra("url", "https://example.com/a")
            // The launch forwards the incoming extras unchanged to the MainActivity it starts.
            val next = nextStarted(Robolectric.buildActivity(LaunchActivity::class.java, push).setup().get())
            assertEquals(MainActivity::class.java.name, next.component!!.className)
            assertEquals("m-7", next.getStringExtra("msg_id"))
            assertEquals("https://example.com/a", next.getStringExtra("url"))
        } finally {
            backend.stop()
        }
        //启动时已初始化的通道交回它的注册 id，厂商广播由接收器收下
        val (name, id) = token()
        // After the launch the channel is Jpush, and its token equals the JPush registration id.
        assertEquals(FactoryPush.Name.Jpush to JPushInterface.getRegistrationID(app), name to id)
        assertTrue(id!!.isNotEmpty())
        // Sends the token action to the receiver by explicit component, then runs the main looper
        // so onReceive executes before the log check.
        app.sendBroadcast(Intent(app, FactoryAllMessageReceiver::class.java).setAction("push.TOKEN").putExtra("token", id))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowLog.getLogsForTag(FactoryPush.TAG).map { it.msg }.containsAll(listOf("push.TOKEN", id)))
    }

    /**
     * Replaces the app's meta-data Bundle with exactly the given string pairs. Called with no
     * pairs, it removes every key, including the HMS app id.
     */
    private fun metaData(vararg values: Pair<String, String>) {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply { values.forEach { putString(it.first, it.second) } }
    }

    private fun token(): Pair<FactoryPush.Name, String?> {
        var got: Pair<FactoryPush.Name, String?>? = null
        // The callback may run later. got stays null until it does, and idleUntil keeps the loop
        // running until then.
        FactoryPush.getToken(app) { name, token -> got = name to token }
        idleUntil { got != null }
        return got!!
    }

    @Test
    fun picksThePushChannelByRomAndMetaData() {
        metaData("com.huawei.hms.client.appid" to "appid=10086")
        FactoryPush.init(app, null)
        // The HMS app id alone is not enough: with the default manufacturer the channel stays
        // Jpush.
        assertEquals(FactoryPush.Name.Jpush, token().first)

        // Manufacturer HUAWEI plus the app id selects the HuaWei channel, which returns a non-null
        // token.
        ShadowBuild.setManufacturer("HUAWEI")
        val (name, huaweiToken) = token()
        assertEquals(FactoryPush.Name.HuaWei, name)
        assertNotNull(huaweiToken)

        // Clearing the meta-data sends the same HUAWEI device back to Jpush, so both conditions
        // are needed.
        metaData()
        assertEquals(FactoryPush.Name.Jpush, token().first)
    }

    @Test
    fun oneTapLoginResultsReachTheCaller() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(runOnMain { FactoryPush.verifyInit(activity) }.isSuccess)
        // With no stubbed login token, pre-start fails and verifyStart reports failure with
        // isToSms set, so the caller can switch to SMS.
        assertFalse(runOnMain { FactoryPush.verifyPreStart(activity) }.isSuccess)
        val unavailable = runOnMain { FactoryPush.verifyStart(activity, "privacy", "user", "logo") }
        assertFalse(unavailable.isSuccess)
        assertTrue(unavailable.isToSms)

        // From here on the stub hands out a token, and both pre-start and start succeed.
        JVerificationInterface.stubLoginToken = "login-token"
        assertTrue(runOnMain { FactoryPush.verifyPreStart(activity) }.isSuccess)
        val login = runOnMain { FactoryPush.verifyStart(activity, "privacy", "user", "logo") }
        // On success the entity carries the stubbed token, whichever operator was reported, and
        // isToSms false.
        assertEquals(VerifyEntity(true, "login-token", login.operator, false), login)
        assertNotNull(login.operator)
    }
}
