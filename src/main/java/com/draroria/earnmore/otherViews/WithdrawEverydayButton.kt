/*
 * Shows a daily withdraw button whose look comes from a WithdrawEverydayEntity. Assigning info
 * redraws it through refreshView, which picks one of three states from isAllReceive, isReceive and
 * countdown. In one state it runs a per-second TimerHandler that shows the remaining time and
 * calls timeOverCallback when time runs out. Every constructor binds the child views in initView,
 * so they exist before info is set.
 */
package com.draroria.earnmore.otherViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.WithdrawEverydayEntity
import com.draroria.earnmore.utils.TimerHandler
import com.draroria.earnmore.utils.price

class WithdrawEverydayButton : FrameLayout {
    lateinit var tvCount: TextView
    private lateinit var tvPercent: TextView
    private lateinit var tvTopMessage: TextView
    private lateinit var topContent: View

    /**
     * Every assignment, even of the same value, redraws; null hides the button but keeps its
     * layout space.
     */
    var info: WithdrawEverydayEntity? = null
        set(value) {
            field = value
            refreshView()
        }
    var timeOverCallback: (() -> Unit)? = null

    constructor(context: Context) : super(context) {
        initView(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs, 0)

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs, defStyleAttr)
    }
    
    private fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        inflate(context, R.layout.withdraw_everyday_button, this)
        tvCount = findViewById(R.id.tv_count)
        tvPercent = findViewById(R.id.tv_count_percent)
        tvTopMessage = findViewById(R.id.tv_top_message)
        topContent = findViewById(R.id.ll_top_tag)
    }

    /**
     * refreshView stops this before drawing, so at most one countdown started here runs at a time.
     */
    internal var timerHandler: TimerHandler? = null

    private fun refreshView() {
        timerHandler?.stop()

        if (info == null) {
            visibility = View.INVISIBLE
            return
        } else {
            visibility = View.VISIBLE
        }
        // isAllReceive takes precedence; when both flags are 1 only this branch runs.
        if (info?.isAllReceive == 1) {
            tvCount.text = info?.correctCount?.toString()
            tvPercent.text = "/${info?.limitSubjectNum ?: 0}"
            topContent.visibility = View.VISIBLE
            tvTopMessage.text = "明日再来"
        } else if (info?.isReceive == 1) {
            // The elvis binds tighter than <, so a null countdown counts as -1 and lands here like
            // any negative value.
            if (info?.countdown ?: -1 < 0) {
                topContent.visibility = View.VISIBLE
                tvTopMessage.text = "最高抽${price(info?.maxAmount)}元"
                tvCount.text = info?.correctCount?.toString()
                tvPercent.text = "/${info?.limitSubjectNum ?: 0}"
            } else {
                topContent.visibility = View.VISIBLE
                tvTopMessage.text = "立即提现\n可提现${price(info?.amount)}元"
                tvPercent.text = ""
                timerHandler?.stop()
                // countdown is in milliseconds and is cut to whole seconds: 125000 gives 125, and
                // the first tick shows 02:04. Until that tick, tvCount keeps its old text.
                var time = (info?.countdown ?: 0) / 1000
                // Ticks once per second, showing mm:ss until the countdown runs out
                timerHandler = TimerHandler(1000, true) {
                    time--
                    if (time < 0) {
                        timerHandler?.stop()
                        timeOverCallback?.invoke()
                        return@TimerHandler
                    }
                    tvCount.text = String.format("%02d:%02d", time / 60, time % 60)
                }.also {
                    it.start()
                }
            }
        } else {
            tvTopMessage.text = "最高抽${price(info?.maxAmount)}元"
            // Missing counts read as 0, so when both are null the condition holds and the withdraw
            // text replaces the default.
            if ((info?.correctCount ?: 0) >= (info?.limitSubjectNum ?: 0)) {
                tvTopMessage.text = "立即提现\n最高抽${price(info?.maxAmount)}元"
            }
            tvCount.text = info?.correctCount?.toString()
            tvPercent.text = "/${info?.limitSubjectNum ?: 0}"
            topContent.visibility = View.VISIBLE
        }
    }
}
