/*
 * Draws one tab entry by inflating item_tab into this frame and exposing properties whose setters
 * push each value straight into the inflated child views. Every constructor calls initView, which
 * looks the child views up once, so the setters only work after construction; the reset at the end
 * of initView runs them to hide the icon and the badge.
 */
package com.draroria.earnmore.otherViews

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.draroria.earnmore.R
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.opt

class TabItemView : FrameLayout {

    var imageUrl: String? = null
        set(value) {
            field = value

            // A null URL hides the icon, but the loader is still called with the value either way.
            ivTab.visibility = if(value == null) View.GONE else View.VISIBLE

            ivTab.loadNetworkImage(value)
        }

    var title: String? = null
        set(value) {
            field = value

            tvTab.text = value

            tvTab.visibility = if(value == null) View.GONE else View.VISIBLE
        }

    /**
     * Changing either color does not recolor the text by itself; the text color is only applied
     * when isCurrent is next assigned.
     */
    var normalColor: Int = Color.parseColor("#88ffffff")

    var selectedColor: Int = Color.parseColor("#ffffffff")

    var isCurrent: Boolean = false
        set(value) {
            field = value

            // The indicator line and the text color both follow the flag; until isCurrent is first
            // assigned, the line keeps whatever visibility the layout gives it.
            cdLine.visibility = if(isCurrent) View.VISIBLE else View.GONE

            tvTab.setTextColor(value.opt(selectedColor, normalColor))
        }

    var badge: Int = 0
        set(value) {
            field = value

            // Zero or a negative count hides the tag while its text is still updated: badge = 3
            // shows "3", badge = 0 hides a tag holding "0".
            flTabTag.visibility = if (value > 0) View.VISIBLE else View.GONE

            tvTabTag.text = value.toString()
        }



    private lateinit var contentView: View

    private lateinit var ivTab: ImageView

    private lateinit var tvTab: TextView

    private lateinit var flTabTag: FrameLayout

    private lateinit var tvTabTag: TextView

    private lateinit var cdLine: CardView

    constructor(context: Context) : super(context) {
        initView(context,null,0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context,attrs,0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context,attrs,defStyleAttr)
    }

    private fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        contentView = View.inflate(context, R.layout.item_tab, null)

        addView(contentView,LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT))

        ivTab = contentView.findViewById<ImageView>(R.id.iv_tab_item)

        tvTab = contentView.findViewById<TextView>(R.id.tv_tab_item)

        flTabTag = contentView.findViewById<FrameLayout>(R.id.fl_tab_tag)

        tvTabTag = contentView.findViewById<TextView>(R.id.tv_tab_tag)

        cdLine = contentView.findViewById<CardView>(R.id.cv_tab_item)

        // title and isCurrent are not reset here, so the text and the line start as the layout
        // defines them.
        imageUrl = null

        normalColor = Color.parseColor("#88ffffff")

        selectedColor = Color.parseColor("#ffffffff")

        badge = 0
    }


}
