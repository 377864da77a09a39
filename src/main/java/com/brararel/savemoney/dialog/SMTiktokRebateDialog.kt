package com.brararel.savemoney.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.brararel.savemoney.R
import com.brararel.savemoney.base.SMBaseDialog
import com.brararel.savemoney.utils.smPrice

/**
 * 抖音返现弹窗。回调：1 继续逛直播，2 去"我的"提现，0 关闭
 */
class SMTiktokRebateDialog(context: Context, private val amount: Float) : SMBaseDialog(context) {

    private var result = 0
    private var callback: ((Int) -> Unit)? = null

    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    override fun addLayout(): Int = R.layout.dialog_sm_tiktok_rebate

    override fun setupView() {
        findViewById<TextView>(R.id.tv_content).text = "您的抖音购物返现${smPrice(amount.toDouble())}元已到账"
        ClickUtils.applySingleDebouncing(findViewById<TextView>(R.id.tv_live)) {
            result = 1
            dismiss()
        }
        ClickUtils.applySingleDebouncing(findViewById<TextView>(R.id.tv_withdraw)) {
            result = 2
            dismiss()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            result = 0
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        callback?.invoke(result)
    }
}
