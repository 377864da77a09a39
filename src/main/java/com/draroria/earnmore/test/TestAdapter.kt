/*
 * Binds each string in the list to the single text view of Android's built-in one-line list item
 * layout, with no click handling of its own.
 */
package com.draroria.earnmore.test

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

//测试页的功能列表，一行一个名称
class TestAdapter(data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, data) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(android.R.id.text1, item)
    }
}
