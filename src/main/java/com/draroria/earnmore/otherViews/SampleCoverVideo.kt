/*
 * Extends the GSY standard player with a cover image. It supplies the video_layout_cover layout,
 * shows the cover view after init, and loads a cover from a URL on request. Swipe gestures for
 * seeking, volume and brightness are turned off.
 */
package com.draroria.earnmore.otherViews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.draroria.earnmore.R
import com.draroria.earnmore.utils.loadNetworkImage
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * 继承StandardGSYVideoPlayer，带封面图
 */
class SampleCoverVideo : StandardGSYVideoPlayer {

    var mCoverImage: ImageView? = null

    constructor(
        context: Context?,
        fullFlag: Boolean?
    ) : super(context, fullFlag) {
    }

    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}

    override fun getLayoutId(): Int {
        return R.layout.video_layout_cover
    }

    override fun init(context: Context) {
        super.init(context)
        // The lookup runs after super.init, so the layout from getLayoutId is in place.
        mCoverImage = findViewById(R.id.iv_thumbImage)
        mCoverImage?.visibility = View.VISIBLE
    }

    override fun touchDoubleUp(e: MotionEvent) {
        super.touchDoubleUp(e)
    }

    override fun touchSurfaceMoveFullLogic(absDeltaX: Float, absDeltaY: Float) {
        // The super call runs first, so the flags it sets from the swipe are then overridden.
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY)
        //不给触摸快进，如果需要，屏蔽下方代码即可
        mChangePosition = false

        //不给触摸音量，如果需要，屏蔽下方代码即可
        mChangeVolume = false

        //不给触摸亮度，如果需要，屏蔽下方代码即可
        mBrightness = false
    }

    fun loadCoverImageBy(url: String?){
        // This does nothing if init has not found the cover view.
        mCoverImage?.loadNetworkImage(url)
    }





}
