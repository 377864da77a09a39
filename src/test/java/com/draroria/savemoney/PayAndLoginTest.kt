package com.draroria.savemoney

import android.app.Application
import android.content.Intent
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import backend.Backend
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.savemoney.customUI.VerificationCodeInput
import com.brararel.savemoney.entity.SMPayOrderEntity
import com.draroria.earnmore.R
import com.draroria.earnmore.idleUntil
import com.draroria.earnmore.nativeWeb.WebViewActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PayAndLoginTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
        Api.App.host = backend.baseUrl
        ApiNet.instance.headersCallback = { mapOf("deviceId" to "dev-pay") }
    }

    @After
    fun tearDown() {
        backend.stop()
        ApiNet.instance.headersCallback = null
    }

    private fun host(): ActivityController<AppCompatActivity> = Robolectric.buildActivity(AppCompatActivity::class.java)
        .apply { get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar) }.setup()

    private fun nextStarted(controller: ActivityController<*>): Intent {
        idleUntil { shadowOf(controller.get()).peekNextStartedActivity() != null }
        return shadowOf(controller.get()).nextStartedActivity
    }

    @Test
    fun payAnswersUnpaidUntilTheTestMarksTheOrderPaid() {
        val order = ApiNet.post<SMPayOrderEntity>(Api.App.createOrder,
            mapOf("rechargeId" to 1, "rechargeAccount" to "13800000000", "payType" to 1)).data!!
        fun payOnce(): Boolean {
            val controller = host()
            val job = MainScope().async { PayUtils.startPay(controller.get(), order.orderId, order.payCert, order.transferUrl) }
            // The cashier opens; back from it, the server's order state decides.
            assertEquals(WebViewActivity::class.java.name, nextStarted(controller).component?.className)
            assertTrue(PayUtils.isPaying())
            controller.pause().resume()
            idleUntil { job.isCompleted }
            return runBlocking { job.await() }
        }
        assertFalse(payOnce())
        assertTrue(backend.markPaid(order.orderId!!))
        assertTrue(payOnce())
        assertFalse(PayUtils.isPaying())
    }

    @Test
    fun phoneLoginFallsBackToSmsAndBindsTheNumberWithTheSentCode() {
        val controller = host()
        val login = MainScope().async { LoginUtils.start(controller.get()) }
        // One-tap is not available here, so the SMS screen opens.
        assertEquals(SaveMoneyMobileLoginActivity::class.java.name, nextStarted(controller).component?.className)
        assertEquals(true, requestVerificationCode("13800000000").success)
        val code = backend.users["dev-pay"]!!.smsCode
        val verify = Robolectric.buildActivity(SaveMoneyMobileVerifyActivity::class.java,
            Intent().putExtra("phone", "13800000000")).setup().get()
        val input = verify.findViewById<VerificationCodeInput>(R.id.vciView)
        code.forEachIndexed { i, c -> (input.getChildAt(i) as EditText).setText(c.toString()) }
        idleUntil { login.isCompleted }
        assertTrue(runBlocking { login.await() })
        assertEquals("13800000000", Api.SP.phone)
        assertTrue(backend.users["dev-pay"]!!.isBindPhone)
    }
}
