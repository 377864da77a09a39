/*
 * Covers the save-money phone login and the login service against a local Backend server. Every
 * test starts the server, points Api.App.host at it and sends deviceId dev-pay. isPhoneBind is
 * reset both before and after, because the setting outlives a test. The login test follows
 * LoginUtils.start from the SMS screen through the agreement dialog to the code screen, reading
 * the code from the server's user record. The other test checks which activity LoginDialog
 * attaches to.
 */
package com.draroria.savemoney

import android.content.ContextWrapper
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import backend.Backend
import com.blankj.utilcode.util.Utils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.savemoney.customUI.VerificationCodeInput
import com.draroria.arouterService.LoginService
import com.draroria.earnmore.R
import com.draroria.earnmore.dialog.LoginCheckDialog
import com.draroria.earnmore.dialog.LoginDialog
import com.draroria.earnmore.idleUntil
import com.draroria.earnmore.nextStarted
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PayAndLoginTest {
    /**
     * JUnit makes a new test-class instance for each test, so each test gets its own server,
     * started in setUp and stopped in tearDown.
     */
    private val backend = Backend()

    @Before
    fun setUp() {
        Utils.init(RuntimeEnvironment.getApplication())
        backend.start()
        Api.App.host = backend.baseUrl
        ApiNet.instance.headersCallback = { mapOf("deviceId" to "dev-pay") }
        Api.SP.isPhoneBind = false
    }

    @After
    fun tearDown() {
        backend.stop()
        ApiNet.instance.headersCallback = null
        Api.SP.isPhoneBind = false
    }

    @Test
    fun phoneLoginFallsBackToSmsAndBindsTheNumberWithTheSentCode() {
        // The AppCompat theme is set on the activity before setup, because the login screens and
        // dialogs shown on this host need it.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java)
            .apply { get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar) }.setup().get()
        var loggedIn = 0
        // The callback is registered before LoginUtils.start, and loggedIn counts how many times
        // it runs.
        SaveMoneyMobileLoginActivity.startLoginActivity(loginCallback = object : SaveMoneyMobileLoginActivity.LoginCallback {
            override fun login() { loggedIn++ }
        })
        // async keeps the login as a Deferred, so the test can see it still running after a wrong
        // code and read its result at the end.
        val login = MainScope().async { LoginUtils.start(host) }
        // One-tap is not available here, so the SMS screen opens.
        val screen = Robolectric.buildActivity(SaveMoneyMobileLoginActivity::class.java, nextStarted(host)).setup().get()
        screen.findViewById<EditText>(R.id.et_mobile).setText("13800000000")
        screen.findViewById<android.view.View>(R.id.cd_mobile_login_btn).performClick()
        // The agreement is not ticked yet: the check dialog asks first.
        idleUntil { ShadowDialog.getLatestDialog() is LoginCheckDialog }
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tv_ok).performClick()
        // nextStarted(screen) returns the intent the SMS screen started for the code page.
        val verify = Robolectric.buildActivity(SaveMoneyMobileVerifyActivity::class.java, nextStarted(screen)).setup().get()
        // The code is the one the server generated for dev-pay when the SMS was requested.
        val code = backend.users["dev-pay"]!!.smsCode
        val input = verify.findViewById<VerificationCodeInput>(R.id.vciView)
        // Puts one digit into each box of the VerificationCodeInput, in order.
        fun type(digits: String) = digits.forEachIndexed { i, c -> (input.getChildAt(i) as EditText).setText(c.toString()) }
        // Joins the four boxes. An empty string means the input was cleared.
        fun boxes() = (0 until 4).joinToString("") { (input.getChildAt(it) as EditText).text }
        // A wrong code is refused on the server and clears the boxes.
        type(if (code == "1111") "2222" else "1111")
        // The wrong code always differs from the real one: 2222 when the real code is 1111,
        // otherwise 1111. Cleared boxes show the server refused it.
        idleUntil { boxes().isEmpty() }
        assertTrue(login.isActive)
        type(code)
        // Completion follows the correct code. await then returns true only for a successful
        // login.
        idleUntil { login.isCompleted }
        assertTrue(runBlocking { login.await() })
        assertEquals("13800000000", Api.SP.phone)
        assertTrue(backend.users["dev-pay"]!!.isBindPhone)
        assertTrue(verify.isFinishing && screen.isFinishing)
        // The login screen closed after a login: its registered callback ran once.
        assertEquals(1, loggedIn)
    }

    @Test
    fun theLoginServiceShowsItsDialogOnTheActivityOnTopAtTheCall() {
        fun host() = Robolectric.buildActivity(AppCompatActivity::class.java)
            .apply { get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar) }.setup()
        // The service is created while the first activity is alive. That activity is then
        // destroyed, so the dialog must attach to the second activity, which is on top when
        // wxLogin runs.
        val first = host()
        val service = LoginService()
        first.pause().stop().destroy()
        val second = host().get()
        Api.SP.login = false
        MainScope().launch { service.wxLogin() }
        idleUntil { ShadowDialog.getLatestDialog() is LoginDialog }
        // The dialog's context wraps the activity, so the wrapper's base context is compared with
        // the second activity.
        assertSame(second, (ShadowDialog.getLatestDialog().context as ContextWrapper).baseContext)
    }
}
