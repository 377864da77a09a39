/*
 * Shows a withdrawal popup in one of two modes, chosen by whether a WithdrawChanceEntity is given.
 * With an entity, it shows the entity's amount and withdrawal texts and hides the tag. Without
 * one, it shows a fixed 100, keeps the tag visible and fills the top message from withdrawMoney
 * and successType. Both buttons dismiss the dialog, send an event and report to complete: true for
 * the main button and false for close. Back presses are ignored, so those buttons are the only way
 * out.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.entity.WithdrawChanceEntity
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.opt
import com.draroria.earnmore.utils.price
import com.brararel.kwnet.Api

class WithdrawChanceDialog(
    context: Context,
    private val chance: WithdrawChanceEntity?,
    private val withdrawMoney: Double? = null,
    private val successType: Int = 0,
    link: String = ""
) : BaseDialog(context, link) {
    override fun addLayout(): Int {
        return R.layout.dialog_withdraw_chance
    }

    override fun setupView() {
        // 防止点穿
        baseView.setOnClickListener { }
        sendEvent(EventType.Open)
        findViewById<ImageView>(R.id.iv_dialog_bg).loadNetworkImage(Api.Image.dialog_withdraw_chance_bg)
        val ivBtnBg = findViewById<ImageView>(R.id.iv_btn_bg)
        ivBtnBg.setOnClickListener {
            this@WithdrawChanceDialog.dismiss()
            sendEvent(EventType.Click)
            complete?.invoke(true)
        }
        ivBtnBg.loadNetworkImage(Api.Image.dialog_withdraw_chance_btn)
        findViewById<ImageView>(R.id.iv_wechat).loadNetworkImage(Api.Image.iv_wechat_white)
        val ivClose = findViewById<ImageView>(R.id.iv_close)
        ivClose.setOnClickListener {
            dismiss()
            sendEvent(EventType.Close)
            complete?.invoke(false)
        }
        ivClose.loadNetworkImage(Api.Image.dialog_close_white)
        tvMoney = findViewById(R.id.tv_money)
        tvUnit = findViewById(R.id.tv_unit)
        tvTag = findViewById(R.id.tv_tag)
        tvBtn = findViewById(R.id.tv_btn)
        tvMessage = findViewById(R.id.tv_message)
        tvTopMessage = findViewById(R.id.tv_top_message)
        // The top message shows whenever withdrawMoney is non-null, but its text is set only in
        // the branch with no entity.
        tvTopMessage.visibility = if (withdrawMoney != null) View.VISIBLE else View.GONE
        chance?.let {
            tvMessage.text = "尚未提现"
            tvBtn.text = "立即提现"
            tvMoney.text = price(it.amount)
            tvTag.visibility = View.INVISIBLE
        } ?: run {
            tvMessage.text = "今日未领取"
            tvBtn.text = "继续赚钱"
            tvMoney.text = "100"
            tvTag.visibility = View.VISIBLE
            // The condition successType == 0 is passed to opt with the empty string and 申请 as
            // alternatives. withdrawMoney is formatted by price.
            tvTopMessage.text = "恭喜成功${(successType == 0).opt("", "申请")}提现${price(withdrawMoney)}元！"
        }
        scaleSmallAnimationView(findViewById<View>(R.id.rl_cv_btn))
    }

    /**
     * These views are assigned in setupView, and reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvMoney: TextView
    private lateinit var tvUnit: TextView
    private lateinit var tvTag: TextView
    private lateinit var tvBtn: TextView
    private lateinit var tvMessage: TextView
    private lateinit var tvTopMessage: TextView
    var complete: ((Boolean) -> Unit)? = null

    /**
     * The super call is left out, so Dialog's default back handling never dismisses it.
     */
    override fun onBackPressed() {}
}
