/*
 * Sets up app-wide hooks in two stages. attachBaseContext runs first and installs DefenseCrash,
 * with a handler that sends each throwable it catches to UMCrash. onCreate then stores the static
 * instance, resets Api.SP.showedSignDialog to false, runs the InitUtils setup calls, registers
 * lifecycle callbacks and finally calls PlayTool.playInit.
 */
package com.draroria.earnmore

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.android.tony.defenselib.DefenseCrash
import com.blankj.utilcode.util.AppUtils
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.PlayTool
import com.brararel.kwnet.Api
import com.umeng.umcrash.UMCrash

class MyApp : Application() {
    companion object {
        /**
         * This is assigned only in onCreate, so reading it earlier, including from
         * attachBaseContext, throws UninitializedPropertyAccessException.
         */
        lateinit var instance: MyApp
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Api.SP.showedSignDialog = false
        InitUtils.umengPreInit(this)
        InitUtils.aRouterInit(this)
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
        PlayTool.playInit(this)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so the crash handler is already active while the
        // onCreate setup runs.
        DefenseCrash.initialize(this)
        // Report crashes swallowed by DefenseCrash to UMeng
        DefenseCrash.install { _, throwable, _, _ ->
            UMCrash.setAppVersion(
                AppUtils.getAppVersionName(),
                AppUtils.getAppVersionCode().toString(),
                ""
            )
            // The version name and code are set again before each custom log, so every report
            // carries them.
            UMCrash.generateCustomLog(throwable, "DefenseCrash")
        }
    }
}
