/*
 * Forwards navigation and home-page actions from IAppAction to an IAppActionService found through
 * ARouter, behind one shared instance. Each call goes to the service looked up on first use. If
 * that service is null, the action does nothing and getIsSpecialAppNameEn returns false.
 * homeIconAction is the exception: it does not use the service but builds a HomeIconClickAction
 * around the given icon and runs it.
 */
package com.example.communication

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import brariRen.IAppAction
import brariRen.IAppActionService
import com.brararel.savemoney.HomeIconClickAction
import com.brararel.savemoney.entity.SMHomeIconEntity
import kotlin.LazyThreadSafetyMode

class AppActionUtils : IAppAction {

    companion object {
        /**
         * Built on first access, without synchronization.
         */
        val instance: AppActionUtils by lazy(LazyThreadSafetyMode.NONE) { AppActionUtils() }
    }

    /**
     * Looked up once and cached even when null, so every later forwarded call reuses the same
     * result.
     */
    private val appService: IAppActionService? by lazy {
        ARouter.getInstance().navigation(IAppActionService::class.java)
    }

    override fun startAndroidWebView(
        launchActivity: Activity,
        targetTitle: String?,
        targetReferer: String?,
        targetUrl: String?
    ) {
        appService?.startAndroidWebView(launchActivity, targetTitle, targetReferer, targetUrl)
    }

    override fun startFlutterWebView(context: Context, title: String, url: String) {
        appService?.startFlutterWebView(context, title, url)
    }

    override fun startAndroidOutWeb(context: Context, url: String?) {
        appService?.startAndroidOutWeb(context, url)
    }

    override fun startLtGoodsDetail(context: Context, id: String?) {
        appService?.startLtGoodsDetail(context, id)
    }

    override fun startGoodsDetails(id: String?, maxBack: String?) {
        appService?.startGoodsDetails(id, maxBack)
    }

    override fun startGoodsSearch() {
        appService?.startGoodsSearch()
    }

    override suspend fun homeSignDialog() {
        // Suspends only while the service's own suspending call runs. With no service it returns
        // at once.
        appService?.homeSignDialog()
    }

    override fun startGoodsSearchResult(search: String?) {
        appService?.startGoodsSearchResult(search)
    }

    override fun homeCashbackToOrder(id: String?, money: String?) {
        appService?.homeCashbackToOrder(id, money)
    }

    override fun homeGotoLivePage() {
        appService?.homeGotoLivePage()
    }

    override fun homeGotoMinePage() {
        appService?.homeGotoMinePage()
    }

    override fun getIsSpecialAppNameEn(): Boolean {
        // False covers both the service's answer and a missing service.
        return appService?.getIsSpecialAppNameEn() ?: false
    }

    override suspend fun upgradeApp() {
        appService?.upgradeApp()
    }

    //首页 icon / banner / 弹窗点击
    suspend fun homeIconAction(icon: SMHomeIconEntity.Icon) = HomeIconClickAction(icon).run()

}
