/*
 * Logs each broadcast's action and "token" extra at error level under FactoryPush.TAG, using empty
 * strings for missing values.
 */
package com.brararel.factorypush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class FactoryAllMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent != null) {
            Log.e(FactoryPush.TAG, intent.action ?: "")
            Log.e(FactoryPush.TAG, intent.getStringExtra("token") ?: "")
        }
    }
}
