/*
 * Shows a reward popup with an offered diamond amount, the number of chances left and an optional
 * two-minute countdown. setupView builds the screen from network images and the optional box, then
 * starts the timer. The close button dismisses and reports a Cancel result. The main button opens
 * a rewarded video ad and passes the ad's result on through resultCallback, which the caller must
 * set before the user taps for either result to arrive. The timer counts on a background Timer
 * thread and posts label updates to the main thread; dismiss stops it.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.entity.BoxRewardEntity
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.opt
import com.draroria.earnmore.utils.price
import com.brararel.kwnet.Api
import java.util.Timer
import java.util.TimerTask

class VideoDiamondDialog(context: Context, private val box: BoxRewardEntity? = null, private val scenario: String? = null, private var elapsedMillis: Int? = null) : BaseDialog(context) {

    override fun addLayout(): Int {
        return R.layout.dialog_video_diamond
    }

    override fun setupView() {
        InitUtils.sendEvent("popup_baoxiang_open")
        baseView.findViewById<ImageView>(R.id.iv_top_bg).loadNetworkImage(Api.Image.dialog_new_top)
        baseView.findViewById<ImageView>(R.id.iv_top_other_left).loadNetworkImage(Api.Image.dialog_new_top_other)
        baseView.findViewById<ImageView>(R.id.iv_top_other_right).loadNetworkImage(Api.Image.dialog_new_top_other)
        baseView.findViewById<ImageView>(R.id.iv_top_title_bg).loadNetworkImage(Api.Image.dialog_title_bg)
        baseView.findViewById<ImageView>(R.id.iv_diamond).loadNetworkImage(Api.Image.dialog_diamond_big)
        baseView.findViewById<ImageView>(R.id.iv_finger).loadNetworkImage(Api.Image.dialog_finger)
        // 按钮背景
        baseView.findViewById<ImageView>(R.id.iv_btn_bg).loadNetworkImage(Api.Image.dialog_btn_bg)
        // wechat
        baseView.findViewById<ImageView>(R.id.iv_wechat_tag).loadNetworkImage(Api.Image.dialog_wechat_green)
        // Assigning the flags replaces all of the text paint's flags rather than adding underline
        // to them.
        baseView.findViewById<TextView>(R.id.tv_bottom).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        // 关闭
        val ivClose = baseView.findViewById<ImageView>(R.id.iv_top_close)
        ivClose.loadNetworkImage(Api.Image.dialog_close_white)
        // Only this button reports a result when the dialog closes; calling dismiss from elsewhere
        // invokes no callback.
        ivClose.setOnClickListener {
            InitUtils.sendEvent("popup_baoxiang_close")
            dismiss()
            resultCallback?.invoke(TDADUtils.AdInfoM(null, TDADUtils.ResultType.Cancel))
        }
        scaleAnimationView(baseView.findViewById<View>(R.id.rl_cv_btn))
        // The single debounce drops quick repeat taps, so one burst opens one ad. The dialog stays
        // open and does not call dismiss itself.
        ClickUtils.applySingleDebouncing(baseView.findViewById<View>(R.id.rl_cv_btn)) {
            InitUtils.sendEvent("popup_baoxiang_click")
            TDADUtils.openRewardVideoAd(scenario, adResultCallback = {
                this@VideoDiamondDialog.resultCallback?.invoke(it)
            })
        }
        // With no box, the amount and chance labels keep their layout text.
        box?.let {
            baseView.findViewById<TextView>(R.id.tv_diamond_money).text = "+" + price(it.diamond?.toDouble())
            // Count null is treated as 0. Whether 20 minus the count is non-negative is the
            // condition passed to opt, with 20 - count and 0 as the alternatives. For example,
            // count 5 gives 15 and count 25 gives 0.
            baseView.findViewById<TextView>(R.id.tv_bottom).text = "仅剩余${(20 - (it.count ?: 0) >= 0).opt(20 - (it.count ?: 0), 0)}次机会"
        }
        startTimer()
    }

    internal var currentMillis: Int = 0
    private var boxTimer: Timer? = null

    /**
     * elapsedMillis is the time already run: each tick adds 1000 and the label shows 120 minus
     * whole seconds. Starting at 30000, the first tick gives 31000, shown as "01:29".
     */
    private fun startTimer() {
        // A null elapsedMillis means no countdown is shown and no Timer is created.
        if (elapsedMillis == null) {
            return
        }
        val tvTimer = baseView.findViewById<TextView>(R.id.tv_timer)
        currentMillis = elapsedMillis!!
        // Any earlier Timer is cancelled first, so a second call does not leave two tasks
        // advancing currentMillis.
        boxTimer?.cancel()
        boxTimer = Timer().also {
            it.schedule(object : TimerTask() {
                override fun run() {
                    currentMillis += 1000
                    // The task is cancelled on the tick that passes 120000, but that tick still
                    // posts. For example, 121000 reaches the else branch and shows "00:00".
                    if (currentMillis > 120000) {
                        boxTimer?.cancel()
                    }
                    if (currentMillis % 1000 == 0) {
                        // TimerTask.run executes off the main thread, so the TextView is changed
                        // only inside this posted block. The block reads currentMillis when it
                        // runs, not when it was posted.
                        Handler(Looper.getMainLooper()).post {
                            val seconds: Int = currentMillis / 1000
                            if (seconds <= 120) {
                                val diff = 120 - seconds
                                tvTimer.text = String.format("%02d:%02d", diff / 60, diff % 60)
                            } else {
                                tvTimer.text = "00:00"
                            }
                        }
                    }
                }
            }, 0, 1000)
        }
    }

    var resultCallback: ((TDADUtils.AdInfoM) -> Unit)? = null

    /**
     * The timer is cancelled after the dialog is dismissed, so no further increments are
     * scheduled.
     */
    override fun dismiss() {
        super.dismiss()
        boxTimer?.cancel()
    }
}
