/*
 * Collects a verification code for the phone number passed in the intent and submits it to log in.
 * onCreate reads the number and binds the views, and starts a 60-second countdown only when the
 * number is non-empty. A completed code input calls login, which runs requestLogin on a background
 * dispatcher and then handles the result. On code 0 it stores the phone and the bind flag in
 * Api.SP, closes this screen and the login screen, and posts a sticky event. On any other code it
 * shows the returned message and clears the input.
 */
package com.draroria.savemoney

import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseActivity
import com.draroria.earnmore.entity.EventEntity
import com.draroria.earnmore.utils.InitUtils
import com.brararel.kwnet.Api
import com.brararel.savemoney.customUI.VerCideListener
import com.brararel.savemoney.customUI.VerificationCodeInput

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

class SaveMoneyMobileVerifyActivity : BaseActivity() {
    private lateinit var ivNavBack: ImageView
    private lateinit var topMarginView: View
    private lateinit var tvVerifyDetail: TextView
    private lateinit var tvCountDown: TextView
    private lateinit var vciView: VerificationCodeInput
    private var countDownTimer: CountDownTimer? = null
    /**
     * Only the timer's onFinish sets this. Until then, taps on the countdown text do nothing;
     * afterwards they close the screen.
     */
    private var verifyCountDownFinish = false
    override fun getLayoutId(): Int {
        return R.layout.activity_save_money_mobile_verify
    }

    override fun onCreate() {
        InitUtils.sendEvent("yanzhengma_open")
        // A missing extra becomes an empty string. That skips the countdown below, and completing
        // the code then shows an error toast instead of logging in.
        phone = intent.getCharSequenceExtra("phone")?.toString() ?: ""
        ivNavBack = findViewById(R.id.iv_nav_back)
        topMarginView = findViewById(R.id.top_margin_view)
        tvVerifyDetail = findViewById(R.id.tvVerifyDetail)
        tvCountDown = findViewById(R.id.tvCountDown)
        vciView = findViewById(R.id.vciView)
        // Sizes the spacer to the status bar height so the content starts below the bar.
        topMarginView.layoutParams = topMarginView.layoutParams.apply {
            height = BarUtils.getStatusBarHeight()//状态栏高度
        }
        ivNavBack.setOnClickListener {
            finish()
        }
        vciView.setCompleteListener(object : VerCideListener {
            override fun onComplete(content: String) {
                if (phone.isEmpty()) {
                    ToastUtils.showShort("手机号有误，请重新输入手机号")
                    return
                }
                login(content)
            }

        })
        tvCountDown.text = ""
        tvCountDown.setOnClickListener {
            if (verifyCountDownFinish) {
                finish()
            }
        }
        SpanUtils.with(tvVerifyDetail)
            .append("验证码已发送至 ")
            .append(phone)
            .create()
        BarUtils.setStatusBarLightMode(this, true)
        if (phone.isNotEmpty()) {
            startCountDownTimer()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from touching views after the activity is gone.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun startCountDownTimer() {
        // Any running timer is cancelled first, so two timers never write to the same text.
        countDownTimer?.cancel()
        countDownTimer = null
        tvCountDown.setTextColor(Color.parseColor("#FF999999"))
        // The timer runs for 60000 ms with 1000 ms ticks. Integer division drives the label: for
        // example, 59400 ms left shows 59s.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tvCountDown.text = "重新输入${(millisUntilFinished / 1000)}s"
            }

            override fun onFinish() {
                tvCountDown.setText("重新输入")
                tvCountDown.setTextColor(Color.parseColor("#FF000000"))
                verifyCountDownFinish = true
                // Clearing the reference leaves nothing for onDestroy to cancel.
                countDownTimer = null
            }

        }.start()
    }

    private var phone = ""
    private fun login(verifyCode: String) {
        launch {
            // Only the request runs on Dispatchers.Default. The when below resumes in the
            // launching coroutine's context, where the view and toast calls happen.
            val entity = withContext(Dispatchers.Default) {
                requestLogin(verifyCode, this@SaveMoneyMobileVerifyActivity)
            }
            when (entity.code) {
                0 -> {
                    Api.SP.phone = phone
                    Api.SP.isPhoneBind = true
                    ToastUtils.showShort("登陆成功")
                    finish()
                    // Also closes the phone login screen that led here, if it is open.
                    ActivityUtils.finishActivity(SaveMoneyMobileLoginActivity::class.java)
                    // The event is sticky, so a subscriber that registers later still receives it.
                    EventBus.getDefault().postSticky(EventEntity("SM_MOBILE_LOGIN", 0))
                }
                else -> {
                    ToastUtils.showShort("${entity.msg}")
                    vciView.backFocusClearAll()
                }
            }
        }
    }

    private var loginType = 1
}
