/*
 * Withdrawal tier section that shows either red-packet or diamond tiers in a 3-column grid.
 * setData keeps the whole info and copies one of its two lists into items. A tap clears isSelected
 * across both lists of info, marks the tapped tier, redraws, then calls the listener. Selection is
 * stored on the Item objects themselves, so two sections sharing one info keep a single selection.
 * The other section still redraws only when its reloadData is called.
 */
package com.draroria.earnmore.otherViews

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.WithdrawInfoEntity
import com.draroria.earnmore.utils.opt
import com.draroria.earnmore.utils.price

/**
 * 提现档位区：红包或钻石的档位格子。选中一个档位会清掉两个列表里的其它选中
 */
class WithdrawSectionView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val tvTitle: TextView
    private val tvBalance: TextView
    private var info: WithdrawInfoEntity? = null
    private var itemClick: (() -> Unit)? = null
    private val items = mutableListOf<WithdrawInfoEntity.Item>()
    /**
     * items is the adapter's backing list, so it is always changed in place and never replaced.
     */
    private val adapter = object : BaseQuickAdapter<WithdrawInfoEntity.Item, BaseViewHolder>(R.layout.item_withdraw_section, items) {
        override fun convert(holder: BaseViewHolder, item: WithdrawInfoEntity.Item) {
            holder.setText(R.id.tv_withdraw_amount, "${price(item.amount)}元")
                .setText(
                    R.id.tv_withdraw_limit, when {
                        item.tomorrowWithdraw == true -> "明日可提"
                        (item.loginLimit ?: 0) > 0 -> "登录${item.loginLimit}天"
                        (item.levelLimit ?: 0) > 1 -> "${item.levelLimit}级可提"
                        else -> ""
                    }
                )
            holder.getView<CardView>(R.id.cv_withdraw_item)
                .setCardBackgroundColor(Color.parseColor(item.isSelected.opt("#FFE3DF", "#FFFFFF")))
        }
    }

    init {
        inflate(context, R.layout.view_withdraw_section, this)
        tvTitle = findViewById(R.id.tv_section_title)
        tvBalance = findViewById(R.id.tv_section_balance)
        findViewById<RecyclerView>(R.id.rcv_section).also {
            it.layoutManager = GridLayoutManager(context, 3)
            it.adapter = adapter
        }
        adapter.setOnItemClickListener { _, _, position ->
            (info?.redWithdrawList.orEmpty() + info?.diamondWithdrawList.orEmpty()).forEach { it.isSelected = false }
            // position indexes items, which is exactly the adapter's data.
            items[position].isSelected = true
            adapter.notifyDataSetChanged()
            itemClick?.invoke()
        }
    }

    fun setOnItemClickListener(listener: () -> Unit) {
        itemClick = listener
    }

    fun setData(info: WithdrawInfoEntity?, isRed: Boolean) {
        this.info = info
        tvTitle.text = isRed.opt("红包提现", "钻石提现")
        // Only the red section shows a balance; the diamond section gets empty text.
        tvBalance.text = isRed.opt("可提现余额：${price(info?.rpExchangeNum)}元", "")
        items.clear()
        items.addAll((if (isRed) info?.redWithdrawList else info?.diamondWithdrawList).orEmpty())
        adapter.notifyDataSetChanged()
    }

    /**
     * Lets a second section redraw after this one has changed the shared selection.
     */
    fun reloadData() = adapter.notifyDataSetChanged()
}
