/*
 * Holds per-user state in a singleton: the ad config, a log of reported analytics events, and
 * blocking server calls that callers must run off the main thread.
 */
package com.draroria.earnmore.utils

import com.blankj.utilcode.util.TimeUtils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import com.draroria.earnmore.entity.AdConfigEntity
import com.draroria.earnmore.entity.LotteryInfoEntity
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 当前用户：广告配置、用户相关的请求和已上报的友盟事件
 */
object MyUser {
    //启动时从 /user/user/getAdvertisingConfig 取得
    var adConfig: AdConfigEntity? = null

    /**
     * A copy-on-write list lets recordEvent and getEventRecord run on different threads;
     * getEventRecord returns a snapshot copy.
     */
    private val eventRecord = CopyOnWriteArrayList<String>()

    fun recordEvent(event: String, data: Map<String, Any?>?) {
        // Each line holds the current time, the event name and, if there is data, the map's text,
        // e.g. "<time>  click {a=1}".
        eventRecord.add("${TimeUtils.getNowString()}  $event${data?.let { " $it" } ?: ""}")
    }

    /**
     * 已上报的友盟事件，一行一个
     */
    fun getEventRecord(): List<String> = eventRecord.toList()

    /**
     * 返现提现：把订单 id 的返现金额提现到微信，阻塞
     */
    fun withdraw(money: String?, id: String?): BaseEntity<Any>? =
        ApiNet.post<Any>(Api.App.withdraw, mapOf("cashback" to money, "orderId" to id))

    /**
     * 头奖进度，阻塞
     */
    fun lotteryCodeInfo(): BaseEntity<LotteryInfoEntity> = ApiNet.post(Api.App.getRewardToUser)
}
