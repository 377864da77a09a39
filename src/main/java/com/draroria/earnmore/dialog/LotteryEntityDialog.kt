/*
 * Tells the user they qualify for the prize draw, and report passes clicked unchanged. The 查看奖品
 * button, code 2, first opens the reward web page and then dismisses, so the caller receives 2
 * after that page has been launched.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import com.brararel.kwnet.Api
import com.draroria.earnmore.entity.LotteryInfoEntity
import com.draroria.earnmore.flutter.FlutterMainActivity

/**
 * 抽奖码可参与实物大奖。resultCallback：0 关闭，1 看视频再得抽奖码，2 去看奖品（瓜分奖池页）
 */
class LotteryEntityDialog(context: Context, info: LotteryInfoEntity) : ContentDialog(
    context, "恭喜获得抽奖资格",
    "今日抽奖码 ${info.lotteryNum ?: 0}/${info.todayRewardNum ?: 0}，抽奖码越多中实物大奖的机会越大",
    "看视频再得抽奖码", "查看奖品"
) {
    private var resultCallback: ((Int) -> Unit)? = null

    fun setResultCallback(callback: (Int) -> Unit) {
        resultCallback = callback
    }

    override fun onClick(which: Int) {
        // The page opens before the base onClick, so it is started whether or not the caller acts
        // on code 2.
        if (which == 2) FlutterMainActivity.startWeb(context, "瓜分奖池", Api.H5.reward)
        super.onClick(which)
    }

    override fun report() {
        resultCallback?.invoke(clicked)
    }
}
