/*
 * Renders native ads into one reused view for the AnyThink native ad API. createView inflates
 * native_ad_item once and detaches it from any earlier parent. renderAdView then clears that view
 * and fills it in one of two ways. Express ads get only their media view. Self-rendered ads get
 * icon, choice logo, media or main image, title, description, CTA and source. Views the user may
 * tap are collected in mClickViewList, which is cleared on each render and exposed by
 * getClickViews, so that list is valid only for the ad rendered last.
 */
package com.draroria.earnmore.tab.question

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.anythink.nativead.api.ATNativeAdRenderer
import com.anythink.nativead.api.ATNativeImageView
import com.anythink.nativead.unitgroup.api.CustomNativeAd
import com.blankj.utilcode.util.ScreenUtils
import com.draroria.earnmore.R

/**
 * The constructor context creates the ATNativeImageView instances. The context passed to
 * createView is used only to inflate the layout.
 */
class SongNativeRender(private val context: Context) : ATNativeAdRenderer<CustomNativeAd> {
    /**
     * Inflated on the first createView and reused for every later ad.
     */
    private var mDevelopView: View? = null
    private var mNetworkFirmId: Int = 0
    /**
     * Rebuilt on every renderAdView call. It stays empty for express ads.
     */
    private var mClickViewList: MutableList<View> = ArrayList()


    /**
     * The layout is inflated with a null root and detached from any old parent before being
     * returned, so the caller can add it to a new container. The value is non-null at the return
     * because it is assigned just above.
     */
    override fun createView(context: Context?, networkFirmId: Int): View {
        mNetworkFirmId = networkFirmId
        if (mDevelopView == null) {
            mDevelopView = LayoutInflater.from(context).inflate(R.layout.native_ad_item, null)
        }
        if (mDevelopView?.parent != null) {
            (mDevelopView?.parent as ViewGroup).removeView(mDevelopView)
        }
        return mDevelopView!!

    }


    override fun renderAdView(view: View, ad: CustomNativeAd) {
        // Clearing first keeps views from a previous ad out of the click list.
        mClickViewList.clear()

        val maintitleView: TextView = view.findViewById(R.id.native_ad_title)
        val subtitleView: TextView = view.findViewById(R.id.native_ad_desc)
        val ctaView: TextView = view.findViewById(R.id.native_ad_install_btn)
        val fromView: TextView = view.findViewById(R.id.native_ad_from)
        val bottomLay = view.findViewById<View>(R.id.ll_bottom)

        val mainImageLayout: FrameLayout = view.findViewById(R.id.native_ad_content_image_area)
        val iconImageLayout: FrameLayout = view.findViewById(R.id.native_ad_image)
        val adLogo: ATNativeImageView = view.findViewById(R.id.native_ad_logo)

        // Texts are reset so that content from the previously rendered ad cannot remain in the
        // reused view.
        maintitleView.text = ""
        subtitleView.text = ""
        ctaView.text = ""
        fromView.text = ""
        maintitleView.text = ""

        // Without this, the reused image containers would collect children from every ad rendered
        // so far.
        mainImageLayout.removeAllViews()
        iconImageLayout.removeAllViews()
        adLogo.setImageDrawable(null)

        // The width passed is the full screen width. The self-render branch treats a null result
        // as meaning no media view and falls back to a main image.
        val mediaView = ad.getAdMediaView(mainImageLayout, ScreenUtils.getScreenWidth())
        // An express ad draws its own content, so only the media view is shown and every text,
        // icon and logo view is hidden.
        if (ad.isNativeExpress) {
            maintitleView.visibility = View.GONE
            subtitleView.visibility = View.GONE
            ctaView.visibility = View.GONE
            adLogo.visibility = View.GONE
            iconImageLayout.visibility = View.GONE
            bottomLay.visibility = View.GONE

            // A view can have only one parent, and addView throws IllegalStateException if it is
            // still attached elsewhere.
            if (mediaView.parent != null) {
                (mediaView.parent as ViewGroup).removeView(mediaView)
            }

            mainImageLayout.addView(mediaView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        } else {

            // Self Rendering
            maintitleView.visibility = View.VISIBLE
            subtitleView.visibility = View.VISIBLE
            ctaView.visibility = View.VISIBLE
            adLogo.visibility = View.VISIBLE


            iconImageLayout.visibility = View.VISIBLE
            bottomLay.visibility = View.VISIBLE
            // Img logo
            val adIconView = ad.adIconView
            // With no icon view from the network, one is built from iconImageUrl and made
            // clickable. A network-supplied icon view is added but not put in the click list.
            if (adIconView == null) {
                val iconImageView = ATNativeImageView(context)
                iconImageLayout.addView(iconImageView)
                iconImageView.setImage(ad.iconImageUrl)
                mClickViewList.add(iconImageView)
            } else {
                iconImageLayout.addView(adIconView)
            }


            // Ad logo
            if (!ad.adChoiceIconUrl.isNullOrEmpty()) {
                adLogo.setImage(ad.adChoiceIconUrl)
            }

            // A media view is preferred. Otherwise a main image fills the whole area and is made
            // clickable.
            if (mediaView != null) {
                if (mediaView.parent != null) {
                    (mediaView.parent as ViewGroup).removeView(mediaView)
                }
                mainImageLayout.addView(mediaView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            } else {
                val mainImageView = ATNativeImageView(context)
                mainImageView.setImage(ad.mainImageUrl)
                val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                mainImageView.layoutParams = params
                mainImageLayout.addView(
                    mainImageView, params
                )
                mClickViewList.add(mainImageView)
            }



            // Set title, content and CTA
            maintitleView.text = ad.title
            subtitleView.text = ad.descriptionText
            ctaView.text = ad.callToActionText
            // The source label is shown only when adFrom is non-empty and is hidden otherwise.
            if (!ad.adFrom.isNullOrEmpty()) {
                fromView.text = ad.adFrom ?: ""
                fromView.visibility = View.VISIBLE
            }else{
                fromView.visibility = View.GONE
            }

            // For self-rendered ads, the title, description and CTA are always clickable, in
            // addition to any fallback icon or image added above.
            mClickViewList.add(maintitleView)
            mClickViewList.add(subtitleView)
            mClickViewList.add(ctaView)

        }
    }

    /**
     * Returns the live mutable list, not a copy, so its contents change on the next renderAdView.
     */
    fun getClickViews() = mClickViewList


}
