// Stand-in for the JPush SDK: init succeeds and makes this app's registration id ("jpush_" prefixed).
package cn.jpush.android.api

import android.content.Context
import java.util.UUID

object JPushInterface {
    private var registrationId: String? = null

    /**
     * Sets the id at once, whereas JPush first registers with its server.
     */
    @JvmStatic
    fun init(context: Context) {
        if (registrationId == null) registrationId = "jpush_" + UUID.randomUUID().toString().replace("-", "")
    }

    /** Empty until init has run, as with the real SDK before registration. */
    @JvmStatic
    fun getRegistrationID(context: Context): String = registrationId ?: ""
}
