/*
 * Gathers start-up calls for routing, analytics and ad SDKs, each a thin wrapper that passes the
 * application context and fixed ids, plus event reporting and home-screen shortcuts. Callers
 * choose the order, except that umengPreInit comes before umengInit, as the Umeng SDK expects.
 * sendEvent both reports to Umeng and appends the event to MyUser's in-memory log.
 */
package com.draroria.earnmore.utils

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.anythink.core.api.ATSDK
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.brararel.kwnet.Api
import com.bytedance.msdk.api.GMMediationAdSdk
import com.draroria.earnmore.R
import com.draroria.earnmore.launch.LaunchActivity
import com.kwad.sdk.api.KsAdSDK
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

/**
 * 三方 SDK 初始化（ARouter、友盟、穿山甲、TopOn、快手）、友盟事件和桌面快捷方式
 */
object InitUtils {
    private const val umengAppKey = "YOUR_UMENG_APP_KEY"
    private const val topOnAppId = "YOUR_TOPON_APP_ID"
    private const val topOnAppKey = "YOUR_TOPON_APP_KEY"
    private const val ksAppId = "YOUR_KS_APP_ID"

    //快捷方式打开的 tab
    private val shortcuts = listOf("提现", "任务")

    fun aRouterInit(app: Application) {
        // ARouter only applies openLog and openDebug when they are called before init, so they are
        // called first, and only in debug builds.
        if (Api.isDebug) {
            ARouter.openLog()
            ARouter.openDebug()
        }
        ARouter.init(app)
        // 路由表按 arouter-register 插件的方式注册（不依赖扫描 dex），重复注册只是覆盖
        LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java).apply {
            isAccessible = true
            listOf("Root", "Providers").forEach { invoke(null, "com.alibaba.android.arouter.routes.ARouter\$\$$it\$\$app") }
        }
    }

    /**
     * 友盟预初始化，同意隐私政策前不采集
     */
    fun umengPreInit(app: Application) = UMConfigure.preInit(app, umengAppKey, Api.SP.channel)

    fun umengInit(activity: Activity) =
        UMConfigure.init(activity.applicationContext, umengAppKey, getReChannel(), UMConfigure.DEVICE_TYPE_PHONE, "")

    /**
     * 友盟事件，同时记下供测试页查看
     */
    fun sendEvent(event: String, data: Map<String, Any?>? = null) {
        // Null values are dropped. If nothing is left, or data is null, the plain overload is
        // used, so mapOf("k" to null) is reported like no data.
        val values = data?.filterValues { it != null }
        if (values.isNullOrEmpty()) MobclickAgent.onEvent(Utils.getApp(), event)
        else MobclickAgent.onEventObject(Utils.getApp(), event, values)
        // The log gets the filtered map, or null when data was null.
        MyUser.recordEvent(event, values)
    }

    /**
     * 穿山甲（GroMore）初始化，结束时回调 done
     */
    fun adSdkInit(activity: Activity, appId: String, appName: String, done: () -> Unit) {
        LogUtils.d("穿山甲初始化", appName)
        // done runs from the SDK's init callback whatever that callback reports.
        GMMediationAdSdk.initialize(activity.applicationContext, appId, appName) { done() }
    }

    fun atSdkInit(activity: Activity) = ATSDK.init(activity.applicationContext, topOnAppId, topOnAppKey)

    fun initKSSdk(activity: Activity) = KsAdSDK.init(activity.applicationContext, ksAppId)

    /**
     * 桌面长按图标的快捷方式，打开启动页并带上 shortcut_name（要打开的 tab）；开关关闭时移除
     */
    fun createShortcuts(activity: Activity) {
        // With the switch off, every dynamic shortcut is removed, so turning it off later also
        // clears ones made earlier.
        if (!Api.SP.shortcutSwitch) {
            ShortcutManagerCompat.removeAllDynamicShortcuts(activity)
            return
        }
        // setDynamicShortcuts replaces the whole set, so repeated calls still leave exactly these
        // two; each shortcut id is its tab name.
        ShortcutManagerCompat.setDynamicShortcuts(activity, shortcuts.map { name ->
            ShortcutInfoCompat.Builder(activity, name)
                .setShortLabel(name)
                .setIcon(IconCompat.createWithResource(activity, R.drawable.ic_logo_ys))
                .setIntent(Intent(activity, LaunchActivity::class.java).setAction(Intent.ACTION_VIEW).putExtra("shortcut_name", name))
                .build()
        })
    }
}
