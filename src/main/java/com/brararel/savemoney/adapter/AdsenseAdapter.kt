/*
 * Shows each equity item as a single ad image loaded from its picUrl through loadNetworkImageSM.
 */
package com.brararel.savemoney.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brararel.savemoney.R
import com.brararel.savemoney.entity.SDHEquityItemEntity
import com.brararel.savemoney.utils.loadNetworkImageSM

class AdsenseAdapter(data: MutableList<SDHEquityItemEntity>) :
    BaseQuickAdapter<SDHEquityItemEntity, BaseViewHolder>(R.layout.item_adsense, data) {

    override fun convert(holder: BaseViewHolder, item: SDHEquityItemEntity) {
        val ivAdsense = holder.getView<ImageView>(R.id.ivAdsense)
        // The URL comes from data at the holder's layout position, not from the item argument
        // passed to convert.
        val url = data[holder.layoutPosition].picUrl
        ivAdsense.loadNetworkImageSM(url)
    }
}
