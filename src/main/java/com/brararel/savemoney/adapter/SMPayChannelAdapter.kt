/*
 * Lists payment channels with an icon, a name and a radio button that only mirrors isSelected.
 */
package com.brararel.savemoney.adapter

import android.widget.ImageView
import android.widget.RadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brararel.savemoney.R
import com.brararel.savemoney.entity.SMPayChannelEntity
import com.brararel.savemoney.utils.loadNetworkImageSM

/**
 * 支付渠道列表：点击某一项即选中它，其余取消选中（单选）
 */
class SMPayChannelAdapter(data: MutableList<SMPayChannelEntity>) :
    BaseQuickAdapter<SMPayChannelEntity, BaseViewHolder>(R.layout.item_sm_pay_channel, data) {

    init {
        // In init, data is the list passed to the constructor. A tap sets isSelected on every
        // entry, true only at the tapped position, then redraws every row. Tapping the second of
        // three leaves only that one checked.
        setOnItemClickListener { _, _, position ->
            data.forEachIndexed { index, channel -> channel.isSelected = index == position }
            notifyDataSetChanged()
        }
    }

    override fun convert(holder: BaseViewHolder, item: SMPayChannelEntity) {
        holder.getView<ImageView>(R.id.ivPayIcon).loadNetworkImageSM(item.channelIcon)
        holder.setText(R.id.tvPayName, item.channelName)
        // A null isSelected counts as unchecked.
        holder.getView<RadioButton>(R.id.rbPaySelect).isChecked = item.isSelected == true
    }
}
