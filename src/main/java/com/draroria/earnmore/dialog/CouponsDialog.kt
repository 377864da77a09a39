/*
 * Shows a coupon dialog whose main button label and outcome depend on the from argument. It logs
 * open, close and click events through InitUtils.sendEvent. Each close or button path invokes the
 * callback first and then dismisses, so the receiver runs while the dialog is still showing. Back
 * presses are ignored, so only the close icon or the main button can end the dialog.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.flutter.FlutterMainActivity
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.loadNetworkImage
import com.brararel.kwnet.Api

/**
 * 新的优惠券
 */
class CouponsDialog(context: Context,private var from: String = "H5") : BaseDialog(context){

    /**
     * Receives true only from the main button when from is "H5". Every other exit passes false.
     */
    var callback: ((Boolean) -> Unit)?= null

    override fun setupView() {
        InitUtils.sendEvent("popup_coupons_open")
        // swallow clicks on the background
        baseView.setOnClickListener {

        }
        baseView.findViewById<ImageView>(R.id.iv_top_bg).apply {
            loadNetworkImage(Api.Image.dialog_new_top_bg)
        }

        baseView.findViewById<ImageView>(R.id.iv_bg).apply {
            loadNetworkImage(Api.Image.dialog_new_bg)
        }

        baseView.findViewById<ImageView>(R.id.iv_left).apply {
            loadNetworkImage(Api.Image.dialog_new_left_line)
        }

        baseView.findViewById<ImageView>(R.id.iv_right).apply {
            loadNetworkImage(Api.Image.dialog_new_right_line)
        }

        baseView.findViewById<ImageView>(R.id.iv_top_close).apply {
            loadNetworkImage(Api.Image.dialog_close_white)
            setOnClickListener {
                InitUtils.sendEvent("popup_coupons_close")
                callback?.invoke(false)
                dismiss()
            }
        }
        //按钮闪烁
        scaleAnimationView(baseView.findViewById(R.id.cd_btn))

        // Matched by exact string: "H5", the default, continues with true; "H5Last" acknowledges
        // with false; any other value falls through to the details branch.
        if(from == "H5"){
            baseView.findViewById<TextView>(R.id.tv_btn).apply {
                text = "继续获取"
            }
            baseView.findViewById<View>(R.id.cd_btn).setOnClickListener {
                InitUtils.sendEvent("popup_coupons_click")
                callback?.invoke(true)
                dismiss()
            }
        }else if(from == "H5Last"){
            baseView.findViewById<TextView>(R.id.tv_btn).apply {
                text = "我知道了"
            }
            baseView.findViewById<View>(R.id.cd_btn).setOnClickListener {
                InitUtils.sendEvent("popup_coupons_click")
                callback?.invoke(false)
                dismiss()
            }
        }else{
            baseView.findViewById<TextView>(R.id.tv_btn).apply {
                text = "查看详情"
            }
            // Only this branch goes through ClickUtils.applySingleDebouncing, which drops repeat
            // taps within its interval, so one press opens the web page once.
            ClickUtils.applySingleDebouncing(baseView.findViewById<View>(R.id.cd_btn)) {
                InitUtils.sendEvent("popup_coupons_click")
                callback?.invoke(false)
                dismiss()
                // Launched after dismiss, using the dialog's context, to open the reward H5 page.
                FlutterMainActivity.startWeb(context, "瓜分奖池", Api.H5.reward)
            }
        }
    }

    /**
     * Left empty without calling super, so the back key does not close the dialog.
     */
    override fun onBackPressed() {

    }
    override fun addLayout(): Int {
        return R.layout.dialog_coupons
    }
}
