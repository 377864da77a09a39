/*
 * Drives LaunchActivity under Robolectric against a local Backend server and checks which screen
 * each launch ends on. setUp runs before every test: it clears the SPUtils-backed settings and
 * points Api.SP.customHost at a new Backend, so each case starts like a fresh install, and
 * tearDown stops that server. Each test seeds consent flags, a device id, blocked devices or
 * switch values on Api.SP and the Backend maps. It then builds the activity, waits for a dialog or
 * for the next started intent, and checks that intent, the stored Api.SP values and the server's
 * user records. The order in setUp matters: Utils.init comes before the SPUtils clear, and
 * customHost is written after the clear so that it survives.
 */
package com.draroria.earnmore.launch

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.core.content.pm.ShortcutManagerCompat
import backend.Backend
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.draroria.earnmore.runUntil
import com.draroria.earnmore.MainActivity
import com.draroria.earnmore.R
import com.draroria.earnmore.dialog.LoginDialog
import com.draroria.earnmore.dialog.NormalContentDialog
import com.draroria.earnmore.dialog.UpgradeDialog
import com.draroria.earnmore.utils.MyUser
import com.draroria.savemoney.SaveMoneyMainActivity
import com.draroria.store.StoreActivity
import com.example.communication.AppActionUtils
import java.io.File
import java.time.Duration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The manifest's launcher: consent, host from Api.SP.customHost, switches, device check, next screen. */
@RunWith(RobolectricTestRunner::class)
class LaunchFlowTest {
    /**
     * Replaced in every setUp and stopped in tearDown. Tests read and change its users, switches
     * and blockedDevices maps to steer the launch and to check what the launch sent.
     */
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        //utilcode 在真机上由 ContentProvider 初始化，Robolectric 不创建 provider
        Utils.init(RuntimeEnvironment.getApplication())
        //设置存在 SPUtils 里，跨测试保留：每个测试从刚装好的状态开始
        SPUtils.getInstance().clear(true)
        backend = Backend().start()
        // Written after the clear above. If it were written before, the clear would wipe the host
        // the launch reads.
        Api.SP.customHost = backend.baseUrl
    }

    @After
    fun tearDown() = backend.stop()

    //主线程连同假时钟一起推进，让 delay 与后台线程的回调都能走完

    //启动页跑到它打开的下一个页面
    private fun launchToNext(intent: Intent? = null): Intent {
        // Builds LaunchActivity and takes it through setup, optionally with an intent that carries
        // extras such as shortcut_name. It then waits until the activity starts another activity
        // and returns that intent.
        val activity = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
        var next: Intent? = null
        // nextStartedActivity removes the intent from the shadow's queue, so the lambda keeps the
        // value it checked. Calling it a second time would return the following intent, or null.
        runUntil { next = shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }

    /**
     * Reads tv_content from whichever dialog was shown last. Call it only after waiting for the
     * expected dialog type, or it reads the wrong dialog.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.toString()

    /**
     * Clicks a view by id in the latest dialog. Tests pass R.id.tv_ok or R.id.tv_cancel.
     */
    private fun clickDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).performClick()

    /**
     * Sets both agreement flags, so the launch skips the consent dialog.
     * storedConsentRoutesBySwitchesAndKeepsTheDevice asserts that no AlertDialog appears after
     * this.
     */
    private fun consented() {
        Api.SP.userAccept = true
        Api.SP.secAccept = true
    }

    /**
     * First launch from the real launcher intent: consent, host lookup, switches and the device
     * check, ending on MainActivity with the server's account stored locally.
     */
    @Test
    fun consentThenHostSwitchesAndDeviceCheckOpenMainActivity() {
        val app = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage resolves through the merged manifest, so the next assertion
        // checks the launcher entry itself.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LaunchActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()

        runUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val consent = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertFalse(Api.SP.userAccept)
        // headersCallback is a function, so each headers() call below sees the consent state at
        // that moment rather than a copy taken here.
        val headers = ApiNet.instance.headersCallback!!
        assertFalse("androidId" in headers())
        // The positive button accepts. Both flags must be true before the headers gain androidId.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        //两项同意后请求头才带 androidId
        runUntil { Api.SP.secAccept }
        assertTrue("androidId" in headers())

        val started = shadowOf(activity)
        var next: android.content.Intent? = null
        runUntil { next = started.nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(Api.SP.userAccept && Api.SP.secAccept)
        // The host the app uses equals the test server's URL, which setUp stored in customHost.
        assertEquals(backend.baseUrl, Api.App.host)
        //设备检测存下的账号信息来自后台
        val user = backend.users.values.single()
        assertEquals(user.deviceId, Api.SP.deviceId)
        assertEquals(user.token, Api.SP.token)
        //请求头的 zt 为存下的 token（渠道取自当前页面）
        Robolectric.buildActivity(android.app.Activity::class.java).setup()
        // Only zt is compared, because the other header values depend on the activity that is
        // currently resumed.
        assertEquals(user.token, headers()["zt"])
        // The ad config is filled during the launch from the server's data. The expected scene
        // value is the one the backend data serves.
        assertEquals("b_stay", MyUser.adConfig?.scene?.stay)
        // LaunchActivity finishes itself after handing over to MainActivity, so pressing back does
        // not return to it.
        assertTrue(activity.isFinishing)
    }

    /**
     * The negative button on the consent dialog ends the launch before any network step.
     */
    @Test
    fun refusingConsentClosesTheApp() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        runUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        runUntil { activity.isFinishing }
        assertFalse(Api.SP.userAccept)
        // An empty users map shows that no device-check request reached the server.
        assertTrue(backend.users.isEmpty())
    }

    /**
     * Launches three times on one stored consent and changes the switches in between.
     * onShelveSwitch leads to StoreActivity, rebateSwitch wins over it with SaveMoneyMainActivity,
     * and with both off the launch goes to MainActivity.
     */
    @Test
    fun storedConsentRoutesBySwitchesAndKeepsTheDevice() {
        consented()
        val app = RuntimeEnvironment.getApplication()
        backend.switches["onShelveSwitch"] = true
        backend.switches["shortcutButtonSwitch"] = true
        assertEquals(StoreActivity::class.java.name, launchToNext().component!!.className)
        //已同意过协议，不再弹协议框
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // The server's switch values are stored on Api.SP. With onShelveSwitch on, storeSwitch and
        // switchLottery are true and webCastSwitch is false.
        assertTrue(Api.SP.storeSwitch && Api.SP.switchLottery && !Api.SP.webCastSwitch)
        // shortcutButtonSwitch publishes exactly these two dynamic shortcuts, in this order.
        // Turning it off on the next launch removes them.
        assertEquals(listOf("提现", "任务"), ShortcutManagerCompat.getDynamicShortcuts(app).map { it.shortLabel.toString() })
        val deviceId = Api.SP.deviceId

        // onShelveSwitch is still true here, so this launch shows that rebateSwitch takes
        // precedence.
        backend.switches["rebateSwitch"] = true
        backend.switches["shortcutButtonSwitch"] = false
        assertEquals(SaveMoneyMainActivity::class.java.name, launchToNext().component!!.className)
        assertTrue(ShortcutManagerCompat.getDynamicShortcuts(app).isEmpty())

        backend.switches["onShelveSwitch"] = false
        backend.switches["rebateSwitch"] = false
        //从快捷方式进入只把 shortcut_name 带到主页（推送参数见 FactoryPushTest）
        val viaShortcut = launchToNext(Intent(app, LaunchActivity::class.java).putExtra("shortcut_name", "提现").putExtra("msgId", "m1"))
        assertEquals(MainActivity::class.java.name, viaShortcut.component!!.className)
        assertEquals("提现", viaShortcut.getStringExtra("shortcut_name"))
        // The extra msgId given to the launch intent is not forwarded to MainActivity; only
        // shortcut_name is.
        assertFalse(viaShortcut.hasExtra("msgId"))
        //设备 id 只生成一次
        assertEquals(deviceId, Api.SP.deviceId)
        // Three launches leave a single server user, keyed by the same device id.
        assertEquals(setOf(deviceId), backend.users.keys)
    }

    /**
     * A known device that is bound but logged out must log in through LoginDialog before
     * MainActivity opens, and confirming it stores the login.
     */
    @Test
    fun returningBoundLoggedOutDeviceLogsInBeforeMainActivity() {
        consented()
        Api.SP.deviceId = "zdd8_old"
        // The user is stored under the same key as Api.SP.deviceId so the device check finds it.
        // isNew false with isBind true makes the launch ask for a login.
        backend.users["zdd8_old"] = Backend.User(1, "zdd8_old", "").apply { isNew = false; isBind = true }
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        runUntil { ShadowDialog.getLatestDialog() is LoginDialog }
        clickDialog(R.id.tv_ok)
        var next: Intent? = null
        runUntil { next = shadowOf(activity).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(Api.SP.login)
    }

    /**
     * A blocked device shows the server's refusal text. Cancelling finishes the launch without
     * opening any screen and without storing a token.
     */
    @Test
    fun refusedDeviceShowsTheServerMessageAndDecliningEndsTheLaunch() {
        consented()
        Api.SP.deviceId = "zdd8_bad"
        // Listing the id in blockedDevices makes the server refuse this device check.
        backend.blockedDevices += "zdd8_bad"
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        runUntil { ShadowDialog.getLatestDialog() is NormalContentDialog }
        assertEquals("该设备已被限制使用", dialogText())
        clickDialog(R.id.tv_cancel)
        runUntil { activity.isFinishing }
        // Two more seconds of main-looper time let any delayed navigation run, so the null check
        // below also covers late starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("", Api.SP.token)
    }

    /**
     * A failed host lookup offers a retry, and a retry that can reach the server continues to
     * MainActivity.
     */
    @Test
    fun failedHostLookupOffersARetryThatGoesOn() {
        consented()
        // Nothing listens on port 1 of localhost, so the host lookup fails and the retry dialog
        // appears.
        Api.SP.customHost = "http://127.0.0.1:1"
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        runUntil { ShadowDialog.getLatestDialog() is NormalContentDialog }
        assertEquals("抱歉，网络加载错误，请重试", dialogText())
        // The host is pointed back at the server before OK is tapped, so the retry's lookup
        // succeeds and the host stored at the end is the server's URL.
        Api.SP.customHost = backend.baseUrl
        clickDialog(R.id.tv_ok)
        var next: Intent? = null
        runUntil { next = shadowOf(activity).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertEquals(backend.baseUrl, Api.App.host)
    }

    /**
     * Runs upgradeApp twice. The default backend data gives no UpgradeDialog; a copy of the data
     * with versionName 1.0.1 gives one.
     */
    @Test
    fun upgradeDialogShowsOnlyForANewerVersion() {
        //启动页设置请求头（带 appVersion）；停在协议框上，作为弹窗所在的页面
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        Api.App.host = backend.baseUrl
        var done = false
        // done is set only after upgradeApp returns, so the negative check below runs once the
        // whole check has finished.
        MainScope().launch { AppActionUtils.instance.upgradeApp(); done = true }
        runUntil { done }
        assertFalse(ShadowDialog.getLatestDialog() is UpgradeDialog)

        val data = File.createTempFile("data", ".json").apply { deleteOnExit() }
        // Copies stubs/backend/data.json, read relative to the working directory, with versionName
        // changed to 1.0.1. If the exact quoted text is absent, replace changes nothing.
        data.writeText(File("stubs/backend/data.json").readText().replace("\"versionName\": \"1.0.0\"", "\"versionName\": \"1.0.1\""))
        // A second server serves the changed data. The finally block stops it even when an
        // assertion fails.
        val newer = Backend(data).start()
        try {
            Api.App.host = newer.baseUrl
            MainScope().launch { AppActionUtils.instance.upgradeApp() }
            runUntil { ShadowDialog.getLatestDialog() is UpgradeDialog }
            // The dialog title contains the server's newer version name.
            assertEquals("发现新版本 1.0.1", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString())
        } finally {
            newer.stop()
        }
    }
}
