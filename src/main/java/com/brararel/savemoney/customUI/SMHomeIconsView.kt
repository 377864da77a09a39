/*
 * A frame layout that hosts a RecyclerView built in code and shows a list of icon images loaded
 * from their imageUrl. addDataList replaces the shown items. A tap passes the matching icon to
 * onIconClick. The vertical list never scrolls itself, so it shows all rows inside whatever
 * scrolling parent contains it.
 */
package com.brararel.savemoney.customUI

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brararel.savemoney.R
import com.brararel.savemoney.entity.SMHomeIconEntity
import com.brararel.savemoney.utils.loadNetworkImageSM

class SMHomeIconsView : FrameLayout {

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter : BaseQuickAdapter<SMHomeIconEntity.Icon, BaseViewHolder>

    /**
     * The adapter is given this same list instance, so the in-place clear and addAll in
     * addDataList are what it displays.
     */
    private val mDataList by lazy { mutableListOf<SMHomeIconEntity.Icon>() }

    var onIconClick : ((SMHomeIconEntity.Icon ) -> Unit) ?=  null

    constructor(context: Context) : super(context) {
        initView(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs, defStyleAttr)
    }

    fun addDataList(list : List<SMHomeIconEntity.Icon> ?) {
        // A null list clears the icons and leaves the view empty.
        mDataList.clear()
        mDataList.addAll(list ?: emptyList())
        // mAdapter is ready here because every constructor calls initView.
        mAdapter.notifyDataSetChanged()
    }

    private fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        mRecyclerView = RecyclerView(context)
        addView(mRecyclerView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The root of item_home_icons_sub must be an ImageView, because convert casts itemView to
        // one.
        mAdapter = object : BaseQuickAdapter<SMHomeIconEntity.Icon, BaseViewHolder>(R.layout.item_home_icons_sub, mDataList) {
            override fun convert(holder: BaseViewHolder, item: SMHomeIconEntity.Icon) {
                (holder.itemView as ImageView).loadNetworkImageSM(item.imageUrl)
            }
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            onIconClick?.invoke(mDataList[position])
        }
        mRecyclerView.adapter = mAdapter
        // the list sits inside the page layout and does not scroll on its own
        mRecyclerView.layoutManager = object : LinearLayoutManager(context) {
            // Disabling vertical scrolling leaves scrolling to the parent.
            override fun canScrollVertically(): Boolean = false
        }
    }

}
