/*
 * Shows a revive offer with a countdown. show starts a TimerHandler that counts seconds down to
 * zero, reports the timeout through timeOverCallback, and then either hides the view or only stops
 * the timer. Tapping the reward button or calling stop ends the countdown early. The callback is
 * cleared each time it is handled, so it fires at most once per show.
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

class ReviveView : FrameLayout {

    private lateinit var tvTime: TextView
    private lateinit var btnView: View
    private lateinit var tvMemo: TextView
    private var onClickListener: OnClickListener? = null
    private var timerHandler: TimerHandler? = null
    private var seconds = 10
    var timeOverCallback: ((isSuccess: Boolean) -> Unit)? = null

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
        inflate(context, R.layout.custom_revive_view, this)
        tvTime = findViewById(R.id.tv_timer)
        btnView = findViewById(R.id.ll_reward_btn)
        tvMemo = findViewById(R.id.tv_memo)
        // timeOverCallback is cleared before hiding, so a tap never also reports a timeout.
        btnView.setOnClickListener {
            onClickListener?.onClick(this)
            timeOverCallback = null
            hidden()
            InitUtils.sendEvent("revive_button_click")
        }

    }

    /**
     * The listener is kept instead of passed to super, so only the inner reward button dispatches
     * it.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        onClickListener = listener
    }

    fun show(seconds: Int = 10, amount: Double?, autoHidden: Boolean = true) {
        InitUtils.sendEvent("revive_button_show")

        tvMemo.text = "复活最高得${price(amount)}元"
        // The previous countdown is stopped first, so two timers never decrement the same counter.
        timerHandler?.stop()
        visibility = VISIBLE
        this.seconds = seconds
        timerHandler = TimerHandler(1000, true) {
            // The value is shown before it is decremented. For show(3, ...) the timer displays 3,
            // 2, 1, 0 and invokes the callback with true on the fourth tick.
            tvTime.text = "${this.seconds}"
            if (this.seconds == 0) {
                timeOverCallback?.invoke(true)
                timeOverCallback = null
                if (autoHidden) hidden() else timerHandler?.stop()
            } else {
                this.seconds--
            }
        }
        timerHandler?.start()
    }

    fun hidden() {
        timerHandler?.stop()
        visibility = GONE
    }

    fun stop() {
        hidden()
        // The timer stops first, then any pending callback gets false for an interrupted
        // countdown. A callback that was already fired or cleared is skipped.
        timeOverCallback?.invoke(false)
        timeOverCallback = null
    }
}
