/*
 * Flies a "+amount unit" label for each positive reward from a start point onto its target view
 * inside an overlay layer, then calls complete exactly once. Null or non-positive amounts are
 * dropped first, so when nothing is left, or no layer can be found, complete runs at once.
 * Otherwise each label runs its own view animation, and a shared countdown of labels still moving
 * fires complete when the last one ends. Window coordinates are made relative to the layer by
 * subtracting the layer's own window position.
 */
package com.draroria.earnmore.utils

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.draroria.earnmore.otherViews.RedBagView

/**
 * 奖励飞入动画："+X元"、"+X钻石" 从 fromView（默认屏幕中间）飞到红包、钻石上（没有目标就向上飘走），
 * 全部结束后回调 complete 一次
 */
object AnimaUtils {
    fun start(
        red: Double?,
        redView: RedBagView? = null,
        diamond: Double? = null,
        diamondView: RedBagView? = null,
        fromView: View? = null,
        parent: ViewGroup? = null,
        duration: Long? = null,
        complete: () -> Unit
    ) {
        // Without a parent, the top activity's content frame is used; the layer is null only if
        // neither exists.
        val layer = parent ?: ActivityUtils.getTopActivity()?.findViewById<ViewGroup>(android.R.id.content)
        val items = listOf(Triple(red, "元", redView), Triple(diamond, "钻石", diamondView)).filter { (it.first ?: 0.0) > 0.0 }
        if (layer == null || items.isEmpty()) return complete()
        // End actions of view animations run on the UI thread one at a time, so this countdown
        // reaches 0 exactly once.
        var left = items.size
        val from = IntArray(2).also { (fromView ?: layer).getLocationInWindow(it) }
        val base = IntArray(2).also { layer.getLocationInWindow(it) }
        items.forEachIndexed { i, (amount, unit, target) ->
            val tv = TextView(layer.context).apply {
                text = "+${price(amount)}$unit"
                textSize = 24f
                setTextColor(Color.parseColor(if (unit == "元") "#F04B3C" else "#3D8BFF"))
                paint.isFakeBoldText = true
            }
            layer.addView(tv, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            tv.x = (from[0] - base[0] + (fromView ?: layer).width / 2).toFloat()
            // Each later label starts 80 px lower so the labels don't overlap, e.g. the diamond
            // label at i = 1 sits 80 px below the money label.
            tv.y = (from[1] - base[1] + (fromView ?: layer).height / 2 + i * 80).toFloat()
            // With no target the array stays at 0,0 and is not used; the label then floats 300 px
            // straight up.
            val to = IntArray(2).also { target?.getLocationInWindow(it) }
            tv.animate()
                .x(if (target == null) tv.x else (to[0] - base[0]).toFloat())
                .y(if (target == null) tv.y - 300 else (to[1] - base[1]).toFloat())
                .alpha(0.2f)
                .setDuration(duration ?: 800L)
                .withEndAction {
                    layer.removeView(tv)
                    if (--left == 0) complete()
                }
                .start()
        }
    }
}
