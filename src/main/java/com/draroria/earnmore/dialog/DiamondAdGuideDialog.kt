/*
 * Shows a guide telling the user how many more ads to watch before the reward multiplier rises,
 * based on the current count passed in. setupView loads the header images, builds the guide text,
 * fills in the reward name and wires the buttons. The guide button forwards to the GuideDialog set
 * through addDialogListener, while the close icon only dismisses.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.draroria.earnmore.GuideDialog
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.utils.loadNetworkImage
import com.brararel.kwnet.Api

class DiamondAdGuideDialog(context: Context,val current: Int, private val rewordName: String? = "") : BaseDialog(context) {
    private var guideDialog: GuideDialog? = null

    override fun setupView(){
       baseView.findViewById<ImageView>(R.id.iv_top_bg).apply {
           loadNetworkImage(Api.Image.dialog_new_top)
       }
        baseView.findViewById<ImageView>(R.id.iv_top_other_left).apply {
            loadNetworkImage(Api.Image.dialog_new_top_other)
        }
        baseView.findViewById<ImageView>(R.id.iv_top_other_right).apply {
            loadNetworkImage(Api.Image.dialog_new_top_other)
        }

        baseView.findViewById<ImageView>(R.id.iv_top_title_bg).apply {
            loadNetworkImage(Api.Image.dialog_title_bg)
        }
        val diamondGuide = findViewById<TextView>(R.id.tvDiamondGuide)
        // Each tier counts down to its threshold: 1 to 2 aims at 3 for double, 3 to 9 aims at 10
        // for triple, and 10 to 19 aims at 20 for five times. For current 4 the text reads 再看6次
        // followed by 3倍. Any value outside 1..19 matches no branch, and the text view keeps its
        // layout content.
        when{
            current in 1..2 -> {
                // SpanUtils applies setForegroundColor to the segment appended just before it, so
                // only the multiplier text turns red. The same holds in the other two tiers.
                SpanUtils.with(diamondGuide)
                    .append("再看")
                    .append("${3-current}次\n")
                    .append("奖励可翻")
                    .append("2倍")
                    .setForegroundColor(Color.parseColor("#F03534"))
                    .create()
            }
            current in 3..9 -> {
                SpanUtils.with(diamondGuide)
                    .append("再看")
                    .append("${10-current}次\n")
                    .append("奖励可翻")
                    .append("3倍")
                    .setForegroundColor(Color.parseColor("#F03534"))
                    .create()
            }

            current in 10..19 -> {
                SpanUtils.with(diamondGuide)
                    .append("再看")
                    .append("${20-current}次\n")
                    .append("奖励可翻")
                    .append("5倍")
                    .setForegroundColor(Color.parseColor("#F03534"))
                    .create()
            }
        }

        findViewById<View>(R.id.rlGuideButton).setOnClickListener {
            guideDialog?.action()
        }

        findViewById<ImageView>(R.id.iv_top_close).apply {
            loadNetworkImage(Api.Image.dialog_close_white)
            setOnClickListener {
                this@DiamondAdGuideDialog.dismiss()
            }
        }

        findViewById<TextView>(R.id.tvRewardName).text = rewordName.toString()
    }

    fun addDialogListener(guideDialog: GuideDialog) {
        this.guideDialog = guideDialog
    }

    override fun addLayout(): Int {
        return R.layout.dialog_diamond_guide
    }

}
