/*
 * Builds a red-bag card from the item_red_bag layout and fills its title, button text, button
 * background and left image from RedBagView styleable attributes. All constructors go through
 * initView, which inflates and looks up the child views before it applies the attributes. Later
 * assignments to title or btnTitle update the shown text at once.
 */
package com.draroria.earnmore.otherViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.draroria.earnmore.R
import com.draroria.earnmore.utils.loadNetworkImage
import com.brararel.kwnet.Api

class RedBagView : FrameLayout {
    var title: String? = null
        set(value) {
            // The setter writes to tvTitle, so it must not run before initView has looked that
            // view up, or the uninitialized lateinit throws.
            tvTitle.text = value
            field = value
        }
    var btnTitle: String? = null
        set(value) {
            tvBtn.text = value
            field = value
        }

    private lateinit var tvTitle: TextView
    private lateinit var tvBtn: TextView
    private lateinit var llContent: LinearLayout
    lateinit var leftImageView: ImageView
    private lateinit var contentView: View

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
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.RedBagView)
        // The card is inflated without a parent and then added with wrap-content params, so it
        // keeps its own size inside this frame.
        contentView = inflate(context, R.layout.item_red_bag, null)
        addView(contentView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        leftImageView = contentView.findViewById(R.id.iv_red_bag)
        tvTitle = contentView.findViewById(R.id.tv_red_bag_money)
        tvBtn = contentView.findViewById(R.id.tv_btn)
        llContent = contentView.findViewById(R.id.ll_content)

        // Styleable indices: 0 = button background, 1 = button title, 2 = image, 3 = title
        title = typeArray.getString(3)
        btnTitle = typeArray.getString(1)
        // A missing attribute gives resource id 0, which leaves the button with no background.
        tvBtn.setBackgroundResource(typeArray.getResourceId(0, 0))
        val imgSrc = typeArray.getString(2)
        // The image attribute string goes through Api.Image.getUrl before loading, and no load
        // starts when it is absent.
        imgSrc?.let {
            leftImageView.loadNetworkImage(Api.Image.getUrl(it))
        }
        typeArray.recycle()
    }
}
