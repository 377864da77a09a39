// Stand-in for Huawei HMS push messaging: keeps the auto-init switch.
package com.huawei.hms.push

import android.content.Context

class HmsMessaging private constructor() {
    var isAutoInitEnabled = false
        private set

    fun setAutoInitEnabled(enabled: Boolean) {
        isAutoInitEnabled = enabled
    }

    companion object {
        private val instance = HmsMessaging()

        @JvmStatic
        fun getInstance(context: Context): HmsMessaging = instance
    }
}
