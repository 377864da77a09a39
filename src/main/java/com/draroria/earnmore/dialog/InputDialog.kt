/*
 * Reuses the content dialog layout, reveals its input field, and passes the typed text to the
 * callback only when 确定 was clicked.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.widget.EditText
import androidx.core.view.isVisible
import com.draroria.earnmore.R

/**
 * 输入框弹窗，点确定时把输入的文字交给 callback
 */
class InputDialog(context: Context) : ContentDialog(context, "请输入", "", "确定", "取消") {
    private var callback: ((String) -> Unit)? = null
    private lateinit var etInput: EditText

    fun setCallback(callback: (String) -> Unit) {
        this.callback = callback
    }

    override fun setupView() {
        super.setupView()
        // etInput is assigned only here, so report depends on setupView having already run.
        etInput = findViewById<EditText>(R.id.et_input).apply { isVisible = true }
    }

    override fun report() {
        // Cancel or close gives no callback. Empty input still reports an empty string.
        if (clicked == 1) callback?.invoke(etInput.text.toString())
    }
}
