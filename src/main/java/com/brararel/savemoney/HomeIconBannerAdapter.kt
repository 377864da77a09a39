/*
 * Loads each banner icon's image through Glide and sends item clicks back to the owning fragment's
 * icon click handler.
 */
package com.brararel.savemoney

import com.bumptech.glide.Glide
import com.brararel.savemoney.entity.SMHomeIconEntity
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

class HomeIconBannerAdapter(private val fragment: SaveMoneyFragment, private val beans: MutableList<SMHomeIconEntity.Icon>) : BannerImageAdapter<SMHomeIconEntity.Icon>(beans) {
    override fun onBindView(holder: BannerImageHolder?, data: SMHomeIconEntity.Icon?, position: Int, size: Int) {
        // A null icon or null image URL loads an empty string, and the holder is asserted
        // non-null, so a null holder throws.
        Glide.with(holder!!.itemView).load(data?.imageUrl ?: "").into(holder.imageView)
        holder.itemView.setOnClickListener { fragment.homeIconClick(data) }
    }
}
