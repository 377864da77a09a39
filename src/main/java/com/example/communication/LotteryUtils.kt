/*
 * Forwards the lottery main-page request to the lottery service that ARouter resolves, caching
 * that lookup on first use.
 */
package com.example.communication

import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import brariRen.ILottery
import brariRen.ILotteryService
import kotlin.LazyThreadSafetyMode

//抽卡节点服务调用工具类
class LotteryUtils : ILottery {

    companion object {
        val instance: LotteryUtils by lazy(LazyThreadSafetyMode.NONE) {
            LotteryUtils()
        }
    }

    private val lotteryService: ILotteryService? by lazy {
        ARouter.getInstance().navigation(ILotteryService::class.java)
    }


    /**
     * Without the service a new blank Fragment is returned, so callers always get a page to
     * attach.
     */
    override fun getLTMainFragment(): Fragment = lotteryService?.getLTMainFragment()?:Fragment()
}
