/*
 * Shows the daily diamond task card: it inflates its layout, finds a TaskFragment to hand video
 * requests to, and wires the static images and the button click at construction. initData stores
 * the task entity and derives times and current from it, then refreshData redraws the title,
 * progress bar and button color and picks the views to pulse. scaleAnimation drives that pulse on
 * an endlessly repeating animator, which the attach and detach callbacks start and stop. The
 * button click compares the same times and current fields, so it reflects the last initData call.
 */
package com.draroria.earnmore.otherViews

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.MainActivity
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.TaskEntity
import com.draroria.earnmore.tab.TaskFragment
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.loadNetworkImage
import com.brararel.kwnet.Api

import java.lang.ref.WeakReference

class TaskDailyEarn constructor(
    context: Context, attributeSet: AttributeSet? = null
) :
    FrameLayout(context, attributeSet) {

    /**
     * Null until the first refreshData; only one animator is kept, and the previous one is
     * canceled before it is replaced.
     */
    private var scaleValueAnimator: ValueAnimator? = null

    // Views that pulse with the scale animation
    private val childTaskWeakViews by lazy { arrayListOf<WeakReference<View>>() }

    private var taskEntity: TaskEntity? = null

    /**
     * These initializers run while taskEntity is still null, so they always give 1 and 0; the real
     * values arrive through initData.
     */
    private var times = taskEntity?.times ?: 1

    private var current = taskEntity?.diamondCount ?: 0

    private var fragment: TaskFragment? = null

    init {
        addView(View.inflate(context, R.layout.item_task_rcv2, null))

        (ActivityUtils.getTopActivity() as? MainActivity)?.let { ac ->
            ac.supportFragmentManager.fragments.forEach {
                // Looked up once, and only when the top activity is a MainActivity. With several
                // TaskFragment instances the last one wins; with none, fragment stays null.
                if (it is TaskFragment) {
                    fragment = it
                }
            }
        }

        initViews()
    }

    fun initData(taskEntity : TaskEntity?){
        this.taskEntity = taskEntity

        // A null entity or null fields fall back to 1 and 0, which leaves one remaining claim.
        times = taskEntity?.times ?: 1
        current = taskEntity?.diamondCount ?: 0

        refreshData()
    }

    private fun refreshData(){
        this.findViewById<TextView>(R.id.tvTitle).text = taskEntity?.text


        val ivFinger = findViewById<ImageView>(R.id.iv_finger)
        // The remaining count is times minus current: times 5 and current 2 leave 3, so the finger
        // shows and the button stays active; times 3 and current 3 leave 0 and hide it.
        ivFinger.visibility = if (times - current > 0) View.VISIBLE else View.GONE

        val rewardTickProgressBar = findViewById<MyTickProgressBar>(R.id.rewardTickProgressBar)
        rewardTickProgressBar.setMaxIndex(times.toFloat())
        // The tick positions are fixed at 3, 10 and 20 whatever times is.
        rewardTickProgressBar.setTickIndexArray(arrayListOf(3, 10, 20))
        rewardTickProgressBar.setCurrentIndex(current.toFloat(), true)

        var sizeSpan = RelativeSizeSpan(1.2f)
        var colorSpan = ForegroundColorSpan(Color.parseColor("#FC4A4A"))
        var span = SpannableString("翻2倍")
        // Indexes 1 to 2 cover only the digit, which gets the red color and the 1.2x size; the
        // same two span objects are set on all three strings.
        span.setSpan(colorSpan, 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        span.setSpan(sizeSpan, 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        this.findViewById<TextView>(R.id.tv_double).text = span

        span = SpannableString("翻3倍")

        span.setSpan(colorSpan, 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        span.setSpan(sizeSpan, 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        this.findViewById<TextView>(R.id.tv_three_times).text = span

        span = SpannableString("翻5倍")
        span.setSpan(colorSpan, 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        span.setSpan(sizeSpan, 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        this.findViewById<TextView>(R.id.tv_five_times).text = span
        val layoutButtonBg = this.findViewById<View>(R.id.layoutButtonBg)
        // Once current reaches or passes times the button turns gray; otherwise it gets the normal
        // drawable and the dark red card color.
        if (current >= times) {
            layoutButtonBg.findViewById<CardView>(R.id.cv1)
                .setCardBackgroundColor(Color.parseColor("#666666"))
            layoutButtonBg.findViewById<View>(R.id.vTask)
                .setBackgroundResource(R.drawable.shape_task_child_button_gray)
        } else {
            layoutButtonBg.findViewById<CardView>(R.id.cv1)
                .setCardBackgroundColor(Color.parseColor("#692822"))
            layoutButtonBg.findViewById<View>(R.id.vTask)
                .setBackgroundResource(R.drawable.shape_task_child_button)
        }

        // Cleared on every refresh so a finished task stops pulsing; with nothing left to claim
        // the list stays empty and the restarted animator changes no view.
        childTaskWeakViews.clear()
        if (times - current > 0) {
            childTaskWeakViews.add(WeakReference<View>(findViewById(R.id.rlTaskButton)))
            childTaskWeakViews.add(WeakReference(ivFinger))
        }

        scaleAnimation()
    }

    private fun initViews(){
        this.findViewById<TextView>(R.id.tvTaskTitle).text = "每日必赚"
        this.findViewById<ImageView>(R.id.iv_task_banner)
            .loadNetworkImage(Api.Image.red_banner)
        this.findViewById<ImageView>(R.id.iv_cloud_left)
            .loadNetworkImage(Api.Image.cloud_left)
        this.findViewById<ImageView>(R.id.iv_cloud_right)
            .loadNetworkImage(Api.Image.cloud_right)
        this.findViewById<ImageView>(R.id.iv_finger)
            .loadNetworkImage(Api.Image.dialog_finger)

        val rlTaskButton = this.findViewById<View>(R.id.rlTaskButton)
        // The debounced listener ignores rapid repeat taps, and the remaining count is read at tap
        // time, so it uses the values from the latest initData.
        ClickUtils.applySingleDebouncing(rlTaskButton) {
            InitUtils.sendEvent("renwu_lingzuanshi_click")
            if (times - current > 0) {
                watchDiamondVideo()

            } else {
                ToastUtils.showShort("明日再来")
            }
        }

    }


    private fun scaleAnimation() {
        scaleValueAnimator?.cancel()
        scaleValueAnimator = ValueAnimator()
        // Added to 1 in the listener, these give scales of 1, 1.1, 0.95 and back to 1 across each
        // 500 ms cycle, repeated without end.
        scaleValueAnimator!!.setFloatValues(0f, 0.1f, -0.05f, 0f)
        scaleValueAnimator!!.setDuration(500)
        scaleValueAnimator!!.cancel()
        scaleValueAnimator!!.removeAllUpdateListeners()
        scaleValueAnimator!!.setTarget(null)
        scaleValueAnimator!!.setRepeatCount(ValueAnimator.INFINITE)
        scaleValueAnimator!!.addUpdateListener { animation ->
            val floatValue = animation.animatedValue as Float
            for (i in childTaskWeakViews) {
                // A referenced view may already have been collected, so every access checks for
                // null first.
                if (i.get() != null) {
                    i.get()!!.scaleX = (floatValue + 1)
                }
                if (i.get() != null) {
                    i.get()!!.scaleY = (floatValue + 1)
                }
            }
        }
        scaleValueAnimator!!.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The pulse repeats forever, so it stops while the card is off the window and starts
        // again when the card comes back.
        scaleValueAnimator?.cancel()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts only if refreshData has already created the animator; before initData this does
        // nothing.
        scaleValueAnimator?.start()
    }

    private fun watchDiamondVideo() {
        // Does nothing when no TaskFragment was found at construction.
        fragment?.watchVideoAction()
    }
}
