/*
 * Grid adapter for the five day cells of the no-threshold withdrawal. Each entity's itemType is
 * that day's state, and it chooses both the state label and the icon; every type shares one
 * layout.
 */
package com.draroria.earnmore.otherViews

import android.widget.ImageView
import com.brararel.kwnet.Api
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.MultiListEntity
import com.draroria.earnmore.entity.OtherWithdrawEntity
import com.draroria.earnmore.utils.loadNetworkImage

/**
 * 无门槛提现的五天格子，item 类型即当天状态：-1 可点开、0 已过期、1 未中、2 未开、3 已到账、4 已中未提现
 */
class WithdrawAdapter(data: MutableList<MultiListEntity<OtherWithdrawEntity>>) :
    BaseMultiItemQuickAdapter<MultiListEntity<OtherWithdrawEntity>, BaseViewHolder>(data) {

    /**
     * All six types from -1 to 4 are registered to the same layout, because the multi-item adapter
     * looks up a layout by type.
     */
    init {
        (-1..4).forEach { addItemType(it, R.layout.item_withdraw_day) }
    }

    override fun convert(holder: BaseViewHolder, item: MultiListEntity<OtherWithdrawEntity>) {
        holder.setText(R.id.tv_withdraw_day, item.item.day)
            .setText(
                R.id.tv_withdraw_state, when (item.itemType) {
                    -1 -> "点击开奖"
                    0 -> "已过期"
                    1 -> "未中奖"
                    3 -> "已到账"
                    4 -> "待提现"
                    else -> "待开启"
                }
            )
        // Only the arrived state (type 3) shows the WeChat icon. Every other state shows the pick
        // icon.
        holder.getView<ImageView>(R.id.iv_withdraw_day).loadNetworkImage(
            if (item.itemType == 3) Api.Image.other_withdraw_wechat else Api.Image.other_withdraw_pick
        )
    }
}
