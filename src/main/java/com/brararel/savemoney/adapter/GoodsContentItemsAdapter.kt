/*
 * BaseQuickAdapter inflates item_goods_content for each entity and calls convert to fill it. The
 * image is loaded through loadNetworkImageSM.
 */
package com.brararel.savemoney.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brararel.savemoney.R
import com.brararel.savemoney.entity.GridGoodItemEntity
import com.brararel.savemoney.utils.loadNetworkImageSM

/**
 * 分类下的权益商品宫格：图片、名称、副标题，点击区域为 rlGood
 */
class GoodsContentItemsAdapter(data: MutableList<GridGoodItemEntity>) :
    BaseQuickAdapter<GridGoodItemEntity, BaseViewHolder>(R.layout.item_goods_content, data) {

    override fun convert(holder: BaseViewHolder, item: GridGoodItemEntity) {
        holder.getView<ImageView>(R.id.ivGood).loadNetworkImageSM(item.goodsClassifyImage)
        // The subtitle is hidden when it is null or empty and shown otherwise. Setting both states
        // matters because recycled holders keep their last visibility.
        holder.setText(R.id.tvGoodName, item.goodsClassifyName)
            .setText(R.id.tvGoodSubtitle, item.subtitle)
            .setGone(R.id.tvGoodSubtitle, item.subtitle.isNullOrEmpty())
    }
}
