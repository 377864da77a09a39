/*
 * Task reward dialog whose result is an AdInfoM. The main button plays a rewarded video and
 * dismisses only when the ad returns info. 直接领取 dismisses with a Cancel result that carries no
 * info. report forwards adInfo only when one was set, so closing by the icon produces no callback.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.widget.TextView
import androidx.core.view.isVisible
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.TaskEntity
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.price
import com.draroria.earnmore.utils.showAdCallbackToast

/**
 * 任务奖励领取：看视频翻倍领取，或（不要求看视频时）直接领取。领取时把广告结果交给 allCallback
 */
class TaskAwardDialog(context: Context, private val task: TaskEntity.DayTask, private val scene: String?) :
    ContentDialog(context, "任务完成", task.text ?: "", "看视频翻倍领取", "直接领取") {
    /**
     * Read only in setupView, to hide 直接领取 when watching the video is required.
     */
    private var needWatchVideo = false
    private var allCallback: ((TDADUtils.AdInfoM) -> Unit)? = null
    private var adInfo: TDADUtils.AdInfoM? = null

    fun setNeedWatchVideo(need: Boolean) {
        needWatchVideo = need
    }

    fun setAllCallback(callback: (TDADUtils.AdInfoM) -> Unit) {
        allCallback = callback
    }

    override fun setupView() {
        super.setupView()
        findViewById<TextView>(R.id.tv_money).apply { isVisible = true }.text = "+${price(task.reward)}元"
        findViewById<TextView>(R.id.tv_cancel).isVisible = !needWatchVideo
    }

    override fun onClick(which: Int) {
        when (which) {
            // The dialog stays open while the ad plays. A result without info only shows the
            // toast, so the user can try again.
            1 -> TDADUtils.openRewardVideoAd(scene) {
                showAdCallbackToast(it.type)
                if (it.info == null) return@openRewardVideoAd
                adInfo = it
                // The base onClick runs inside the ad callback, so clicked and the dismissal
                // happen only after the ad returns with info.
                super.onClick(which)
            }
            2 -> {
                // A synthetic result with null info and Cancel type lets the caller tell a direct
                // claim from a doubled one.
                adInfo = TDADUtils.AdInfoM(null, TDADUtils.ResultType.Cancel)
                super.onClick(which)
            }
            else -> super.onClick(which)
        }
    }

    override fun report() {
        // A null adInfo, set only when close was tapped, skips the callback.
        adInfo?.let { allCallback?.invoke(it) }
    }
}
