/*
 * Shows the credited cashback amount and reports through a Boolean callback how the dialog was
 * closed. The button and the close icon each set isClick and then call dismiss. The overridden
 * dismiss closes the window first and then passes isClick to the callback. A dismiss call from
 * anywhere else reports the last value set, which is false by default.
 */
package com.brararel.savemoney.dialog

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.brararel.savemoney.R
import com.brararel.savemoney.base.SMBaseDialog
import com.brararel.savemoney.entity.SMCashBackEntity

/**
 * 返现到账弹窗。回调 true = 点了"查看订单"，关闭为 false
 */
class SMCashbackDialog(activity: Activity, private val entity: SMCashBackEntity) : SMBaseDialog(activity) {

    private var isClick = false
    private var callback: ((Boolean) -> Unit)? = null

    fun setCallback(callback: (Boolean) -> Unit) {
        this.callback = callback
    }

    override fun addLayout(): Int = R.layout.dialog_sm_cash_back

    override fun setupView() {
        // A null money value is shown as ￥0.
        findViewById<TextView>(R.id.tv_money).text = "￥${entity.money ?: "0"}"
        val button = findViewById<TextView>(R.id.tv_btn)
        // Debounced, so repeated fast taps cause one dismiss and one callback instead of several.
        ClickUtils.applySingleDebouncing(button) {
            isClick = true
            dismiss()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            isClick = false
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Runs on every dismiss call, after the window has closed, so the callback fires once per
        // call.
        callback?.invoke(isClick)
    }
}
