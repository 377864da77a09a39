/*
 * Shows each record string as one row of Android's built-in one-line list item, working on a
 * mutable copy of the given list, so later changes to the source list are not reflected.
 */
package com.draroria.earnmore.test

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

//已发送的友盟事件，一行一条记录
class UmengEventAdapter(records: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, records.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(android.R.id.text1, item)
    }
}
