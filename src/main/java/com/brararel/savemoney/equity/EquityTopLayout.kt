/*
 * A custom header layout that inflates layout_equity_top into itself and caches its child views.
 * It also turns a stream of vertical scroll deltas into an eased progress value between 0 and 1.
 * The scroll state stays in offset across calls, so callers must feed every delta, in order.
 */
package com.brararel.savemoney.equity

import android.animation.ArgbEvaluator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.brararel.savemoney.R

class EquityTopLayout(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    private lateinit var tvLocate: TextView
    private lateinit var searchLayout: View
    private lateinit var rvSearch: RecyclerView
    private lateinit var vpBanner: ViewPager2
    private lateinit var rvBannerPointer: RecyclerView
    private lateinit var rvIcon: RecyclerView
    private lateinit var rvAdsense: RecyclerView

    val argbEvaluator = ArgbEvaluator()
    /**
     * The scroll distance over which progress goes from 0 to 1.
     */
    private var offsetMax: Float = 500f
    /**
     * The running total of the deltas fed so far, kept within [0, offsetMax].
     */
    private var offset: Float = 0f
    private val adInterpolator = AccelerateDecelerateInterpolator()

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_equity_top, this@EquityTopLayout)
        tvLocate = findViewById(R.id.tvLocate)
        searchLayout = findViewById(R.id.searchLayout)
        rvSearch = findViewById(R.id.rvSearch)
        vpBanner = findViewById(R.id.vpBanner)
        rvBannerPointer = findViewById(R.id.rvBannerPointer)
        rvIcon = findViewById(R.id.rvIcon)
        rvAdsense = findViewById(R.id.rvAdsense)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    // Accumulates scroll offset clamped to [0, offsetMax] and returns the eased progress.
    fun effectByOffset(dy: Int): Float {
        Log.d("devtrace", "effectByOffset  dy:$dy     offsetMax:$offsetMax")
        // Already at a bound and moving further past it: return that bound without changing
        // offset.
        if (dy > 0 && offset == offsetMax) return 1f
        if (dy < 0 && offset == 0f) return 0f
        offset += dy.toFloat()
        // Example: offset 400 plus dy 250 gives 650, which is clamped to 500, so the fraction is 1
        // and the result is 1.
        if (offset > offsetMax) {
            offset = offsetMax
        } else if (offset < 0) {
            offset = 0f
        }
        val faction = offset / offsetMax
        // The curve eases rather than scaling linearly: a fraction of 0.24 (offset 120) maps to
        // about 0.14, while 0.5 maps to 0.5.
        val alpha = adInterpolator.getInterpolation(faction)
        val startColor = -0x1
        val endColor = -0x9b9b9c
        val value = argbEvaluator.evaluate(alpha, startColor, endColor) as Int
        return alpha
    }
}
