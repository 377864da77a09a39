// Stand-in for vivo push: initialize and turnOnPush succeed; turnOnPush makes this app's reg id ("vivo_" prefixed).
package com.vivo.push

import android.content.Context
import java.util.UUID

class PushClient private constructor() {
    private var initialized = false

    /** Null until push has been turned on. */
    var regId: String? = null
        private set

    fun initialize() {
        initialized = true
    }

    /** Answers state 0 (success) once initialized, else 101 (not initialized). */
    fun turnOnPush(listener: IPushActionListener) {
        if (!initialized) {
            listener.onStateChanged(101)
            return
        }
        if (regId == null) regId = "vivo_" + UUID.randomUUID().toString().replace("-", "")
        listener.onStateChanged(0)
    }

    companion object {
        private val instance = PushClient()

        @JvmStatic
        fun getInstance(context: Context): PushClient = instance
    }
}

fun interface IPushActionListener {
    fun onStateChanged(state: Int)
}
