/*
 * Forwards each IAlibc call to an IAlibcService found through ARouter, so callers reach that
 * service through one shared object. The service is looked up on first use and kept. When it is
 * null, calls that return a map give an empty map and boolean calls give false, instead of
 * failing.
 */
package com.example.communication

import android.app.Activity
import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import brariRen.IAlibc
import brariRen.IAlibcService
import kotlin.LazyThreadSafetyMode

class AlibcUtils : IAlibc {

    companion object {
        /**
         * Built on first access, with no locking around its creation.
         */
        val instance: AlibcUtils by lazy(LazyThreadSafetyMode.NONE) { AlibcUtils() }
    }

    /**
     * Resolved once, on first access, and cached even when the result is null, so a lookup that
     * finds nothing is not tried again.
     */
    private val alibcService: IAlibcService? by lazy {
        ARouter.getInstance().navigation(IAlibcService::class.java)
    }

    override suspend fun alibcInit(app: Application): Map<String, Any> {
        return alibcService?.alibcInit(app) ?: emptyMap()
    }

    override suspend fun alibcLogin(): Map<String, Any> {
        return alibcService?.alibcLogin() ?: emptyMap()
    }


    override suspend fun checkLogin(): Boolean {
        // Returns false both when the service says so and when there is no service, so callers
        // cannot tell these two cases apart.
        return alibcService?.checkLogin() ?: false
    }

    override fun alibcIsBind(): Boolean {
        return alibcService?.alibcIsBind() ?: false
    }

    override suspend fun alibcAuthByKey(activity: Activity, logo: Int, appName:String, appKey:String): Map<String, Any> {
        return  alibcService?.alibcAuthByKey(activity, logo, appName, appKey) ?: emptyMap();
    }


    override suspend fun alibcOpenByUrl(activity: Activity, url: String): Map<String, Any> {
        return  alibcService?.alibcOpenByUrl(activity, url) ?: emptyMap();
    }

}
