package com.brararel.savemoney.mobileCharge

import android.view.ViewTreeObserver
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlin.jvm.internal.Ref

class CommonWidthLayoutListener(private val commonWidth: Ref.IntRef, private val holder: BaseViewHolder) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Once any holder has computed the shared value, apply it as height and stop listening,
        // e.g. width 208 gives height 228.
        if (commonWidth.element > 0) {
            holder.itemView.layoutParams.height = commonWidth.element
            // Editing the params in place does not lay the item out again by itself.
            holder.itemView.requestLayout()
            holder.itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        } else if (holder.itemView.width > 0) {
            // Item aspect ratio: width/height = 104/114
            commonWidth.element = (holder.itemView.width * 114 / 104.0).toInt()
            // A further pass applies the height to this item too.
            holder.itemView.requestLayout()
        }
    }
}
