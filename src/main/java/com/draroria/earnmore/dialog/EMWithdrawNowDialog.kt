/*
 * Shows a withdraw prompt with the given amount in large red text followed by 元, and logs open,
 * click and close events under one prefix. setupView binds the views, starts the button animation,
 * formats the amount and sets both listeners. Each listener records whether the button was tapped
 * and then calls dismiss. The overridden dismiss passes that flag to callback.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.price

//立即提现
class EMWithdrawNowDialog(context: Context, private val money: Double?) : BaseDialog(context) {
    /**
     * Prefix for every event logged here; the suffixes "_open", "_click" and "_close" are appended
     * to it.
     */
    private var eventName = "dialog_withdraw_now_global"
    private lateinit var tvMoney: TextView
    private lateinit var rlButton: RelativeLayout
    private lateinit var ivClose: ImageView

    /**
     * Gets true only if the button closed the dialog, and false otherwise.
     */
    var callback: ((Boolean) -> Unit)? = null
    private var isClick = false
    override fun addLayout() = R.layout.dialog_em_withdraw_now

    override  fun setupView() {
        InitUtils.sendEvent(eventName + "_open")
        tvMoney = findViewById(R.id.tv_money)
        rlButton = findViewById(R.id.rl_btn)
        ivClose = findViewById(R.id.iv_close)

        scaleSmallAnimationView(rlButton)

        // The price(money) text is bold at 100sp and 元 is at 50sp, both in the same red.
        SpanUtils.with(tvMoney)
            .append(price(money))
            .setBold()
            .setFontSize(100, true)
            .setForegroundColor(Color.parseColor("#F03434"))
            .append("元")
            .setFontSize(50, true)
            .setForegroundColor(Color.parseColor("#F03434"))
            .create()

        rlButton.setOnClickListener {
            InitUtils.sendEvent(eventName + "_click")
            // Set before dismiss because dismiss reads it when it invokes the callback.
            isClick = true
            dismiss()
        }

        ivClose.setOnClickListener {
            InitUtils.sendEvent(eventName + "_close")
            isClick = false
            dismiss()
        }


    }

    /**
     * Every call to dismiss reports isClick after the dialog closes, including calls from outside
     * these listeners.
     */
    override fun dismiss() {
        super.dismiss()
        callback?.invoke(isClick)
    }


}
