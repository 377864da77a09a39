package com.draroria.earnmore.launch

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import backend.Backend
import com.blankj.utilcode.util.Utils
import com.brararel.kwnet.Api
import com.draroria.earnmore.MainActivity
import com.draroria.earnmore.utils.MyUser
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The manifest's launcher: consent, host from Api.SP.customHost, switches, device check, next screen. */
@RunWith(RobolectricTestRunner::class)
class LaunchFlowTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        //utilcode 在真机上由 ContentProvider 初始化，Robolectric 不创建 provider
        Utils.init(RuntimeEnvironment.getApplication())
        backend = Backend().start()
        Api.SP.customHost = backend.baseUrl
    }

    @After
    fun tearDown() = backend.stop()

    //主线程连同假时钟一起推进，让 delay 与后台线程的回调都能走完
    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    @Test
    fun consentThenHostSwitchesAndDeviceCheckOpenMainActivity() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LaunchActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()

        runUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val consent = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertFalse(Api.SP.userAccept)
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val started = shadowOf(activity)
        var next: android.content.Intent? = null
        runUntil { next = started.nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(Api.SP.userAccept && Api.SP.secAccept)
        assertEquals(backend.baseUrl, Api.App.host)
        //设备检测存下的账号信息来自后台
        val user = backend.users.values.single()
        assertEquals(user.deviceId, Api.SP.deviceId)
        assertEquals(user.token, Api.SP.token)
        assertEquals("b_stay", MyUser.adConfig?.scene?.stay)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusingConsentClosesTheApp() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        runUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        runUntil { activity.isFinishing }
        assertFalse(Api.SP.userAccept)
        assertTrue(backend.users.isEmpty())
    }
}
