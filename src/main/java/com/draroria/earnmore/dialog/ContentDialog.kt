/*
 * Base class for the title, content and two-button dialogs. Each button passes a code to onClick,
 * which stores it in clicked and dismisses. dismiss calls report exactly once, so subclasses hand
 * results to their callers from report. Subclasses override onClick to intercept a button, for
 * example to delay closing or add a side effect. They override report to turn clicked into their
 * own callback.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog

/**
 * 标题、内容、确定和取消按钮的弹窗（dialog_normal_content）。点的按钮记在 clicked：
 * 1 确定、2 取消、0 关闭；弹窗关闭时 report 一次
 */
abstract class ContentDialog(
    context: Context,
    private val title: CharSequence,
    private val content: CharSequence,
    private val okText: String = "确定",
    private val cancelText: String? = null
) : BaseDialog(context) {
    /**
     * Defaults to 0, so a dismissal that never went through onClick reports as closed.
     */
    protected var clicked = 0
    /**
     * Keeps repeated dismiss calls from producing more than one report.
     */
    private var reported = false

    override fun addLayout() = R.layout.dialog_normal_content

    override fun setupView() {
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_content).text = content
        findViewById<TextView>(R.id.tv_ok).apply { text = okText }.setOnClickListener { onClick(1) }
        // A null cancelText hides the cancel button entirely.
        findViewById<TextView>(R.id.tv_cancel).apply { text = cancelText; isVisible = cancelText != null }
            .setOnClickListener { onClick(2) }
        findViewById<View>(R.id.iv_close).setOnClickListener { onClick(0) }
    }

    protected open fun onClick(which: Int) {
        clicked = which
        // clicked is set before dismiss because dismiss triggers report, which reads it.
        dismiss()
    }

    //把结果交给调用方
    protected open fun report() {}

    override fun dismiss() {
        // The base dismissal runs first, so report always runs after the window is closed.
        super.dismiss()
        if (!reported) {
            reported = true
            report()
        }
    }
}
