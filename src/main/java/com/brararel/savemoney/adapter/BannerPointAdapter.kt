/*
 * Draws one indicator dot per data entry, and the entries' values are never read. The dot at
 * currentPosition is opaque white and all the others are half-transparent white.
 */
package com.brararel.savemoney.adapter

import android.graphics.Color
import androidx.cardview.widget.CardView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brararel.savemoney.R

class BannerPointAdapter(data: MutableList<Any>) :
    BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_point, data) {

    /**
     * Starts at 0, so the first dot is highlighted. A value outside the data range highlights no
     * dot.
     */
    var currentPosition = 0

    override fun convert(holder: BaseViewHolder, item: Any) {
        val cvPoint = holder.getView<CardView>(R.id.cvPoint)
        if (holder.layoutPosition == currentPosition) {
            cvPoint.setCardBackgroundColor(Color.parseColor("#FFFFFFFF"))
        } else {
            cvPoint.setCardBackgroundColor(Color.parseColor("#80FFFFFF"))
        }
    }

    fun setCurrentShowPosition(position: Int) {
        currentPosition = position
        // Refreshes every row because both the old and the new highlighted dot change colour.
        notifyDataSetChanged()
    }

}
