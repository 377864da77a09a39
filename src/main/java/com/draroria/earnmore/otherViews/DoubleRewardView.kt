/*
 * A countdown panel offering a doubled reward. show starts a TimerHandler whose callback counts
 * seconds down on the label. A tap on the reward button forwards to the stored listener, hides the
 * panel and logs an event.
 */
package com.draroria.earnmore.otherViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.draroria.earnmore.R
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.TimerHandler
import com.draroria.earnmore.utils.price

/**
 * 答对后的翻倍倒计时，和 ReviveView 一样只由奖励按钮触发点击
 */
class DoubleRewardView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val tvTime: TextView
    private val tvMemo: TextView
    private var onClickListener: OnClickListener? = null
    private var timerHandler: TimerHandler? = null
    private var seconds = 10

    init {
        inflate(context, R.layout.custom_revive_view, this)
        tvTime = findViewById(R.id.tv_timer)
        tvMemo = findViewById(R.id.tv_memo)
        findViewById<View>(R.id.ll_reward_btn).setOnClickListener {
            onClickListener?.onClick(this)
            stop()
            InitUtils.sendEvent("double_button_click")
        }
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        onClickListener = listener
    }

    fun show(seconds: Int = 10, amount: Double?, autoHidden: Boolean = true) {
        InitUtils.sendEvent("double_button_show")
        tvMemo.text = "翻倍最高得${price(amount)}元"
        // Stopping the previous timer first keeps repeated show calls from running two countdowns
        // against the shared seconds field.
        timerHandler?.stop()
        visibility = VISIBLE
        this.seconds = seconds
        timerHandler = TimerHandler(1000, true) {
            tvTime.text = "${this.seconds}"
            // Each tick shows the value before decrementing, so show(3) displays 3, 2, 1, 0, and
            // the tick that shows 0 ends the timer. With autoHidden false, the panel stays visible
            // showing 0.
            if (this.seconds == 0) {
                if (autoHidden) stop() else timerHandler?.stop()
            } else {
                this.seconds--
            }
        }
        timerHandler?.start()
    }

    fun stop() {
        timerHandler?.stop()
        visibility = GONE
    }
}
