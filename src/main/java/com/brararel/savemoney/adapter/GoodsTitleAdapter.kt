/*
 * Renders goods category names as chips styled from each entity's selected flag. Callers clear
 * every flag with resetAllSelectedState and then mark one chip with setCurrentItemSelected. That
 * second call only sets a flag and redraws one row, so skipping the reset leaves earlier chips
 * selected too. currentSelectedPosition records the last chip marked, but binding never reads it.
 */
package com.brararel.savemoney.adapter

import android.graphics.Color
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brararel.savemoney.R
import com.brararel.savemoney.entity.SDHGoodsTitleEntity

class GoodsTitleAdapter(data: MutableList<SDHGoodsTitleEntity>) :
    BaseQuickAdapter<SDHGoodsTitleEntity, BaseViewHolder>(R.layout.item_list_good_title, data) {

    var currentSelectedPosition: Int = 0

    override fun convert(holder: BaseViewHolder, item: SDHGoodsTitleEntity) {
        val cvGoodTitle = holder.getView<CardView>(R.id.cvGoodTitle)
        val tvGoodTitle = holder.getView<TextView>(R.id.tvGoodTitle)

        tvGoodTitle.text = data[holder.layoutPosition].exchangeClassifyName

        if (data[holder.layoutPosition].selected) {
            cvGoodTitle.setCardBackgroundColor(Color.parseColor("#FF333333"))
            tvGoodTitle.setTextColor(Color.parseColor("#FFFFE7B9"))
        } else {
            cvGoodTitle.setCardBackgroundColor(Color.parseColor("#FFFFFFFF"))
            tvGoodTitle.setTextColor(Color.parseColor("#FF666666"))
        }
    }

    fun resetAllSelectedState() {
        data.forEach {
            it.selected = false
        }
        // A full refresh is used because any number of chips may have been cleared.
        notifyDataSetChanged()
    }

    fun setCurrentItemSelected(clickPosition: Int) {
        // getOrNull ignores a position that is out of range. An entry that is already selected
        // returns early and leaves currentSelectedPosition unchanged.
        if (data.getOrNull(clickPosition) != null) {
            val item = data[clickPosition]
            if (item.selected) {
                return
            }
            item.selected = true
            currentSelectedPosition = clickPosition
            notifyItemChanged(clickPosition)
        }
    }

}
