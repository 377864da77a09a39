/*
 * Draws a ring progress indicator: a faint full track, then a yellow arc whose sweep is the
 * clamped progress fraction.
 */
package com.draroria.earnmore.otherViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 圆环进度，progress 为 0..1，从顶部顺时针画
 */
class CircularProgressView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var progress = 0f
    private val rect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    fun setProgress(progress: Float) {
        this.progress = progress.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is 8% of the shorter side, and the oval is inset by half of it so the stroke
        // stays inside the view. For example, a 100x100 view gives stroke 8 and an oval from 4 to
        // 96.
        val stroke = minOf(width, height) * 0.08f
        paint.strokeWidth = stroke
        rect.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        paint.color = Color.parseColor("#33FFFFFF")
        canvas.drawArc(rect, 0f, 360f, false, paint)
        paint.color = Color.parseColor("#FFE35A")
        // The arc starts at -90 degrees, the top. Progress 0.25 sweeps 90 degrees, ending at the
        // right side.
        canvas.drawArc(rect, -90f, 360f * progress, false, paint)
    }
}
