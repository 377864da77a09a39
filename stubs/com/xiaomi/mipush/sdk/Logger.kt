// Stand-in for Xiaomi MiPush's Logger: the SDK's log lines go to the logger set here.
package com.xiaomi.mipush.sdk

import android.content.Context
import com.xiaomi.channel.commonutils.logger.LoggerInterface

object Logger {
    private var logger: LoggerInterface? = null

    @JvmStatic
    fun setLogger(context: Context, logger: LoggerInterface) {
        this.logger = logger
    }

    internal fun log(content: String) {
        logger?.log(content)
    }
}
