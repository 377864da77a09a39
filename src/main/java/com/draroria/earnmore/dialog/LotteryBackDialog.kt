/*
 * Shows a dialog to keep the user in the lottery, with how many more views remain and the weekly
 * reward sum in 金币. Its background, button and close images load from network addresses. Taps on
 * the background and the back key do not close it. Only the close icon and the button end it, each
 * logging an event and then passing 0 or 1 to callback.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.entity.LotteryInfoEntity
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.price
import com.brararel.kwnet.Api

//抽奖返回挽留
class LotteryBackDialog(context: Context, private val info: LotteryInfoEntity) :
    BaseDialog(context) {

    private lateinit var tvTitle: TextView
    private lateinit var tvCenter: TextView
    private lateinit var ivBtn: ImageView
    /**
     * Prefix for the "_open", "_click_cancel" and "_click_ok" events.
     */
    private var umengEvent = "lottery_code_back"

    /**
     * Gets 0 from the close icon and 1 from the button, in each case after dismiss.
     */
    var callback: ((Int) -> Unit)? = null


    override fun addLayout(): Int {
        return R.layout.dialog_lottery_back
    }

    override fun setupView() {
        //点击空白处不消失
        baseView.setOnClickListener {  }

        baseView.findViewById<ImageView>(R.id.iv_top_bg).loadNetworkImage(Api.Image.lottery_back_bg_new)
        baseView.findViewById<ImageView>(R.id.iv_btn).loadNetworkImage(Api.Image.lottery_back_btn_new)
        baseView.findViewById<ImageView>(R.id.iv_close)
            .loadNetworkImage(Api.Image.dialog_close_circle)

        tvTitle = baseView.findViewById(R.id.tv_memo)
        tvCenter = baseView.findViewById(R.id.tv_money)
        ivBtn = baseView.findViewById(R.id.iv_btn)

            //显示"剩余"
            val progress = info.progressBar ?: 0
            // A missing progress counts as 0 and a missing max counts as 3.
            val progressMax = info.progressMax ?: 3

            // Shows max minus progress, except that progress equal to max shows the full max. With
            // max 3, progress 1 gives "再看2次" and progress 3 gives "再看3次".
            tvTitle.text = "再看" + (if (progress == progressMax) progressMax else (progressMax - progress)) + "次"
            tvCenter.text = "${price(info.weekRewardSum)}金币"
            umengEvent = "lottery_code_back"
        InitUtils.sendEvent(umengEvent + "_open")

        // Debounced so that a quick double tap fires only once.
        ClickUtils.applySingleDebouncing(baseView.findViewById<View>(R.id.iv_close)) {
            dismiss()
            InitUtils.sendEvent(umengEvent + "_click_cancel")
            callback?.invoke(0)
        }
        ClickUtils.applySingleDebouncing(ivBtn) {
            dismiss()
            InitUtils.sendEvent(umengEvent + "_click_ok")
            callback?.invoke(1)
        }
    }

    /**
     * Left empty so that the back key neither closes the dialog nor invokes the callback.
     */
    override fun onBackPressed() {
        //点击物理返回键不消失
        //do nothing
    }
}
