/*
 * Sign view variant that only swaps the header image; the base class loads it through topImage on
 * each attach.
 */
package com.draroria.earnmore.otherViews.sign

import android.content.Context
import android.util.AttributeSet
import com.brararel.kwnet.Api

/**
 * 新版签到视图：换用新版顶部图，高度由弹窗按宽度设置
 */
class SignContentViewNew(context: Context, attrs: AttributeSet? = null) : SignContentView(context, attrs) {
    override fun topImage() = Api.Image.signTopBgV2
}
