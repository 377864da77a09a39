/*
 * Exposes Alibc login, auth and URL-opening as a routed service: callers reach it through ARouter
 * by path, and each suspend method forwards to AlibaichuanUtils and hands back its result cast to
 * a string-keyed map or a boolean.
 */
package com.brararel.alibaichuann

import com.alibaba.android.arouter.facade.annotation.Route
import com.example.communication.RouteUtils
import android.app.Activity
import android.app.Application
import android.content.Context
import com.brararel.kwnet.Api
import brariRen.IAlibcService

/**
 * ARouter finds this implementation by the RouteUtils.serviceAlibc path, so callers depend only on
 * IAlibcService.
 */
@Route(path = RouteUtils.serviceAlibc)
class ALibcService : IAlibcService {

    override fun init(context: Context) {
    }

    /**
     * 阿里百川初始化
     */
    override suspend fun alibcInit(app: Application): Map<String, Any> {
        // The cast throws at runtime if initUtils returns something that is not a Map.
        return AlibaichuanUtils.initUtils(app) as Map<String, Any>
    }

    /**
     * 阿里百川登录
     */
    override suspend fun alibcLogin(): Map<String, Any> {
        return AlibaichuanUtils.login() as Map<String, Any>
    }

    /**
     * 阿里百川检查登录
     */
    override suspend fun checkLogin(): Boolean {
        return AlibaichuanUtils.checkLogin()
    }

    /**
     * 阿里百川是否绑定
     */
    override fun alibcIsBind(): Boolean {
        // Reads the stored Api.SP flag instead of calling AlibaichuanUtils, which is why this
        // method is not suspend.
        return Api.SP.alibcIsBind
    }

    /**
     * 阿里百川校验
     */
    override suspend fun alibcAuthByKey(activity: Activity,logo:Int,appName:String,appKey:String): Map<String, Any> {
        return AlibaichuanUtils.authByClientKey(activity,logo,appName,appKey) as Map<String, Any>
    }

    /**
     * 阿里百川通过链接打开
     */
    override suspend fun alibcOpenByUrl(activity: Activity, url: String): Map<String, Any> {
        return AlibaichuanUtils.openByUrl(activity,url) as Map<String, Any>
    }
}
