/*
 * Shows a reward alert built from constructor values: an amount, an optional top line, detail text
 * and a flag for the max label. Tapping close dismisses the dialog and then notifies the
 * DismissListener. Tapping the claim button only forwards to the GuideDialog and leaves dismissal
 * to it. Both listeners are optional and take effect only if their setters run before the taps.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.draroria.earnmore.DismissListener
import com.draroria.earnmore.GuideDialog
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.utils.loadNetworkImage
import com.brararel.kwnet.Api

class CommonAlertDialog(context: Context,val amount: String? = "0",val topText: String? = null,val text: String? ="",val isHideMaxText: Boolean? = true) : BaseDialog(context){

    private var dismissListener: DismissListener? = null
    private var guideDialog: GuideDialog? = null

    override fun setupView(){
        findViewById<ImageView>(R.id.iv_close).apply {
            loadNetworkImage(Api.Image.dialog_close_white)
            setOnClickListener {
                this@CommonAlertDialog.dismiss()
                dismissListener?.dismiss()
            }
        }

        findViewById<View>(R.id.rlGet).apply {
            scaleSmallAnimationView(this)
            setOnClickListener {
                guideDialog?.action()
            }
        }
        findViewById<TextView>(R.id.tvContinuousSignIn).apply {
            text = topText ?: ""
            // A null topText shows an empty line that stays visible. Only an empty string hides
            // it, and the line still keeps its space.
            visibility = if (topText != null && topText.isEmpty()) View.INVISIBLE else View.VISIBLE
        }
        // With null, tvMax keeps whatever visibility the layout gives it.
        if (isHideMaxText != null) {
            findViewById<View>(R.id.tvMax).visibility = if (isHideMaxText) View.INVISIBLE else View.VISIBLE
        }

        findViewById<TextView>(R.id.tvRedEnvelopeAmount).text = amount
        findViewById<TextView>(R.id.tvRedEnvelopeDetail).text = text
        findViewById<TextView>(R.id.tvGet).text = "立即领取"

    }

    fun addDialogListener(guideDialog: GuideDialog) {
        this.guideDialog = guideDialog
    }

    fun dismissListener(dismissListener: DismissListener){
        this.dismissListener = dismissListener
    }


    override fun addLayout(): Int {
        return R.layout.dialog_alert
    }

}
