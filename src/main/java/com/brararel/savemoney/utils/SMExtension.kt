/*
 * Extension and top-level helpers for number display text, centered toasts, Glide image loading,
 * density-adapted size conversion, and RecyclerView spacing. sale builds on smPrice to trim its
 * scaled figures. Each spacing function adds a new ItemDecoration on every call, so calling one
 * twice on a list adds two sets of offsets.
 */
package com.brararel.savemoney.utils

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.brararel.kwnet.toUrl
import me.jessyan.autosize.utils.AutoSizeUtils

/*
价格格式化 去零
 */
fun smPrice(value: Double? , limit: Int = 2): String {
    if((value ?: 0.0) == 0.0) {
        return "0"
    }else {
        // With limit 0 the pattern has no dot, so no trimming happens.
        var string = String.format("%.${limit}f",(value ?: 0.0))
        if(string.contains(".")) {
            // Strips trailing zeros, then a dangling dot: 100.0 goes "100.00", "100.0", "100.",
            // "100", and stops once the dot is gone so integer zeros stay.
            while ((string.last().toString() == "0" || string.last().toString() == ".")&&string.contains(".")) {
                string = string.removeRange(string.length - 1,string.length)
            }
        }
        return string
    }
}

fun smPrice(value: String? , limit: Int = 2): String {
    if(value == null) {
        return "0"
    }
    // Unparsable text becomes null and so also formats as "0".
    return  smPrice(value.toDoubleOrNull(), limit)
}

/*
弹窗
 */
fun smShowToast(text: CharSequence) {
    ToastUtils.getDefaultMaker()
            .setMode("dark")
            .setGravity(Gravity.CENTER, 0, 0)
            .show(text)
}

/*
网络图片加载
 */
fun ImageView.loadNetworkImageSM(imageUrl: String?) {
    if(imageUrl != null) {
        Glide.with(context)
                .load(imageUrl.toUrl())
                .into(this)
    }
}

/*
像素单位 适配转换
 */
fun Int.px2pxAutoSM(context: Context): Int {
    // Reads the receiver as pixels at the device's real density, converts to dp, then back to
    // pixels with AutoSize's adapted scale.
    return AutoSizeUtils.dp2px(context, SizeUtils.px2dp(toFloat()).toFloat())
}

fun Int.dp2pxAutoSM(context: Context): Int {
    return AutoSizeUtils.dp2px(context, toFloat())
}

/*
销量
 */
fun sale(count: Int?): String {
    // 12345 gives "1.2w+" and 2000 gives "2k+"; exactly 10000 is not above the first bound, so it
    // gives "10k+".
    if(count == null) {
        return "0"
    }else if (count > 10000) {
        return "${ smPrice(count.toDouble() / 10000F,1) }w+"
    } else if(count > 1000) {
        return "${ smPrice(count.toDouble() / 1000F,1) }k+"
    } else {
        return "${count}"
    }
}

/*
三目
 */
fun <T> Boolean.optSM(a: T, b: T): T = if (this) a else b

/*
recyclerview 设置列表间距
 */
fun RecyclerView.setItemDecoration(left: Float = 0F, right: Float  = 0F , top: Float  = 0F  , bottom: Float  = 0F ) {
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Without a layout manager the horizontal branch is used.
            var calculateWidth: Boolean = (getLayoutManager()?.canScrollVertically()) ?: false
            if (calculateWidth) {
                //纵向布局设置左右间距
                outRect.left = SizeUtils.dp2px(left)
                outRect.right = SizeUtils.dp2px(right)
                // Compares the view's adapter position with the first and last position.
                if (getChildAdapterPosition(view) != 0) {
                    outRect.top = SizeUtils.dp2px(top)
                }
                // With no adapter this compares against -1, so nearly every item gets a bottom
                // gap.
                if (getChildAdapterPosition(view) != (getAdapter()?.let { it.itemCount - 1 } ?: -1)) {
                    outRect.bottom = SizeUtils.dp2px(bottom)
                }
            } else {
                //横向布局设置上下间距
                if (getChildAdapterPosition(view) != 0) {
                    // Along the scroll axis the first item gets no leading gap and the last no
                    // trailing gap, so spacing sits only between items.
                    outRect.left = SizeUtils.dp2px(left)
                }
                if (getChildAdapterPosition(view) != (getAdapter()?.let { it.itemCount - 1 } ?: -1)) {
                    outRect.right = SizeUtils.dp2px(right)
                }
                outRect.top = SizeUtils.dp2px(top)
                outRect.bottom = SizeUtils.dp2px(bottom)
            }
        }
    })
}

/*
网格设置间距
*/
fun RecyclerView.setGridItemDecoration(spacing: Float = 0F , runSpacing: Float = 0F ) {
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            with (getLayoutManager()) {
                val layoutManager = (getLayoutManager() as? GridLayoutManager)?:null
                var spanCount: Int =  layoutManager?.spanCount ?: 0
                // Every item gives up the same width: with 3 spans and spacing 12, columns get
                // left/right 0/8, 4/4 and 8/0, so each column gap totals 12. Columns are position
                // modulo spanCount, so this assumes one span per item.
                val position = getChildAdapterPosition(view)

                // item position
                var column = position % spanCount  // item column
                 // column * ((1f / spanCount) * spacing)
                outRect.left =  SizeUtils.dp2px(column * spacing / spanCount)
                // spacing - (column + 1) * ((1f / spanCount) * spacing)
                outRect.right = SizeUtils.dp2px(spacing - (column + 1) * spacing / spanCount)

                // Only items past the first row get runSpacing above them.
                if (position >= spanCount) {
                    outRect.top = SizeUtils.dp2px(runSpacing)
                }
            }
        }
    })
}
