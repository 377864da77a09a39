/*
 * Shows a seven-day sign-in reward for one Sign entry and reports which action closed it.
 * setupView binds the views, wires close, "only" and main-button clicks that each set resultType
 * and dismiss, then calls refreshView to fill the texts. refreshView has two layouts: day 7 shows
 * a fixed 100 prize, while any other day, including a null sign, shows amounts taken from
 * getShowReward. The dismiss override passes the stored resultType to resultCallback after the
 * dialog closes.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.blankj.utilcode.util.SpanUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.entity.Sign7ListEntity
import com.draroria.earnmore.entity.getShowReward
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.price
import com.brararel.kwnet.Api

/**
 * 7天签到弹窗
 */
class Sign7V2Dialog(
    context: Context,
    private val sign:Sign7ListEntity.Sign?,
    private val isSignResult:Boolean = false,
) : BaseDialog(context) {

    private lateinit var tvMoney: TextView
    private lateinit var tvTitle:TextView
    private lateinit var tvMemo:TextView
    private lateinit var tvButton:TextView
    private lateinit var tvOnly:TextView
    private lateinit var rlButton:RelativeLayout
    private lateinit var ivClose:ImageView

    /**
     * Codes reported to resultCallback: 0 for the close icon, 1 for the main button, 2 for the
     * "only" button. It starts at 0, so a dismissal not caused by a button reports 0.
     */
    private var resultType:Int = 0

    var resultCallback:((Int)->Unit)? = null

    override fun addLayout(): Int {
        return R.layout.dialog_sign7_v2
    }

    override fun setupView() {
        tvMoney = findViewById(R.id.tvRedEnvelopeAmount)
        tvTitle = findViewById(R.id.tvContinuousSignIn)
        tvMemo = findViewById(R.id.tvRedEnvelopeDetail)
        tvButton = findViewById(R.id.tvDoubleGet)
        rlButton = findViewById(R.id.rlDoubleGet)
        tvOnly = findViewById(R.id.tvOnlyGet)
        ivClose = findViewById(R.id.iv_close)


        ivClose.loadNetworkImage(Api.Image.dialog_close_white)

        ivClose.setOnClickListener {
            resultType = 0
            dismiss()
        }

        tvOnly.setOnClickListener {
            resultType = 2
            dismiss()
        }

        rlButton.setOnClickListener {
            resultType = 1
            dismiss()
        }
        scaleSmallAnimationView(rlButton)

        refreshView()

    }

    private fun refreshView(){
        // A null sign maps to -1, leaving the title blank instead of showing a day count.
        val day = sign?.day ?: -1
        tvTitle.text = if (day == -1) { "" } else { "已连续签到${sign?.day}天" }

        // A null sign also lands here, since null differs from 7, and its amounts reach price as
        // null.
        if (sign?.day != 7){
            SpanUtils.with(tvMoney)
                .append(price(sign?.let { getShowReward(it) }?.amount))
                .setForegroundColor(Color.parseColor("#F03434"))
                .setFontSize(100, true)
                .setBold()
                .append("元")
                .setForegroundColor(Color.parseColor("#F03434"))
                .setFontSize(40, true)
                .create()

            // Days left is 7 minus the day, e.g. day 3 gives 4; a null sign counts as day 0 and
            // gives 7.
            SpanUtils.with(tvMemo).append("再签${7-(sign?.day ?: 0)}天,可获得100元话费券包").setForegroundColor(Color.parseColor("#F03434")).setFontSize(19, true).create()

            // rewardType 3 labels the button with the plain amount through price's two-argument
            // form; any other type labels it with twice the amount, e.g. 0.5 shows price(1.0).
            tvButton.text = if (sign?.let { getShowReward(it) }?.rewardType == 3) {
                "立领${price(sign?.let { getShowReward(it) }?.amount ?: 0.00,1)}元现金"
            } else {
                "翻倍领${price(sign?.let { getShowReward(it) }?.amount?.times(2))}元"
            }

            tvOnly.text = "只领${price(sign?.let { getShowReward(it) }?.amount)}元"
            // Hidden only for rewardType 3; a null sign yields null, which isn't 3, so it stays
            // visible.
            tvOnly.isVisible = sign?.let { getShowReward(it) }?.rewardType != 3

        }else{
            // Day 7 ignores the entry's reward and always shows 100.
            SpanUtils.with(tvMoney)
                .append("100")
                .setForegroundColor(Color.parseColor("#F03434"))
                .setFontSize(100, true)
                .setBold()
                .append("元")
                .setForegroundColor(Color.parseColor("#F03434"))
                .setFontSize(40, true)
                .create()
            SpanUtils.with(tvMemo).append("话费红包").setForegroundColor(Color.parseColor("#F03434")).setFontSize(34, true).create()

            tvOnly.isVisible = false
            tvButton.text = "立即领取"
            // isSignResult affects only the day-7 layout, replacing the title and button text.
            if (isSignResult){
                tvTitle.text = "恭喜获得"
                tvButton.text = "立即查看"
            }

        }

    }

    /**
     * Runs on every dismissal, whatever triggered it, and reports after super.dismiss has closed
     * the dialog.
     */
    override fun dismiss() {
        super.dismiss()
        resultCallback?.invoke(resultType)
    }


}
