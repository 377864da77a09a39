/*
 * Dialog telling the user that a phone top-up failed and showing the compensation amount, with a
 * confirm area and a close image. Each dismiss passes isClick to callback, true only when the
 * confirm area was tapped.
 */
package com.brararel.savemoney.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ClickUtils
import com.brararel.savemoney.R
import com.brararel.savemoney.base.SMBaseDialog

@SuppressLint("ViewConstructor")
class SMMobileChargeBackDialog(context: Context, val money: Double?) : SMBaseDialog(context) {

    private lateinit var rlButton: RelativeLayout
    private lateinit var ivClose: ImageView
    private lateinit var tvContent: TextView
    private var isClick = false

    var callback: ((Boolean) -> Unit)? = null

    override fun addLayout(): Int {
        return R.layout.dialog_sm_mobile_charge_back
    }

    override fun setupView() {

        tvContent = findViewById(R.id.tv_content)
        rlButton = findViewById(R.id.rl_btn)
        ivClose = findViewById(R.id.iv_close)

        // money goes in through a Kotlin string template, so it shows in Double's toString form,
        // such as 5.0 for 5.
        tvContent.text = "您有一笔话费充值失败，我们将为您原路退款并且补偿${money}元，需要您授权绑定微信号。"

        // Repeat taps inside the debounce window are ignored. isClick is set first because dismiss
        // reads it at once.
        ClickUtils.applySingleDebouncing(rlButton) {
            isClick = true
            this.dismiss()
        }
        ivClose.setOnClickListener {
            isClick = false
            this.dismiss()
        }
    }

    /**
     * Runs on every call to dismiss, including ones not from these buttons.
     */
    override fun dismiss() {
        super.dismiss()
        callback?.invoke(isClick)
    }

}
