/*
 * Bottom tab item with an icon and a label. Setting current picks the selected or normal icon URL
 * and the text colour, then reloads both. Set iconUrl, selectIconUrl and modify before assigning
 * current, because current reads them only at the moment it is assigned.
 */
package com.draroria.earnmore.otherViews

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brararel.kwnet.Api
import com.draroria.earnmore.R
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.opt

/**
 * 底部 tab：图标和文字，current 切换选中图标和文字颜色
 */
open class EMTabItemView(context: Context) : FrameLayout(context) {

    val ivIcon: ImageView
    private val tvText: TextView

    var selectIconUrl: String? = null
    var iconUrl: String? = null

    //true：图标是完整地址；false：是 Api.Image 目录下的文件名
    var modify = false

    var text: String? = null
        set(value) {
            field = value
            tvText.text = value
        }

    var current = false
        set(value) {
            field = value
            val url = value.opt(selectIconUrl, iconUrl)
            // When modify is false, a non-empty value is treated as a file name and resolved
            // through Api.Image.getUrl. A null or empty URL is passed on unchanged.
            ivIcon.loadNetworkImage(if (modify || url.isNullOrEmpty()) url else Api.Image.getUrl(url))
            // Selected items use the red colour and unselected items use grey, so the label state
            // always follows current.
            tvText.setTextColor(Color.parseColor(value.opt("#F04B3F", "#666666")))
        }

    init {
        inflate(context, R.layout.item_em_tab, this)
        ivIcon = findViewById(R.id.iv_em_tab)
        tvText = findViewById(R.id.tv_em_tab)
    }
}
