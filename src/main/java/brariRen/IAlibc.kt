/*
 * Declares the Alibc contract for login checks, authorization by key, initialization, opening URLs
 * and binding status; most calls suspend and return string-keyed maps.
 */
package brariRen

import android.app.Activity
import android.app.Application

interface IAlibc {
    suspend fun checkLogin(): Boolean
    suspend fun alibcLogin(): Map<String, Any>
    suspend fun alibcAuthByKey(activity: Activity, logo: Int, appName: String, appKey: String): Map<String, Any>
    suspend fun alibcInit(app: Application): Map<String, Any>
    suspend fun alibcOpenByUrl(activity: Activity, url: String): Map<String, Any>
    fun alibcIsBind(): Boolean
}
