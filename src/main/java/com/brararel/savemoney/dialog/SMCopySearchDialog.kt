/*
 * Shows the clipboard text and asks whether to search with it, reporting through a Boolean
 * callback. It follows the cashback dialog's pattern: a click sets isClick, then dismiss passes
 * isClick to the callback.
 */
package com.brararel.savemoney.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.brararel.savemoney.R
import com.brararel.savemoney.base.SMBaseDialog

/**
 * 剪贴板文字未识别出商品时，询问是否用它搜索。回调 true = 去搜索
 */
class SMCopySearchDialog(context: Context, private val text: String) : SMBaseDialog(context) {

    private var isClick = false
    /**
     * A public var, so it can be assigned after construction. It is read only at dismissal.
     */
    var callback: ((Boolean) -> Unit)? = null

    override fun addLayout(): Int = R.layout.dialog_sm_copy_search

    override fun setupView() {
        findViewById<TextView>(R.id.tv_content).text = text
        ClickUtils.applySingleDebouncing(findViewById<TextView>(R.id.tv_btn)) {
            isClick = true
            dismiss()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            isClick = false
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // false unless the search button was the tap that closed the dialog.
        callback?.invoke(isClick)
    }
}
