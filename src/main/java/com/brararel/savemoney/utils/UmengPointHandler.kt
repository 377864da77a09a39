/*
 * Sends an analytics event and attaches only the parameters whose values are non-null.
 */
package com.brararel.savemoney.utils

import com.blankj.utilcode.util.Utils
import com.umeng.analytics.MobclickAgent

/**
 * 友盟埋点：有参数时带上参数发送，值为 null 的参数不发
 */
object UmengPointHandler {
    fun send(eventId: String, params: Map<String, String?>? = null) {
        // Null values are dropped. If nothing remains, or params is null, the plain event is sent
        // without a map; for example, mapOf("a" to null) sends a parameterless event.
        val map = params?.filterValues { it != null }?.mapValues { it.value as Any }
        if (map.isNullOrEmpty()) {
            MobclickAgent.onEvent(Utils.getApp(), eventId)
        } else {
            MobclickAgent.onEventObject(Utils.getApp(), eventId, map)
        }
    }
}
