/*
 * Each string in the list becomes the text of one item_hot_search row; this adapter sets no click
 * handling.
 */
package com.brararel.savemoney.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brararel.savemoney.R

/**
 * 尊享特权搜索栏下的热搜词
 */
class HotSearchAdapter(data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_hot_search, data) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvHotKey, item)
    }
}
