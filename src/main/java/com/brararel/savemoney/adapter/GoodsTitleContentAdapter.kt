/*
 * Lays out each category as a title above a three-column nested grid of its items. Every bind
 * builds a new GridLayoutManager and GoodsContentItemsAdapter from a copy of the item list. A null
 * list gives an empty grid. Clicks on an item's rlGood view are passed to itemClickCallback along
 * with the category's title entity, the inner adapter, the clicked view and the position within
 * that inner grid.
 */
package com.brararel.savemoney.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brararel.savemoney.R
import com.brararel.savemoney.entity.GoodsTitleContentEntity
import com.brararel.savemoney.entity.SDHGoodsTitleEntity

class GoodsTitleContentAdapter(data: MutableList<GoodsTitleContentEntity>) :
    BaseQuickAdapter<GoodsTitleContentEntity, BaseViewHolder>(R.layout.layout_goods_title_content, data) {

    /**
     * While this is null, child clicks in the inner grids are dropped.
     */
    var itemClickCallback :((SDHGoodsTitleEntity?, GoodsContentItemsAdapter, View, Int) -> Unit ) ? = null

    override fun convert(holder: BaseViewHolder, item: GoodsTitleContentEntity) {
        val tvGoodTitle = holder.getView<TextView>(R.id.tvGoodsTitle)
        val rvGoodsContentItems = holder.getView<RecyclerView>(R.id.rvGoodsContentItems)

        // A missing title entity or a missing name shows an empty string.
        tvGoodTitle.text = data[holder.adapterPosition].goodsTitleEntity?.exchangeClassifyName ?: ""

        rvGoodsContentItems.apply {
            layoutManager = GridLayoutManager(rvGoodsContentItems.context, 3, RecyclerView.VERTICAL, false)
            adapter = GoodsContentItemsAdapter((data[holder.adapterPosition].itemList ?: emptyList()).toMutableList()).apply {
                addChildClickViewIds(R.id.rlGood)
                setOnItemChildClickListener{ _, view1, position -> itemClickCallback?.invoke(item.goodsTitleEntity, this, view1, position) }
            }
        }

    }
}
