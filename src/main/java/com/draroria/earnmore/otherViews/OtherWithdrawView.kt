/*
 * Shows a one-row grid of five withdraw entries for the day before yesterday through the day after
 * tomorrow, plus two styled text headers and a pulsing finger image. Assigning dataList pads it to
 * five entries, stamps each with a weekday name and rebuilds mDataList, whose item types the
 * adapter uses per cell. Only the center cell, today, can open OtherWithdrawDialog, and the finger
 * shows only when that cell's type is -1. The finger's scale animation starts on attach and is
 * cancelled on detach.
 */
package com.draroria.earnmore.otherViews

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draroria.earnmore.R
import com.draroria.earnmore.dialog.OtherWithdrawDialog
import com.draroria.earnmore.entity.MultiListEntity
import com.draroria.earnmore.entity.OtherWithdrawEntity
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.loadNetworkImage
import com.brararel.kwnet.Api

class OtherWithdrawView : FrameLayout {

    private lateinit var baseView: View
    private lateinit var rcv: RecyclerView
    /**
     * The adapter is built on this list; updateData clears and refills this same object, so the
     * adapter shows new rows after notifyDataSetChanged.
     */
    private val mDataList = mutableListOf<MultiListEntity<OtherWithdrawEntity>>()
    private var ivFinger: ImageView? = null
    var dataList = mutableListOf<OtherWithdrawEntity>()
        set(value) {
            while (value.size < 5) {
                value.add(OtherWithdrawEntity(null, null, 2))
            }
            field = value
            updateData()
        }

    var changeCallback: (() -> Unit)? = null

    private lateinit var mAdapter: BaseMultiItemQuickAdapter<MultiListEntity<OtherWithdrawEntity>, BaseViewHolder>

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        baseView = inflate(context, R.layout.item_other_withdraw, null)
        addView(baseView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        rcv = baseView.findViewById(R.id.rcv_other_withdraw)
        ivFinger = baseView.findViewById(R.id.iv_other_finger)
        ivFinger?.let {
            it.loadNetworkImage(Api.Image.withdrawFinger)
        }

        SpanUtils.with(baseView.findViewById(R.id.tv_other_bottom))
            .setFontSize(16, true)
            .append("每天").setForegroundColor(Color.parseColor("#7C5E53"))
            .append("6").setForegroundColor(Color.parseColor("#EE4A47"))
            .append("次抽奖机会，记得每天都来").setForegroundColor(Color.parseColor("#7C5E53"))
            .create()

        SpanUtils.with(baseView.findViewById(R.id.tv_other_title))
            .setForegroundColor(Color.parseColor("#7A2A16"))
            .setBold()
            .append("无门槛，有机会提").setFontSize(20, true)
            .append("50").setFontSize(34, true)
            .append("元").setFontSize(20, true)
            .create()

        setupRecyclerView()
    }

    private fun updateData() {
        mDataList.clear()
        // Indices 0 to 4 map to today minus two days through today plus two days, in steps of
        // 86400000 ms, which is one day.
        dataList[0].day = TimeUtils.getChineseWeek(System.currentTimeMillis() - 86400000 * 2)
        mDataList.add(MultiListEntity(dataList[0].withdrawalActivityToReceiveType ?: 0, dataList[0]))
        dataList[1].day = TimeUtils.getChineseWeek(System.currentTimeMillis() - 86400000)
        mDataList.add(MultiListEntity(dataList[1].withdrawalActivityToReceiveType ?: 0, dataList[1]))
        dataList[2].day = TimeUtils.getChineseWeek(System.currentTimeMillis())
        // Today's cell turns type 2 into item type -1, so it gets a different item type from the
        // type 2 used for future days; a null type becomes 0.
        mDataList.add(if (dataList[2].withdrawalActivityToReceiveType == 2) MultiListEntity(-1, dataList[2]) else MultiListEntity(dataList[2].withdrawalActivityToReceiveType ?: 0, dataList[2]))
        dataList[3].day = TimeUtils.getChineseWeek(System.currentTimeMillis() + 86400000)
        // Future cells are always type 2, whatever their entity holds.
        mDataList.add(MultiListEntity(2, dataList[3]))
        dataList[4].day = TimeUtils.getChineseWeek(System.currentTimeMillis() + 86400000 * 2)
        mDataList.add(MultiListEntity(2, dataList[4]))

        // For example, today's type 2 becomes -1 and the finger shows; a type 0 or 1 hides it.
        ivFinger?.visibility = if (mDataList[2].itemType != -1) View.GONE else View.VISIBLE
        mAdapter.notifyDataSetChanged()
    }

    private fun setupRecyclerView() {
        // This local shadows the property, so the click handler reads the adapter rows in
        // mDataList, not the entity list.
        val dataList = mDataList
        mAdapter = WithdrawAdapter(dataList)
        rcv.adapter = mAdapter
        // Five spans hold the five cells in a single row.
        val gridLayoutManager = GridLayoutManager(context, 5)
        gridLayoutManager.isAutoMeasureEnabled = true
        rcv.layoutManager = gridLayoutManager

        mAdapter.setOnItemClickListener { _, _, position ->
            if (position == 2 && (dataList[position].itemType != 1 && dataList[position].itemType != 0)) {
                InitUtils.sendEvent("withdraw_activity_area_click")
                OtherWithdrawDialog(context, dataList[position].item.withdrawalActivityRedPacketVos?.toMutableList() ?: mutableListOf(), changeCallback).show()
            }
        }

    }


    private var mValueAnimator: ValueAnimator? = null

    private fun scaleAnimation(view: View) {
        mValueAnimator = ValueAnimator()
        // The scale goes 1 → 1.1 → 0.95 → 1 over 500 ms and repeats endlessly.
        mValueAnimator?.setFloatValues(0.0f, 0.1f, -0.05f, 0.0f)
        mValueAnimator?.duration = 500
        mValueAnimator?.cancel()
        mValueAnimator?.removeAllUpdateListeners()
        mValueAnimator?.setTarget(null)
        mValueAnimator?.repeatCount = ValueAnimator.INFINITE
        mValueAnimator?.addUpdateListener {
            val scale = 1 + it.animatedValue as Float
            view.scaleX = scale
            view.scaleY = scale
        }
        mValueAnimator?.start()
    }

    /**
     * Stops the endlessly repeating pulse, and onAttachedToWindow builds a new animator on the
     * next attach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mValueAnimator?.cancel()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ivFinger?.let { scaleAnimation(it) }
    }

}
