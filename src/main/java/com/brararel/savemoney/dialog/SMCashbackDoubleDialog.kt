/*
 * Dialog with an action image and a close image. setupView reports an open event and wires both
 * images, and each dismiss passes isClick to callback, true only after the action image was
 * tapped.
 */
package com.brararel.savemoney.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView

import com.blankj.utilcode.util.ClickUtils
import com.brararel.savemoney.R
import com.brararel.savemoney.base.SMBaseDialog
import com.brararel.savemoney.utils.UmengPointHandler

@SuppressLint("ViewConstructor")
class SMCashbackDoubleDialog(context: Context) : SMBaseDialog(context) {

    private lateinit var ivButton: ImageView
    private lateinit var ivClose: ImageView
    private var isClick = false
    var callback: ((Boolean) -> Unit)? = null

    override fun addLayout(): Int {
        return R.layout.dialog_sm_cash_back_double
    }

    override fun setupView() {
        UmengPointHandler.send("popup_xianjianfudai_v2_open")
        ivButton = findViewById(R.id.iv_btn)
        ivClose = findViewById(R.id.iv_close)
        // Repeat taps inside the debounce window are ignored. isClick is set before dismiss
        // because dismiss reads it at once.
        ClickUtils.applySingleDebouncing(ivButton) {
            isClick = true
            this.dismiss()
            UmengPointHandler.send("popup_xianjianfudai_v2_click")
        }
        ivClose.setOnClickListener {
            isClick = false
            this.dismiss()
            UmengPointHandler.send("popup_xianjianfudai_v2_close")
        }
    }

    /**
     * Runs on every call to dismiss, including ones not from these images, and reports whatever
     * isClick holds at that moment.
     */
    override fun dismiss() {
        super.dismiss()
        callback?.invoke(isClick)
    }
}
