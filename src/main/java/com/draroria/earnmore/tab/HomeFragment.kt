/*
 * Earn home tab. It embeds the content page fragment given in mKsContentPage and runs a 1-second
 * timer that counts down 120 seconds on the box button. Tapping the box opens a video dialog; a
 * finished ad posts boxToReceive, then refreshes box info, restarts the countdown and may offer
 * another open. box holds the latest open count, which enforces the daily limit of 20.
 */
package com.draroria.earnmore.tab

import android.view.View
import com.blankj.utilcode.util.ClickUtils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.draroria.earnmore.GuideDialog
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseFragment
import com.draroria.earnmore.dialog.DiamondAdGuideDialog
import com.draroria.earnmore.dialog.VideoDiamondDialog
import com.draroria.earnmore.entity.BoxRewardEntity
import com.draroria.earnmore.otherViews.BoxButton
import com.draroria.earnmore.utils.MyUser
import com.draroria.earnmore.utils.TimerHandler
import com.draroria.earnmore.utils.price
import com.draroria.earnmore.utils.showAdCallbackToast
import com.draroria.earnmore.utils.showBigTextToast
import com.draroria.earnmore.utils.showToast
import com.kwad.sdk.api.KsContentPage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 赚钱首页：快手内容页，停留满两分钟开一次钻石宝箱（看视频领取），每天 20 次
 */
class HomeFragment : BaseFragment() {

    /**
     * Must be set before the view is created; when it is null, nothing is embedded.
     */
    var mKsContentPage: KsContentPage? = null
    private lateinit var boxButton: BoxButton
    private var box: BoxRewardEntity? = null
    private var timer: TimerHandler? = null

    // 本轮宝箱已停留的毫秒数
    private var elapsed = 0

    override fun getLayoutId() = R.layout.fragment_home

    override fun onViewCreated(view: View) {
        mKsContentPage?.let {
            childFragmentManager.beginTransaction().replace(R.id.fl_home_content, it.fragment).commitAllowingStateLoss()
        }
        boxButton = view.findViewById(R.id.box_home)
        ClickUtils.applySingleDebouncing(boxButton) { openBox() }
        startBoxTimer()
    }

    /**
     * 宝箱信息：本次可得钻石和今天已开次数
     */
    fun initData() {
        launch {
            // When data is null the previous box is kept, so a failed refresh leaves the old count
            // in place.
            box = withContext(Dispatchers.IO) { ApiNet.post<BoxRewardEntity>(Api.App.aroundBox) }.data ?: box
        }
    }

    private fun startBoxTimer() {
        // Stops any earlier timer, so a restart never leaves two timers adding to elapsed.
        timer?.stop()
        elapsed = 0
        timer = TimerHandler(1000, true) {
            elapsed += 1000
            // Seconds left, clamped at 0. For example, elapsed 65000 gives 55 and shows 00:55;
            // from 120000 on, the open label shows.
            val left = (BOX_TIME - elapsed).coerceAtLeast(0) / 1000
            boxButton.text = if (left == 0) "开宝箱" else String.format("%02d:%02d", left / 60, left % 60)
        }.also { it.start() }
    }

    private fun openBox() {
        // Only the daily count is checked here; the time already spent is passed to the dialog as
        // elapsed.
        if ((box?.count ?: 0) >= BOX_MAX) return showToast("今日宝箱已开完，明天再来")
        val dialog = VideoDiamondDialog(requireContext(), box, MyUser.adConfig?.scene?.stay, elapsed)
        dialog.resultCallback = { ad ->
            // 关闭弹窗时 info 为空且弹窗已关，不提示
            if (dialog.isShowing) showAdCallbackToast(ad.type)
            ad.info?.let { info ->
                launch {
                    // The ad's show id and ecpm are sent with the claim.
                    val result = withContext(Dispatchers.IO) { ApiNet.post<BoxRewardEntity>(Api.App.boxToReceive, adParams(info)) }
                    // The dialog closes whether the claim succeeds or fails.
                    dialog.dismiss()
                    if (result.code != 0) return@launch showToast(result.msg)
                    showBigTextToast(MyUser.adConfig?.scene?.stay, bottomText = "+${price(result.data?.diamond)}钻石")
                    initData()
                    startBoxTimer()
                    // A missing count becomes 0, which guide ignores.
                    guide(result.data?.count ?: 0)
                }
            }
        }
        dialog.show()
    }

    /**
     * 引导继续开宝箱：开到 3、10、20 次奖励翻倍
     */
    private fun guide(count: Int) {
        // No guide is shown for a count of 0, or once the 20th open is reached.
        if (count !in 1 until BOX_MAX) return
        DiamondAdGuideDialog(requireContext(), count, "钻石宝箱").apply {
            addDialogListener(object : GuideDialog {
                override fun action() {
                    dismiss()
                    openBox()
                }
            })
        }.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The timer's tick writes to boxButton, so it is stopped together with the view.
        timer?.stop()
    }

    companion object {
        private const val BOX_TIME = 120000
        private const val BOX_MAX = 20
    }
}
