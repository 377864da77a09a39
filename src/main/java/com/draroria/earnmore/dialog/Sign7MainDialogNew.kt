/*
 * Shows a sign-in dialog around a SignContentViewNew and relays that view's events to analytics
 * and to the caller. setupView chooses the event tag, sends the "_open" event, hands the scene to
 * the view and registers this dialog as its listener, so the view later calls signClick,
 * signFinished or close. Both signFinished and close dismiss the dialog first and then report
 * through callback.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.view.ViewTreeObserver
import com.blankj.utilcode.util.LogUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.entity.RewardResultEntity
import com.draroria.earnmore.entity.Sign7ListEntity
import com.draroria.earnmore.otherViews.sign.SignContentListener
import com.draroria.earnmore.otherViews.sign.SignContentViewNew
import com.draroria.earnmore.utils.InitUtils

/**
 * 签到弹窗
 */
class Sign7MainDialogNew(
    context: Context,
    private val scene: String? = null,
    private val link:String,
    private val enterType: Int? = 0,
) : BaseDialog(context,link),SignContentListener {

    /**
     * Receives success flag, reward, next day's sign entry and the watchVideo choice; close passes
     * false, null, null, false.
     */
    var callback:((Boolean,RewardResultEntity?,tomorrow: Sign7ListEntity.Sign?,watchVideo:Boolean)->Unit)? = null

    private lateinit var signView:SignContentViewNew
    /**
     * Only enterType 0 (the default) gives the home tag; null or any other value gives the
     * withdraw tag.
     */
    private var signTag:String = if (enterType == null || enterType !=0)"withdraw_sign_dialog" else "home_sign_dialog"

    override fun setupView() {
        // A non-empty link forces the withdraw tag whatever enterType is, so the home tag needs
        // both enterType 0 and an empty link.
        if (link.isNullOrEmpty() == false){
            signTag =  "withdraw_sign_dialog"
        }
        InitUtils.sendEvent(signTag+"_open")
        signView = findViewById(R.id.signContentView)
        signView.setScene(scene)
        signView.addSignListener(this)

        // 视图绘制完成后按宽度设置高度
        signView.viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // Layout passes where width is still 0 are ignored and the listener stays
                // registered until a real width arrives; e.g. width 500 gives height 690.
                if (signView.width>0){
                    val params = signView.layoutParams
                    params.height = (signView.width * 1.38).toInt()
                    signView.layoutParams = params
                    signView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }


        })

        scaleSmallAnimationView(signView.btnView)
    }

    override fun signFinished(
        tomorrow: Sign7ListEntity.Sign,
        reward: RewardResultEntity,
        isSuccess: Boolean,
        watchVideo: Boolean
    ) {
        LogUtils.dTag("mrwang","tomorrow?.day:${tomorrow?.day}   sign:$isSuccess   callback:${callback}")
        // Dismissed before the callback runs, so the callback sees the dialog already closed.
        dismiss()
        callback?.invoke(isSuccess,reward,tomorrow,watchVideo)
    }


    override fun signClick(watchVideo:Boolean) {
        // A true watchVideo sends the "_click" event and a false one sends "_only_click".
        if (watchVideo){
            InitUtils.sendEvent(signTag+"_click")
        }else{
            InitUtils.sendEvent(signTag+"_only_click")
        }
    }

    override fun close() {
        dismiss()
        InitUtils.sendEvent(signTag + "_close")
        callback?.invoke(false,null,null,false)
    }

    override fun addLayout(): Int {
        return R.layout.dialog_sign7_main_new
    }
    /**
     * super isn't called, so the back key leaves the dialog open and only the view's close path
     * ends it.
     */
    override fun onBackPressed() {
    }

    override fun signFinishedNeedToRefreshData(): Boolean {
        return false
    }
}
