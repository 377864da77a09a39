/*
 * Speaks the withdrawal message through TextToSpeech; playInit must run first, playStart stays
 * silent until the engine reports success, and QUEUE_FLUSH cuts off any message still being
 * spoken.
 */
package com.draroria.earnmore.utils

import android.content.Context
import android.speech.tts.TextToSpeech

/**
 * 提现到账语音播报
 */
object PlayTool {
    private var tts: TextToSpeech? = null
    private var ready = false

    fun playInit(context: Context) {
        tts = TextToSpeech(context.applicationContext) { ready = it == TextToSpeech.SUCCESS }
    }

    fun playStart(amount: String) {
        if (ready) tts?.speak("提现成功，${amount}元已到账", TextToSpeech.QUEUE_FLUSH, null, "withdraw")
    }
}
