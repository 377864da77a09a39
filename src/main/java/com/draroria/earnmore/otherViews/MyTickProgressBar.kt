/*
 * Draws a horizontal progress bar with a rounded background track, a filled segment for
 * currentIndex out of maxIndex, and a two-tone dot at each tick index. onDraw first sets
 * pointOutWidth to the view height, and each draw step insets its ends by half of it so the round
 * caps and dots stay inside the view. Colors are read once from styled attributes, and callers
 * then supply ticks, the maximum and the current value.
 */
package com.draroria.earnmore.otherViews

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import com.bytedance.msdk.adapter.util.UIUtils
import com.draroria.earnmore.R

class MyTickProgressBar(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    private val progressBarPaint = Paint() // 进度条画笔
    private var mBackgroundColor = Color.parseColor("#DBCABA") // 背景颜色
    private var mProgressColor = Color.parseColor("#EC4441") // 进度条颜色

    private val pointPaint = Paint() // 指示器的画笔
    private val textPaint = Paint() // 文本画笔
    private var rectF = RectF()  // 指示器

    private var currentIndex = 0f// 当前进度
    private var maxIndex = 1f// 最大进度
    private var tickIndexArray: ArrayList<Int>? = null
    private var topTextArrayList = ArrayList<String>()
    private var bottomTextArrayList = ArrayList<String>()
    private var pointOutWidth = 0f

    init {

        // When context is null no attributes are read, so the paints keep their defaults and the
        // two colors keep their field values; attribute index 2 feeds the progress color, 0 the
        // background and 3 the text color.
        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.MyTickProgressBar)
        typedArray?.apply {

            progressBarPaint.apply {
                isAntiAlias = true
                style = Paint.Style.FILL
                strokeCap = Paint.Cap.ROUND
                mProgressColor = getColor(2, Color.parseColor("#EC4441"))
                mBackgroundColor = getColor(0, Color.parseColor("#DBCABA"))
            }

            pointPaint.apply {
                isAntiAlias = true
                strokeCap = Paint.Cap.ROUND
            }

            textPaint.apply {
                textSize = UIUtils.sp2px(context, 14f).toFloat()
                color = getColor(3, Color.parseColor("#333333"))
            }

            recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The dot diameter equals the height, and the draw methods below read this value, so it
        // has to be set before they run.
        pointOutWidth = height.toFloat()
        drawBackground(canvas)
        drawProgress(canvas)
        drawPoint(canvas)
    }

    private fun drawBackground(canvas: Canvas?) {
        canvas?.save()
        progressBarPaint.color = mBackgroundColor
        // A stroke of half the height centered vertically leaves a quarter of the height free
        // above and below; with width 300 and height 20 the track runs from x 10 to x 290 at y 10,
        // 10 px thick.
        progressBarPaint.strokeWidth = height.toFloat() / 2F
        canvas?.drawLine(pointOutWidth / 2F, height / 2F, (width - pointOutWidth / 2F), height / 2F, progressBarPaint)
        canvas?.restore()
    }

    private fun drawProgress(canvas: Canvas?) {
        // The position is a fraction of the full width: currentIndex 5 of maxIndex 10 on width 300
        // gives 150, and the line ends at 150 - 10 = 140; when currentX minus the inset is not
        // positive, the end is pinned to the start x.
        val currentX = currentIndex / maxIndex * width
        if (currentIndex > 0F) {
            canvas?.save()
            progressBarPaint.color = mProgressColor
            progressBarPaint.strokeWidth = height.toFloat() / 2F
            canvas?.drawLine(pointOutWidth / 2F, height / 2F, if ((currentX - pointOutWidth / 2F) > 0) currentX - pointOutWidth / 2F else pointOutWidth / 2F, height / 2F, progressBarPaint)
            canvas?.restore()
        }

    }

    private fun drawPoint(canvas: Canvas?) {
        val pointWidth = pointOutWidth
        // The inner dot is 8 px narrower, which leaves a 4 px ring of the outer color around it.
        val pointInWidth = pointOutWidth - 8

        if (tickIndexArray == null) {
            return
        }

        tickIndexArray?.let { list ->
            for ((index, it) in list.withIndex()) {

                // 将刻度限制在 0..maxIndex 范围内
                if (it > maxIndex) {
                    // Clamping writes back into the list passed to setTickIndexArray, because the
                    // field holds that same reference.
                    list[index] = maxIndex.toInt()
                } else if (it < 0) {
                    list[index] = 0
                }

                // Held at or right of the bar start, as drawProgress holds its end, so a small
                // index still draws the dot inside the view.
                val pointX = (list[index] / maxIndex * width - pointWidth / 2F).coerceAtLeast(pointWidth / 2F)
                canvas?.save()
                // With the round cap each drawPoint renders a circle whose diameter is
                // strokeWidth; the outer circle is drawn first so the inner one covers its center.
                pointPaint.strokeWidth = pointWidth
                pointPaint.color = Color.parseColor("#8F0004")
                canvas?.drawPoint(pointX, height / 2F, pointPaint)

                pointPaint.strokeWidth = pointInWidth
                pointPaint.color = Color.parseColor("#FC4A4A")
                canvas?.drawPoint(pointX, height / 2F, pointPaint)
                canvas?.restore()
            }
        }
    }

    fun setTickIndexArray(tickIndexArray: ArrayList<Int>) {
        // Neither this method nor setMaxIndex calls invalidate, so new ticks or a new maximum
        // appear only on the next redraw.
        this.tickIndexArray = tickIndexArray
    }


    fun setCurrentIndex(currentIndex: Float, animate: Boolean? = false) {
        if (animate == true) {

            // Animates from the value shown now to the target over 200 ms, and each frame stores
            // the value and invalidates, so onDraw draws the in-between positions.
            val animator = ValueAnimator.ofFloat(this.currentIndex, currentIndex)
            animator.setFloatValues()

            animator.addUpdateListener {
                this.currentIndex = animator.animatedValue as Float
                invalidate()
            }

            animator.duration = 200
            animator.interpolator = AccelerateInterpolator()
            animator.start()

        } else {
            this.currentIndex = currentIndex
            invalidate()
        }
    }

    fun setMaxIndex(maxIndex: Float) {
        this.maxIndex = maxIndex
    }

    fun addTopArrayListData(topText: String) {
        topTextArrayList.add(topText)
    }

    fun addBottomArrayListData(bottomText: String) {
        bottomTextArrayList.add(bottomText)
    }
}
