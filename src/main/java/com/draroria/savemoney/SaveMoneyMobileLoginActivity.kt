/*
 * Phone-number login screen: it shows a number field, a consent checkbox with clickable agreement
 * links, and a button that requests an SMS code and then opens SaveMoneyMobileVerifyActivity with
 * the number. A tap on the button goes through consent, asking with LoginCheckDialog when the box
 * is unchecked, then a length check, then getVerificationCode. getVerificationCode checks the
 * format and calls requestVerificationCode on the IO dispatcher. A static LoginCallback stored by
 * startLoginActivity is read in finish. EventBus gets "SM_MOBILE_LOGIN" events: 1 when the user
 * switches to one-key login, and -1 whenever the screen is destroyed.
 */
package com.draroria.savemoney

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseActivity
import com.draroria.earnmore.dialog.LoginCheckDialog
import com.draroria.earnmore.entity.EventEntity
import com.draroria.earnmore.flutter.FlutterMainActivity
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.opt
import com.brararel.kwnet.Api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import org.greenrobot.eventbus.EventBus

class SaveMoneyMobileLoginActivity : BaseActivity() {
    companion object {
        /**
         * Kept in the companion, so it belongs to no single screen instance; only
         * startLoginActivity sets it and only finish reads it.
         */
        private var loginCallback: LoginCallback? = null

        fun startLoginActivity(bundle: Bundle? = null,loginCallback: LoginCallback) {
            Companion.loginCallback = loginCallback
        }
    }


    private lateinit var ivNavBack: ImageView
    lateinit var etMobile: EditText
    private lateinit var cdBtn: CardView
    private lateinit var tvChange: TextView
    private lateinit var topMarginView: View
    private lateinit var ivCheck: ImageView
    private lateinit var tvCheck: TextView

    //是否勾选
    var isCheck = false

    //是否完成回调处理
    private var isLoginCallback = false
    /**
     * Blocks overlapping code requests; getVerificationCode sets it before the IO call and clears
     * it after the result is handled.
     */
    private var isRequest = false


    override fun getLayoutId(): Int {
        return R.layout.activity_save_money_mobile_login
    }

    override fun onCreate() {
        InitUtils.sendEvent("shoujihaomadenglu")
        ivNavBack = findViewById(R.id.iv_nav_back)
        etMobile = findViewById(R.id.et_mobile)
        cdBtn = findViewById(R.id.cd_mobile_login_btn)
        tvChange = findViewById(R.id.tv_type_change)
        topMarginView = findViewById(R.id.top_margin_view)
        ivCheck = findViewById(R.id.iv_check)
        tvCheck = findViewById(R.id.tv_check)

        setupPrivacy()

        // Sizes the spacer view to the status bar height (a 24 px bar gives a 24 px spacer), so
        // content starts below the bar.
        val topLayoutParams = topMarginView.layoutParams
        topLayoutParams.height = BarUtils.getStatusBarHeight()
        topMarginView.layoutParams = topLayoutParams
        etMobile.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // The colour only tracks whether the field is empty, not whether the number is valid.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0.toString().isNotEmpty()) {
                    cdBtn.setCardBackgroundColor(Color.parseColor("#FFE8422B"))
                } else {
                    cdBtn.setCardBackgroundColor(Color.parseColor("#FFBBBBBB"))
                }
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        ivNavBack.setOnClickListener {
            finish()
        }
        cdBtn.setOnClickListener {
            launch {
                // An empty field makes the tap a no-op, with no dialog and no toast.
                if (etMobile.length() <= 0) {
                    return@launch
                }
                if (!isCheck) {
                    //未勾选时弹出确认框，等待用户的选择结果
                    isCheck = withContext(Dispatchers.Main) {
                        // Suspends the coroutine until the dialog's callback resumes it with the
                        // user's choice; that choice replaces isCheck, and loadCheck then redraws
                        // the icon to match.
                        suspendCoroutine { continuation ->
                            LoginCheckDialog(this@SaveMoneyMobileLoginActivity) {
                                continuation.resume(it)
                            }.show()
                        }
                    }
                    loadCheck()
                }
                // A refusal in the dialog ends the flow here.
                if (!isCheck) {
                    return@launch
                }
                // Only the length is checked here: a 10-digit entry is rejected with a toast, and
                // any 11-character entry goes on to the format check in getVerificationCode.
                if (etMobile.text == null || etMobile.text.isEmpty() || etMobile.text.length != 11) {
                    ToastUtils.showShort("手机号码不能为空或位数不对")
                    return@launch
                }
                getVerificationCode()
            }

        }
        // Repeated fast taps are ignored. The 1 event is posted before finish, so a listener can
        // switch to one-key login as this screen closes.
        ClickUtils.applySingleDebouncing(tvChange) {
            //一键登录按钮点击
            InitUtils.sendEvent("yijiandenglu_anniu_click")
            EventBus.getDefault().post(EventEntity("SM_MOBILE_LOGIN", 1))
            finish()
        }
        BarUtils.setStatusBarLightMode(this, true)
        ivCheck.setOnClickListener {
            isCheck = !isCheck
            loadCheck()
        }
    }

    fun loadCheck() {
        // Chooses the yes or no icon string resource by isCheck, then resolves it to an image URL
        // through Api.Image.getUrl.
        ivCheck.loadNetworkImage(Api.Image.getUrl(getString(isCheck.opt(R.string.icon_check_yes, R.string.icon_check_no))))
    }

    private fun setupPrivacy() {
        // ClickableSpan underlines and recolours link text by default, so each span overrides
        // updateDrawState to keep it black and plain. The flag passed to startWebAgreement tells
        // the links apart: false for the service agreement, true for the privacy agreement.
        SpanUtils.with(tvCheck)
            .append("请阅读并同意")
            .setForegroundColor(ResourcesCompat.getColor(resources, R.color.text9, null))
            .append("《又省用户服务协议》")
            .setBold()
            .setForegroundColor(ResourcesCompat.getColor(resources, android.R.color.black, null))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(p0: View) {
                    FlutterMainActivity.startWebAgreement(this@SaveMoneyMobileLoginActivity,false)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.setColor(ResourcesCompat.getColor(resources, android.R.color.black, null))
                    ds.isUnderlineText = false
                }
            })
            .append("   ")
            .append("《又省隐私协议》")
            .setBold()
            .setForegroundColor(ResourcesCompat.getColor(resources, android.R.color.black, null))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(p0: View) {
                    FlutterMainActivity.startWebAgreement(this@SaveMoneyMobileLoginActivity,true)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.setColor(ResourcesCompat.getColor(resources, android.R.color.black, null))
                    ds.isUnderlineText = false
                }
            })
            .create()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Posted on every destroy, including after the tvChange path has already posted 1.
        EventBus.getDefault().post(EventEntity("SM_MOBILE_LOGIN", -1))
    }

    override fun finish() {
        super.finish()
        // login() runs only when the screen closes with the phone bound, that is after a login;
        // closing it otherwise leaves the callback uncalled.
        isLoginCallback = Api.SP.isPhoneBind
        if (isLoginCallback) {
            loginCallback?.login()
        }
    }

    interface LoginCallback {
        fun login()
    }

    /**
     * Runs on the activity's scope and re-validates the number with RegexUtils.isMobileSimple,
     * because the button path only checked the length. The text is read once into mobile, so the
     * number sent matches the one passed to the verify screen.
     */
    fun getVerificationCode() {
        launch {
            if (isRequest) return@launch
            if (!RegexUtils.isMobileSimple(etMobile.text.toString())) {
                ToastUtils.showShort("手机号码格式有误")
                return@launch
            }
            isRequest = true
            val mobile = etMobile.text.toString()
            val entity = withContext(Dispatchers.IO) {
                requestVerificationCode(mobile)
            }
            // A non-zero code shows the server's message. Code 0 with success not true (false or
            // null) shows a generic retry toast. Only success == true opens the verify screen with
            // the number under "phone".
            if (entity.code != 0) {
                ToastUtils.showShort("${entity.msg}")
            } else {
                if (entity.success == true) {
                    val intent =
                        Intent(this@SaveMoneyMobileLoginActivity, SaveMoneyMobileVerifyActivity::class.java)
                    intent.putExtra("phone", mobile)
                    startActivity(intent)
                } else {
                    ToastUtils.showShort("请稍后再试")
                }
            }
            // Reached on every handled response, so a later tap can request a code again.
            isRequest = false
        }
    }

}
