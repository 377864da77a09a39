/*
 * Posts one runnable on the main looper. start removes any pending run first, so calling it twice
 * never doubles the rate.
 */
package com.draroria.earnmore.utils

import android.os.Handler
import android.os.Looper

/**
 * 主线程计时：start 后立即执行一次 tick，repeat 时之后每 interval 毫秒执行一次，直到 stop
 */
class TimerHandler(private val interval: Int, private val repeat: Boolean, private val tick: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private val runnable = object : Runnable {
        override fun run() {
            // 先排下一次，tick 里调用 stop 就能取消
            if (repeat) handler.postDelayed(this, interval.toLong())
            tick()
        }
    }

    fun start() {
        stop()
        handler.post(runnable)
    }

    /**
     * Only runs still queued are cancelled; a tick that is already running finishes.
     */
    fun stop() = handler.removeCallbacks(runnable)
}
