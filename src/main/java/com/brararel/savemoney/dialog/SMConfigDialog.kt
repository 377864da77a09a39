/*
 * Dialog showing a remote image from info.imageUrl, plus a close image. Open, close and image-tap
 * events are each reported with info.title attached, and dismiss passes isClick to callback so the
 * caller learns whether the image was tapped.
 */
package com.brararel.savemoney.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView

import com.brararel.savemoney.R
import com.brararel.savemoney.base.SMBaseDialog
import com.brararel.savemoney.entity.SMHomeIconEntity
import com.brararel.savemoney.utils.loadNetworkImageSM
import com.brararel.savemoney.utils.UmengPointHandler

@SuppressLint("ViewConstructor")
class SMConfigDialog(context: Context, private val info: SMHomeIconEntity.Icon) :
    SMBaseDialog(context) {

    private lateinit var ivConfig: ImageView
    private lateinit var ivClose: ImageView
    /**
     * Stays false unless the image is tapped; the close image never changes it.
     */
    private var isClick = false

    var callback: ((Boolean) -> Unit)? = null

    override fun addLayout(): Int {
        return R.layout.dialog_sm_config
    }

    override fun setupView() {
        ivClose = findViewById(R.id.iv_close)
        ivConfig = findViewById(R.id.iv_dialog)
        ivConfig.loadNetworkImageSM(info.imageUrl)

        UmengPointHandler.send("popup_home_open", mapOf("title" to info.title))

        // Closing reports false through callback before the close event is sent, since dismiss
        // runs first.
        ivClose.setOnClickListener {
            this.dismiss()
            UmengPointHandler.send("popup_home_close", mapOf("title" to info.title))
        }

        ivConfig.setOnClickListener {
            // Must be set before dismiss, because the overridden dismiss passes it to callback
            // straight away.
            isClick = true
            this.dismiss()
            UmengPointHandler.send("popup_home_click", mapOf("title" to info.title))
        }
    }

    /**
     * Runs on every call to dismiss and reports whatever isClick holds at that moment.
     */
    override fun dismiss() {
        super.dismiss()
        callback?.invoke(isClick)
    }

}
