/*
 * Shows the popup that follows a question round, in one of two layouts chosen by type. Limit shows
 * the cash prize, the withdraw threshold and a ten-minute countdown. Upgrade asks the user to
 * watch an ad and shows the raised withdraw percent. Both send analytics events under one prefix,
 * dismiss the dialog, then report true or false through resultCallback.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.entity.PrizeListEntity
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.TimerHandler
import com.draroria.earnmore.utils.price

/**
 * 答题结果弹窗：
 * Limit：恭喜你 + 限时满额提现，带可提现倒计时
 * Upgrade：再接再厉 + 观看完整广告，能提升提现概率哦
 */
class QuestionResultDialog(
    context: Context,
    private val type: Type,
    private val lottery: PrizeListEntity? = null, // 现金
    private val percent: Int = 0 //提升概率
) :
    BaseDialog(context) {

    private lateinit var tvMessage: TextView
    private lateinit var tvBtnTitle: TextView
    private lateinit var rlBtn: View
    private lateinit var tvBottom: TextView
    private lateinit var tvTitle: TextView
    private lateinit var ivClose: ImageView
    /**
     * Created only in the Limit case; dismiss stops it so the countdown no longer redraws a closed
     * dialog.
     */
    private var timer: TimerHandler? = null
    /**
     * Analytics prefix: setupView appends a type suffix, then each action adds _open, _click or
     * _close, giving for example dialog_subject_result_limit_click.
     */
    private var eventValue = "dialog_subject_result"

    enum class Type {
        Limit, //恭喜你
        Upgrade, //看完广告
    }

    /**
     * Countdown budget in seconds; 600 is shown as ten minutes.
     */
    private var seconds = 600
    /**
     * Gets true when the main button is tapped and false when the close icon is tapped; it is
     * invoked after dismiss.
     */
    var resultCallback: ((Boolean) -> Unit)? = null
    override fun dismiss() {
        super.dismiss()
        timer?.stop()
    }

    override fun setupView() {
        tvMessage = findViewById(R.id.tv_message)
        tvBtnTitle = findViewById(R.id.tv_btn_title)
        rlBtn = findViewById(R.id.rl_cv_btn)
        tvBottom = findViewById(R.id.tv_bottom_message)
        tvTitle = findViewById(R.id.tv_title)
        ivClose = findViewById(R.id.iv_close)
        when (type) {
            Type.Limit -> {
                eventValue += "_limit"
                tvTitle.text = "恭喜你"
                // SpanUtils applies each style call to the text appended just before it, so the
                // prize amount and the threshold line get separate sizes and colours.
                val utils = SpanUtils.with(tvMessage).append("${price(lottery?.price)}元")
                    .setBold()
                    .setFontSize(45, true)
                    .setForegroundColor(Color.parseColor("#EF493D"))
                utils.append("\n限时满${price(lottery?.limitAmount)}元可立即提现")
                    .setBold()
                    .setFontSize(20, true)
                    .setForegroundColor(Color.parseColor("#743434"))
                    .create()
                tvBtnTitle.text = "去提现"
                // Stops any earlier timer before replacing it, so a repeated setup does not leave
                // two tickers updating the same view.
                timer?.stop()
                timer = TimerHandler(1000, true, {
                    // Each tick decrements first, so the first value shown is 09:59 and the last
                    // is 00:00; at -1 the timer stops without redrawing.
                    seconds -= 1
                    if (seconds < 0) {
                        timer?.stop()
                        return@TimerHandler
                    }
                    // Minutes and seconds are padded to two digits, so 125 seconds shows as 02:05.
                    SpanUtils.with(tvBottom)
                        .append("可提现时间：")
                        .setFontSize(15, true)
                        .setForegroundColor(Color.parseColor("#743434"))
                        .append(String.format("%02d:%02d", seconds / 60, seconds % 60))
                        .setFontSize(15, true)
                        .setForegroundColor(Color.parseColor("#EF493D"))
                        .create()
                })
                timer?.start()
            }

            Type.Upgrade -> {
                eventValue += "_percent"
                tvTitle.text = "再接再厉"
                SpanUtils.with(tvMessage)
                    .append("观看完整广告\n能提升提现概率哦")
                    .setBold()
                    .setFontSize(24, true)
                    .setForegroundColor(Color.parseColor("#743434"))
                    .create()
                tvBtnTitle.text = "提高概率"
                // percent is shown exactly as passed; with the default of 0 the text reads 0%.
                SpanUtils.with(tvBottom)
                    .append("下一次抽中")
                    .setBold()
                    .setFontSize(15, true)
                    .setForegroundColor(Color.parseColor("#743434"))
                    .append("提现概率${percent}%")
                    .setBold()
                    .setFontSize(15, true)
                    .setForegroundColor(Color.parseColor("#EF493D"))
                    .create()
            }
        }
        scaleSmallAnimationView(rlBtn)
        rlBtn.setOnClickListener {
            InitUtils.sendEvent(eventValue + "_click")
            // Dismissing first stops the countdown before the caller reacts to the result.
            dismiss()
            resultCallback?.invoke(true)
        }
        ivClose.setOnClickListener {
            InitUtils.sendEvent(eventValue + "_close")
            dismiss()
            resultCallback?.invoke(false)
        }
        InitUtils.sendEvent(eventValue + "_open")
    }

    override fun addLayout() = R.layout.dialog_question_result
    /**
     * An empty body swallows the back key, so the dialog closes only through the button or the
     * close icon.
     */
    override fun onBackPressed() {
    }
}
