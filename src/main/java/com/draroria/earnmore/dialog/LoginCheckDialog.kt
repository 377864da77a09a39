/*
 * Confirmation of the agreements before login. The content text is rebuilt with two clickable
 * links that open the user agreement or the privacy policy, and closing reports whether 同意并继续 was
 * chosen.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.flutter.FlutterMainActivity

/**
 * 登录前确认用户协议和隐私政策，callback 为 true 表示同意
 */
class LoginCheckDialog(context: Context, private val callback: (Boolean) -> Unit) :
    ContentDialog(context, "温馨提示", "", "同意并继续", "不同意") {

    override fun setupView() {
        super.setupView()
        val tvContent = findViewById<TextView>(R.id.tv_content)
        // Without LinkMovementMethod, the click spans would not receive taps.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        // Replaces the empty content text that was passed to the base constructor.
        SpanUtils.with(tvContent)
            .append("请阅读并同意")
            .append("《用户协议》").setClickSpan(Color.parseColor("#F04B3C"), false) {
                // false opens the user agreement and true opens the privacy policy, matching each
                // link's text.
                FlutterMainActivity.startWebAgreement(context, false)
            }
            .append("和")
            .append("《隐私政策》").setClickSpan(Color.parseColor("#F04B3C"), false) {
                FlutterMainActivity.startWebAgreement(context, true)
            }
            .create()
    }

    /**
     * Every exit except the OK button, including close and cancel, reports false.
     */
    override fun report() = callback(clicked == 1)
}
