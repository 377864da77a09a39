/*
 * Centre tab item that always uses the full-URL centre image whether selected or not, so only the
 * label colour changes with current.
 */
package com.draroria.earnmore.otherViews

import android.content.Context
import com.brararel.kwnet.Api

/**
 * 中间的奖池 tab：选中与否都用中间大图
 */
class EMTabPriceView(context: Context) : EMTabItemView(context) {
    init {
        modify = true
        iconUrl = Api.Image.home_tab_center_img_new
        selectIconUrl = iconUrl
    }
}
