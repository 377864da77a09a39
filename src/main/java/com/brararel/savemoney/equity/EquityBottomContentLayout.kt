/*
 * Inflates a content panel holding one NestedScrollView and two RecyclerViews, and tells the
 * behavior which view is scrolling. getScrollableView picks the first RecyclerView that can still
 * scroll up, else the NestedScrollView, and the behavior reads this on every pre-scroll to decide
 * between moving the header and passing the scroll on. The behavior registers itself here during
 * its own layout pass.
 */
package com.brararel.savemoney.equity

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.brararel.savemoney.R

/**
 *  function:头部可缩放
 */
class EquityBottomContentLayout(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs), ScrollableViewProvider {

    private var nsvBottomContent: NestedScrollView
    private var rvGoodsTitle: RecyclerView
    private var rvGoodsTitleContent: RecyclerView

    /**
     * Null until the behavior's onLayoutChild calls setEquityBottomContentBehavior.
     */
    var behavior: EquityBottomContentBehavior? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_equity_bottom_content, this)
        nsvBottomContent = findViewById(R.id.nsvBottomContent)
        rvGoodsTitle = findViewById(R.id.rvGoodsTitle)
        rvGoodsTitleContent = findViewById(R.id.rvGoodsTitleContent)
    }

    fun setEquityBottomContentBehavior(behavior: EquityBottomContentBehavior) {
        this.behavior = behavior
    }

    /**
     * 默认根据子View布局不同滑动的view也不同
     */
    override fun getScrollableView(): View {
        // Order matters: rvGoodsTitle wins when both lists can scroll up, and the NestedScrollView
        // is returned only when neither list can.
        return when {
            rvGoodsTitle.canScrollVertically(-1) -> {
                rvGoodsTitle
            }
            rvGoodsTitleContent.canScrollVertically(-1) -> {
                rvGoodsTitleContent
            }
            else -> {
                nsvBottomContent
            }
        }
    }

    /**
     * Always the NestedScrollView, whatever getScrollableView returns; the behavior moves its
     * scrollY directly.
     */
    override fun getRootScrollView(): View {
        return nsvBottomContent
    }

    interface AnimatorListenerAdapter1 {
        fun onAnimationStart(animation: Animator, toExpanded: Boolean)
    }
}
