/*
 * Binds each equity item into a grid cell showing its picUrl image and its content text.
 */
package com.brararel.savemoney.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brararel.savemoney.R
import com.brararel.savemoney.customUI.SMImageView
import com.brararel.savemoney.customUI.loadNetworkImage
import com.brararel.savemoney.entity.SDHEquityItemEntity

class IconAdapter(data: MutableList<SDHEquityItemEntity>) :
    BaseQuickAdapter<SDHEquityItemEntity, BaseViewHolder>(R.layout.item_grid_icon, data) {

    override fun convert(holder: BaseViewHolder, item: SDHEquityItemEntity) {
        val ivIcon = holder.getView<SMImageView>(R.id.ivIcon)
        val tvIcon = holder.getView<TextView>(R.id.tvIcon)

        // Both the image URL and the text are read from data at the holder's layout position, not
        // from the item argument.
        ivIcon.loadNetworkImage(data[holder.layoutPosition].picUrl)
        tvIcon.text = data[holder.layoutPosition].content
    }
}
