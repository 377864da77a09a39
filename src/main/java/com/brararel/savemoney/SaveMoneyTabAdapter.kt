/*
 * Binds each tab entity's topicName into a chip and switches the fragment's selected tab on click.
 * A click on a different tab stores its id in the fragment, drops bottom-list entries of item
 * types 6 and 7, requests goods for that tab, and then redraws both adapters. Every click also
 * scrolls the tab list to the clicked chip. Chip styling comes from fragment.currentTabId on each
 * bind, and fragment.tabList is indexed by this adapter's layout positions, so the two must stay
 * in the same order.
 */
package com.brararel.savemoney

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brararel.savemoney.entity.SMHomeTabEntity
import kotlinx.coroutines.launch
import android.widget.TextView

class SaveMoneyTabAdapter(
    private val fragment: SaveMoneyFragment,
    private val tabRecyclerView: RecyclerView,
    layoutResId: Int
) : BaseQuickAdapter<SMHomeTabEntity, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: SMHomeTabEntity) {
        val subTitle = holder.getView<TextView>(R.id.tv_sub_title)
        subTitle.text = item.topicName
        holder.itemView.setOnClickListener {
            // The position is read when the click happens, not when the row was bound. Clicking
            // the tab that is already selected skips the reload.
            if (fragment.currentTabId != fragment.tabList[holder.layoutPosition].id) {
                fragment.launch {
                    fragment.currentTabId = fragment.tabList[holder.layoutPosition].id
                    // 删除模块
                    fragment.mBottomList.removeAll { it.itemType == 6 || it.itemType == 7 }
                    // Told at once, so the list does not scroll over goods dropped while the page loads.
                    fragment.mAdapter.notifyDataSetChanged()
                    // 重新请求
                    val tabId = fragment.tabList[holder.layoutPosition].id
                    fragment.requestForGoods(tabId)
                    // This second round of notifications runs after requestForGoods returns.
                    // Redrawing this adapter as well lets the old chip lose its selected style.
                    fragment.mAdapter.notifyDataSetChanged()
                    notifyDataSetChanged()
                }
            }
            // This runs even when the tab did not change. It passes fragment.rcvTab and a fresh
            // RecyclerView.State rather than tabRecyclerView's own state.
            tabRecyclerView.layoutManager?.smoothScrollToPosition(
                fragment.rcvTab,
                RecyclerView.State(),
                holder.layoutPosition
            )
        }
        if (fragment.currentTabId == fragment.tabList[holder.layoutPosition].id) {
            holder.itemView.setBackgroundResource(R.drawable.shape_tab_sub_selected)
            subTitle.setTextColor(Color.parseColor("#ffffff"))
        } else {
            holder.itemView.setBackgroundResource(R.drawable.shape_tab_sub_normal)
            subTitle.setTextColor(Color.parseColor("#7a7a7a"))
        }
    }

}
