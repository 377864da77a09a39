/*
 * Wraps EventBus posts of EventEntity commands for the main screens; subscribers match on the
 * string keys, so these keys must stay the same as the ones they check.
 */
package com.draroria.earnmore.utils

import com.draroria.earnmore.entity.EventEntity
import com.draroria.earnmore.entity.LotteryInfoEntity
import org.greenrobot.eventbus.EventBus

/**
 * 通过 EventBus 通知主页：切换 tab、刷新提现 tab 的标签（MainActivity、SaveMoneyMainActivity 订阅）
 */
object BusHelper {
    //最近一次取得的头奖进度，打开瓜分奖池页后清空
    var lotteryProgress: LotteryInfoEntity? = null

    fun showFragmentByTitle(title: String) = EventBus.getDefault().post(EventEntity("FRAGMENT_BY_TITLE", title))

    fun showFragmentByIndex(index: Int) = EventBus.getDefault().post(EventEntity("FRAGMENT_BY_INDEX", index))

    fun refreshTabTags() = EventBus.getDefault().post(EventEntity("REFRESH_TAB_TAGS"))

    //提现后提现档位变了，重新取标签
    fun reloadTabTags() = refreshTabTags()
}
