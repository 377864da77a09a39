/*
 * Wraps a SignContentView in a dialog and acts as its listener, turning its events into analytics
 * events and one callback. A non-empty link switches the event prefix from the home tag to the
 * withdraw tag. Signing or closing dismisses the dialog and then reports the outcome.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.entity.RewardResultEntity
import com.draroria.earnmore.entity.Sign7ListEntity
import com.draroria.earnmore.otherViews.sign.SignContentListener
import com.draroria.earnmore.otherViews.sign.SignContentView
import com.draroria.earnmore.utils.InitUtils

//签到界面的弹窗
class Sign7MainDialog(
    context: Context,
    private val scene: String? = null,
    private val link: String
) :

    BaseDialog(context, link), SignContentListener {

    override fun addLayout() = R.layout.dialog_sign7_main
    private lateinit var signView: SignContentView
    /**
     * An empty body means the back key does not close this dialog.
     */
    override fun onBackPressed() {
    }

    /**
     * On close, the flag is false, reward and tomorrow are null, and watchVideo is false.
     */
    var callback: ((isSuccess: Boolean, reward: RewardResultEntity?, tomorrow: Sign7ListEntity.Sign?, watchVideo: Boolean) -> Unit)? =
        null
    private var signTag = "home_sign_dialog"
    /**
     * Answers false when the sign view asks whether to refresh data after signing.
     */
    override fun signFinishedNeedToRefreshData(): Boolean {
        return false
    }

    override fun setupView() {
        if (link.isNotEmpty()) {
            signTag = "withdraw_sign_dialog"
        }
        InitUtils.sendEvent(signTag + "_open")
        signView = findViewById(R.id.signContentView)
        signView.setScene(scene)
        signView.addSignListener(this)
        scaleSmallAnimationView(signView.btnView)
    }

    override fun signFinished(
        tomorrow: Sign7ListEntity.Sign,
        reward: RewardResultEntity,
        isSuccess: Boolean,
        watchVideo: Boolean
    ) {
        dismiss()
        // Dismiss runs before the callback, so the caller sees the dialog already closed.
        callback?.invoke(isSuccess, reward, tomorrow, watchVideo)
    }

    override fun signClick(watchVideo: Boolean) {
        // watchVideo picks the event: _click when a video is involved, _only_click when it is not.
        if (watchVideo) {
            InitUtils.sendEvent(signTag + "_click")
        } else {
            InitUtils.sendEvent(signTag + "_only_click")
        }
    }

    override fun close() {
        dismiss()
        InitUtils.sendEvent(signTag + "_close")
        callback?.invoke(false, null, null, false)
    }
}
