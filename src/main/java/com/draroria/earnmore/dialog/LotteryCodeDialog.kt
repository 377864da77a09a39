/*
 * Shows jackpot progress and today's lottery codes, with null counts shown as 0. On close, it
 * passes clicked straight to the callback.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import com.draroria.earnmore.entity.LotteryInfoEntity

/**
 * 头奖进度已满，看视频得抽奖码。callback：0 关闭，1 看视频
 */
class LotteryCodeDialog(context: Context, info: LotteryInfoEntity) : ContentDialog(
    context, "头奖进度已满",
    "头奖进度 ${info.progressBar ?: 0}/${info.progressMax ?: 0}\n今日抽奖码 ${info.lotteryNum ?: 0}/${info.todayRewardNum ?: 0}",
    "看视频领抽奖码"
) {
    private var callback: ((Int) -> Unit)? = null

    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    override fun report() {
        // There is no cancel button, so only 0 (close) or 1 (main button) arrive.
        callback?.invoke(clicked)
    }
}
