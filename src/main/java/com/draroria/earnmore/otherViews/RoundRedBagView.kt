/*
 * Shows a round red-bag button with a progress ring, a count out of three and a top tag, with
 * images loaded from Api.Image URLs. Callers drive it through setCount, which updates the label
 * and the ring and decides whether the tag shows. Clicks set on this view go to the progress ring.
 * roundBaseView and centerImageView expose inner views.
 */
package com.draroria.earnmore.otherViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.draroria.earnmore.R
import com.draroria.earnmore.utils.loadNetworkImage
import com.brararel.kwnet.Api

class RoundRedBagView : FrameLayout {

    private lateinit var contentView: View
    private lateinit var progressView: CircularProgressView
    private lateinit var tvCount: TextView
    private lateinit var ivRedView: ImageView
    private var progress = 0f
    lateinit var roundBaseView: View
        private set
    private lateinit var topTagView: View
    val centerImageView: View
        get() = ivRedView

    /**
     * The listener is routed to the progress ring, so taps elsewhere on the frame do not trigger
     * it.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        progressView.setOnClickListener(l)
    }

    fun setCount(value: Int, progress: Float) {
        tvCount.text = "${value}/3"
        this.progress = progress
        progressView.setProgress(progress)
        // The tag needs both a count of 3 and a full ring. For example, setCount(3, 0.9f) hides it
        // and setCount(3, 1f) shows it.
        topTagView.visibility = if (value == 3 && progress >= 1f) VISIBLE else GONE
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
        contentView = inflate(context, R.layout.round_red_bag, null)
        addView(contentView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        topTagView = contentView.findViewById(R.id.rl_round_wechat)

        contentView.findViewById<ImageView>(R.id.iv_round_wechat_bg).loadNetworkImage(Api.Image.homeWechatBg)
        contentView.findViewById<ImageView>(R.id.iv_round_wechat).loadNetworkImage(Api.Image.homeWechat)
        // The center image is stored in ivRedView before its load starts, so centerImageView can
        // return it.
        contentView.findViewById<ImageView>(R.id.iv_round_center_bg).also {
            ivRedView = it
        }.loadNetworkImage(Api.Image.homeRedBag)

        progressView = contentView.findViewById(R.id.progress_home)
        tvCount = contentView.findViewById(R.id.tv_round_red_count)
        roundBaseView = contentView.findViewById(R.id.cv_round_progress)
    }
}
