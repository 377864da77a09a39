/*
 * Shows a time label inside a box layout that is inflated into this view. Text set later is copied
 * to the label, and the label starts as 00:00 while text is still null.
 */
package com.draroria.earnmore.otherViews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.draroria.earnmore.R

class BoxButton:FrameLayout {
    private  var tvTime:TextView? = null
    var text:String? =null
        set(value){
            field = value
            tvTime?.text = value
        }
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

    private fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        inflate(context, R.layout.custom_box_button,this)
        // Inside apply, text means the TextView's own text. The button's text is always null at
        // this point, so the label gets 00:00.
        tvTime = findViewById<TextView?>(R.id.tv_box_time)?.apply {
            text = this@BoxButton.text ?: "00:00"
        }
    }

}
