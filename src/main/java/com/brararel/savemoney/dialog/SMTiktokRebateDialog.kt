/*
 * Announces a credited shopping rebate and forwards the user's choice as an Int code. Unlike the
 * other dialogs, no button here dismisses the window. Every path, cancel included, only invokes
 * the callback, so the caller must close the dialog.
 */
package com.brararel.savemoney.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.brararel.savemoney.R
import com.brararel.savemoney.base.SMBaseDialog
import com.brararel.savemoney.utils.smPrice

/**
 * 抖音返现弹窗。回调：1 继续逛直播，2 去"我的"提现，0 关闭；由调用方在回调里关闭弹窗
 */
class SMTiktokRebateDialog(context: Context, private val amount: Float) : SMBaseDialog(context) {

    private var callback: ((Int) -> Unit)? = null

    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    override fun addLayout(): Int = R.layout.dialog_sm_tiktok_rebate

    override fun setupView() {
        // amount is widened to Double for smPrice formatting.
        findViewById<TextView>(R.id.tv_content).text = "您的抖音购物返现${smPrice(amount.toDouble())}元已到账"
        ClickUtils.applySingleDebouncing(findViewById<TextView>(R.id.tv_live)) {
            callback?.invoke(1)
        }
        ClickUtils.applySingleDebouncing(findViewById<TextView>(R.id.tv_withdraw)) {
            callback?.invoke(2)
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            callback?.invoke(0)
        }
        // Cancelling, such as a back press, reports 0 like the close icon, so the caller gets one
        // code for every plain exit.
        setOnCancelListener { callback?.invoke(0) }
    }
}
