/*
 * Confirm-or-cancel prompt that cannot be dismissed by back press or an outside touch. It ends
 * only through its buttons or close icon and reports true only for 确定.
 */
package com.draroria.earnmore.dialog

import android.content.Context

/**
 * 提示弹窗：resultCallback 为 true 表示点了确定
 */
class NormalContentDialog(context: Context, title: String, content: String) :
    ContentDialog(context, title, content, "确定", "取消") {
    var resultCallback: ((Boolean) -> Unit)? = null

    override fun setupView() {
        super.setupView()
        setCancelable(false)
    }

    override fun report() {
        resultCallback?.invoke(clicked == 1)
    }
}
