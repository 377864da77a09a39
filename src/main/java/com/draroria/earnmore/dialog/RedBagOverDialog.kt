/*
 * Shows a popup with network-loaded images and a line about a higher withdraw chance tomorrow. The
 * close icon and the main button both dismiss it and report false or true through resultCallback.
 * Their clicks are debounced and send events named after the class.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.SpanUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.loadNetworkImage
import com.brararel.kwnet.Api

class RedBagOverDialog(context: Context) : BaseDialog(context) {
    override fun addLayout() = R.layout.dialog_red_bag_over

    private lateinit var tvBtn: TextView
    var resultCallback: ((Boolean) -> Unit)? = null
    override fun setupView() {
        // Event names use the lowercased class name, for example redbagoverdialog_open.
        InitUtils.sendEvent(javaClass.simpleName.lowercase() + "_open")
        // The no-op listener makes the root view consume taps on itself.
        baseView.setOnClickListener { }
        tvBtn = baseView.findViewById(R.id.tv_over_btn)
        baseView.findViewById<ImageView>(R.id.iv_over_bg)
            .loadNetworkImage(Api.Image.dialog_over_bg)
        baseView.findViewById<ImageView>(R.id.iv_over_wechat)
            .loadNetworkImage(Api.Image.dialog_over_wechat)
        val ivClose = baseView.findViewById<ImageView>(R.id.iv_over_close)
        ivClose.loadNetworkImage(Api.Image.dialog_close_circle)
        // Debouncing drops quick repeat taps, so one double tap fires the callback only once.
        ClickUtils.applySingleDebouncing(ivClose) {
            dismiss()
            InitUtils.sendEvent(javaClass.simpleName.lowercase() + "_close")
            resultCallback?.invoke(false)
        }
        ClickUtils.applySingleDebouncing(tvBtn) {
            dismiss()
            resultCallback?.invoke(true)
            // The close icon sends its event before the callback; this button sends it after.
            InitUtils.sendEvent(javaClass.simpleName.lowercase() + "_click")
        }
        val tvPercent = baseView.findViewById<TextView>(R.id.tv_percent)
        // Drawn at random on each setup and not read from data: a value from 0 to 1000, taken mod
        // 26, plus 65 lands in 65 to 90. For example, 999 gives 11, so 76%.
        val nextInt = (0..1000).random() % 26 + 65
        SpanUtils.with(tvPercent)
            .setFontSize(20, true)
            .setBold()
            .append("明天来，提现机会提升")
            .setForegroundColor(Color.parseColor("#ffffff"))
            .append("$nextInt%")
            .setForegroundColor(Color.parseColor("#FCDF43"))
            .create()
    }
}
