/*
 * Shows a full-screen overlay on the top activity after a question is answered, offering double
 * reward for a correct answer and revive otherwise. Every exit path removes the overlay from its
 * parent and reports to complete: true when the user accepts the offer, false when they decline.
 * When reward or the top activity is missing, nothing is shown and complete receives false
 * straight away.
 */
package com.draroria.earnmore.tab.question

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.QuestionRewardEntity
import com.draroria.earnmore.otherViews.DoubleRewardView
import com.draroria.earnmore.otherViews.ReviveView
import com.draroria.earnmore.utils.price

object SongGuide {

    /**
     * complete may be null. In that case the overlay still works, but no one is told the outcome.
     */
    fun startBy(reward: QuestionRewardEntity?, complete: ((Boolean) -> Unit)?) {
        if (reward == null) {
            complete?.invoke(false)
            return
        }
        val activity = ActivityUtils.getTopActivity()
        if (activity == null) {
            complete?.invoke(false)
            return
        }
        // The view is inflated with a null root, so its size comes from the LayoutParams passed to
        // addContentView.
        val contentView = LayoutInflater.from(activity).inflate(R.layout.song_guide, null)
        contentView.setOnClickListener {
            // consume clicks so they don't reach the views underneath
        }

        // MATCH_PARENT both ways, so the overlay covers the whole content area.
        activity.addContentView(contentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val reviveView = contentView.findViewById<ReviveView>(R.id.cv_revive_view)
        val doubleRewardView = contentView.findViewById<DoubleRewardView>(R.id.cv_double_reward_view)
        val tvBottom = contentView.findViewById<TextView>(R.id.tv_bottom)
        val tvBtnTag = contentView.findViewById<TextView>(R.id.tv_btn_tag)
        val tvBtnTitle = contentView.findViewById<TextView>(R.id.tv_btn_title)
        val rlCvBtn = contentView.findViewById<RelativeLayout>(R.id.rl_cv_btn)
        val coverMemo = contentView.findViewById<TextView>(R.id.tv_cover_memo)

        // A null correct counts as a wrong answer and takes the revive branch.
        if (reward.correct == true) {
            reviveView.visibility = View.GONE
            doubleRewardView.visibility = View.VISIBLE
            tvBtnTitle.text = "去翻倍"
            // The countdown falls back to 10 when the entity gives no time. The revive branch does
            // the same with subjectResurgenceTime.
            doubleRewardView.show(reward.subjectDoubleTime ?: 10, reward.doubleAmount, false)
            // Both branches show the same doubleAmount in the memo and the tag. Only the wording
            // and which view is visible differ.
            coverMemo.text = "翻倍最高获得${price(reward.doubleAmount)}元\n还有高额钻石奖励"
            tvBtnTag.text = "最高得${price(reward.doubleAmount)}元"
        } else {
            reviveView.visibility = View.VISIBLE
            doubleRewardView.visibility = View.GONE
            tvBtnTitle.text = "马上复活"
            reviveView.show(reward.subjectResurgenceTime ?: 10, reward.doubleAmount, false)
            coverMemo.text = "复活最高获得${price(reward.doubleAmount)}元\n还有高额钻石奖励"
            tvBtnTag.text = "最高得${price(reward.doubleAmount)}元"
        }

        // Tapping the visible countdown view counts as accepting the offer. It removes the overlay
        // and reports true.
        doubleRewardView.setOnClickListener {
            (contentView.parent as ViewGroup).removeView(contentView)
            complete?.invoke(true)
        }

        reviveView.setOnClickListener {
            (contentView.parent as ViewGroup).removeView(contentView)
            complete?.invoke(true)
        }

        // Declining stops both countdown views, including the hidden one, before removing the
        // overlay and reporting false.
        tvBottom.setOnClickListener {
            reviveView.stop()
            doubleRewardView.stop()

            (contentView.parent as ViewGroup).removeView(contentView)
            complete?.invoke(false)
        }

        // The main button does the same stop and remove as the decline path, but reports true.
        rlCvBtn.setOnClickListener {
            reviveView.stop()
            doubleRewardView.stop()

            (contentView.parent as ViewGroup).removeView(contentView)
            complete?.invoke(true)
        }
    }

}
