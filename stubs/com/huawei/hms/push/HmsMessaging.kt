// Stand-in for Huawei HMS push messaging: the auto-init switch is accepted and has no effect here.
package com.huawei.hms.push

import android.content.Context

class HmsMessaging private constructor() {
    fun setAutoInitEnabled(enabled: Boolean) {
    }

    companion object {
        private val instance = HmsMessaging()

        @JvmStatic
        fun getInstance(context: Context): HmsMessaging = instance
    }
}
