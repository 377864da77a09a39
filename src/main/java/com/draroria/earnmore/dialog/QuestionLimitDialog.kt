/*
 * Shows a dialog with three selectable amount tiers, loads its figures asynchronously and can
 * close itself when a countdown runs out. setupView binds the views, wires the tier, close and
 * button clicks, then calls requestForData. requestForData runs requestLimitInfo on the IO
 * dispatcher, stores the result in info and calls refreshViews, which redraws every text and
 * highlight from info and current. The seconds and timer fields are shared between the countdown
 * callback and dismiss. Analytics events named from eventValue are sent on open, close and button
 * click.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.entity.LimitRewardInfoEntity
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.TimerHandler
import com.draroria.earnmore.utils.opt
import com.draroria.earnmore.utils.price
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuestionLimitDialog(context: Context, private val id: Int) : BaseDialog(context) {

    private val eventValue = "withdraw_limit"

    private lateinit var ivClose: ImageView
    private lateinit var rlItem0: RelativeLayout
    private lateinit var rlItem1: RelativeLayout
    private lateinit var rlItem2: RelativeLayout
    private lateinit var tvItem0: TextView
    private lateinit var tvItem1: TextView
    private lateinit var tvItem2: TextView
    private lateinit var ivItemNormal0: ImageView
    private lateinit var ivItemSelected0: ImageView
    private lateinit var ivItemNormal1: ImageView
    private lateinit var ivItemSelected1: ImageView
    private lateinit var ivItemNormal2: ImageView
    private lateinit var ivItemSelected2: ImageView
    private lateinit var tvBottom: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvTag: TextView
    private lateinit var rlBtn: View

    /**
     * Index of the selected tier, 0 to 2; it picks the highlighted item and the amount shown in
     * the bottom text, and starts at 0, so the first tier is selected before any tap.
     */
    private var current = 0
    /**
     * Null until the request returns; refreshViews passes its nullable fields straight to price.
     */
    private var info: LimitRewardInfoEntity? = null

    override fun addLayout(): Int {
        return R.layout.dialog_question_limit
    }

    override fun setupView() {
        InitUtils.sendEvent("${eventValue}_open")
        tvItem0 = findViewById(R.id.tv_item_0)
        ivItemNormal0 = findViewById(R.id.iv_normal_0)
        ivItemSelected0 = findViewById(R.id.iv_selected_0)
        tvItem1 = findViewById(R.id.tv_item_1)
        ivItemNormal1 = findViewById(R.id.iv_normal_1)
        ivItemSelected1 = findViewById(R.id.iv_selected_1)
        tvItem2 = findViewById(R.id.tv_item_2)
        ivItemNormal2 = findViewById(R.id.iv_normal_2)
        ivItemSelected2 = findViewById(R.id.iv_selected_2)
        tvTag = findViewById(R.id.tv_limit_tag)
        tvTitle = findViewById(R.id.tv_title)
        rlBtn = findViewById(R.id.rl_cv_btn)
        tvBottom = findViewById(R.id.tv_bottom_memo)


        rlItem0 = findViewById(R.id.rl_item_0)
        rlItem1 = findViewById(R.id.rl_item_1)
        rlItem2 = findViewById(R.id.rl_item_2)
        ivClose =findViewById(R.id.iv_limit_close)

        ivClose.setOnClickListener {
            InitUtils.sendEvent("${eventValue}_close")
            dismiss()
        }

        rlItem0.setOnClickListener {
            current = 0
            refreshViews()
        }
        rlItem1.setOnClickListener {
            current = 1
            refreshViews()
        }
        rlItem2.setOnClickListener {
            current = 2
            refreshViews()
        }
        // The request is launched in a coroutine, so the texts are only filled once it completes.
        requestForData()

        rlBtn.setOnClickListener {
            InitUtils.sendEvent("${eventValue}_click")
            // onLimitClick gets the dialog itself and runs inside a coroutine launched from it.
            launch {
                onLimitClick(this@QuestionLimitDialog)
            }
        }

    }

    internal fun requestForData(){
        launch {
            val entity = withContext(Dispatchers.IO) {
                requestLimitInfo(this@QuestionLimitDialog)
            }
            info = entity.data
            refreshViews()
            // Stops any earlier timer so that calling requestForData again leaves only one
            // countdown ticking.
            timer?.stop()
            // countdown is given in milliseconds
            seconds = ((info?.countdown ?: 0) / 1000)
            // Integer division truncates: a countdown of 125500 gives 125 seconds, while a null
            // countdown or one under 1000 gives 0, so no timer starts and tvTag keeps its text.
            if(seconds > 0){
                // Each tick lowers seconds before checking it: from 125 the first tick shows
                // "02:04失效". The display reaches "00:00失效", and the dialog closes on the next
                // tick, when seconds drops to -1.
                timer = TimerHandler (1000, true){
                    seconds --
                    if(seconds < 0 ){
                        timer?.stop()
                        dismiss()
                    }else {
                        tvTag.text = String.format("%02d:%02d失效", seconds/60, seconds%60)
                    }
                }
                timer?.start()
            }
        }
    }

    /**
     * The close button and countdown expiry both end here, and stopping the timer keeps its
     * callback from writing to tvTag after the dialog is gone.
     */
    override fun dismiss() {
        super.dismiss()
        timer?.stop()
    }

    var seconds = 0
    var timer:TimerHandler? = null

    /**
     * Rebuilds all texts and highlights from info and current; it is called after the data loads
     * and after each tier tap.
     */
    private fun refreshViews() {
        tvTitle.text = "${price(info?.tempAmount, 4)}元"
        tvItem0.text = "${price(info?.limitAmount)}元"
        tvItem1.text ="${price(info?.limitAmount2)}元"
        tvItem2.text = "${price(info?.limitAmount3)}元"
        // Each tier has a normal and a selected image, and for every tier exactly one of the pair
        // is visible.
        ivItemNormal0.visibility = if(current == 0) View.GONE else View.VISIBLE
        ivItemSelected0.visibility = if(current == 0) View.VISIBLE else View.GONE
        ivItemNormal1.visibility = if(current == 1) View.GONE else View.VISIBLE
        ivItemSelected1.visibility = if(current == 1) View.VISIBLE else View.GONE
        ivItemNormal2.visibility = if(current == 2) View.GONE else View.VISIBLE
        ivItemSelected2.visibility = if(current == 2) View.VISIBLE else View.GONE

        // The text color of each tier depends only on whether it is the current one.
        tvItem0.setTextColor((current == 0).opt(Color.parseColor("#ffffff"), Color.parseColor("#7A2A16")))
        tvItem1.setTextColor((current == 1).opt(Color.parseColor("#ffffff"), Color.parseColor("#7A2A16")))
        tvItem2.setTextColor((current == 2).opt(Color.parseColor("#ffffff"), Color.parseColor("#7A2A16")))

        // Each append is followed by the style calls for that segment. The required amount is
        // taken with listOf(...)[current], so current must stay within 0 to 2, which the three
        // tier click handlers ensure.
        SpanUtils.with(tvBottom)
            .append("提现条件\n\n")
            .setBold()
            .setForegroundColor(Color.parseColor("#7A2A16"))
            .setFontSize(16, true)
            .append("满足条件立即提现：余额满足")
            .setForegroundColor(Color.parseColor("#7C5E53"))
            .setFontSize(12, true)
            .append(price(listOf(info?.limitAmount, info?.limitAmount2, info?.limitAmount3)[current]))
            .setForegroundColor(Color.parseColor("#F03434"))
            .setFontSize(12, true)
            .append("元\n当前余额：")
            .setForegroundColor(Color.parseColor("#7C5E53"))
            .setFontSize(12, true)
            .append(price(info?.tempAmount, 4))
            .setForegroundColor(Color.parseColor("#F03434"))
            .setFontSize(12, true)
            .append("元\n仅通过观看激励视频增加的红包会增加进度")
            .setForegroundColor(Color.parseColor("#7C5E53"))
            .setFontSize(12, true)
            .create()

    }
}
