/*
 * Image view that can load a remote image named by its "url" XML attribute. The attribute value
 * goes through Api.Image.getUrl and is loaded with Glide. The loadNetworkImage extension ignores
 * null or empty URLs and otherwise loads the given URL into the view.
 */
@file:JvmName("SMImageViewKt")

package com.brararel.savemoney.customUI

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.brararel.kwnet.Api
import com.brararel.savemoney.R
import com.bumptech.glide.Glide

class SMImageView : AppCompatImageView {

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
        // In the layout editor the attribute lookup and network load are skipped.
        if (isInEditMode) {
            return
        }

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SMImageView)
        var url = typedArray.getString(R.styleable.SMImageView_url)
        // The typed array is recycled right after the URL is read. When the attribute is absent,
        // no load is started.
        typedArray.recycle()

        url?.let {
            loadNetworkImage( Api.Image.getUrl(it))
        }

    }
}

fun SMImageView.loadNetworkImage(url : String?) {
    // With a null or empty URL the call returns early, so Glide is never invoked and the current
    // drawable stays.
    if (url.isNullOrEmpty()) {
        return
    }
    Glide.with(context).load( url).into(this)
}
