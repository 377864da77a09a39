/*
 * Shows each equity item as one banner image, loaded from its picUrl into an SMImageView through
 * loadNetworkImage.
 */
package com.brararel.savemoney.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brararel.savemoney.R
import com.brararel.savemoney.customUI.SMImageView
import com.brararel.savemoney.customUI.loadNetworkImage
import com.brararel.savemoney.entity.SDHEquityItemEntity

class BannerAdapter(data: MutableList<SDHEquityItemEntity>) :
    BaseQuickAdapter<SDHEquityItemEntity, BaseViewHolder>(R.layout.item_banner, data) {

    override fun convert(holder: BaseViewHolder, item: SDHEquityItemEntity) {
        val ivBanner = holder.getView<SMImageView>(R.id.ivBanner)
        // The URL is looked up in data by the holder's layout position rather than taken from the
        // bound item.
        val url = data[holder.layoutPosition].picUrl
        ivBanner.loadNetworkImage(url)
    }
}
