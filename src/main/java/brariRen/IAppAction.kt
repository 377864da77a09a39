/*
 * Declares app-level navigation to web views, goods detail and search pages, and home-page
 * targets. It also declares suspending calls for the home sign-in dialog and the upgrade check.
 */
package brariRen

import android.app.Activity
import android.content.Context

interface IAppAction {
    fun getIsSpecialAppNameEn(): Boolean
    /**
     * All three target parameters are nullable and default to an empty string when callers omit
     * them.
     */
    fun startAndroidWebView(launchActivity: Activity, targetTitle: String? = "", targetReferer: String? = "", targetUrl: String? = "")
    //跳转外部网页
    fun startAndroidOutWeb(context: Context, url: String?)
    fun startFlutterWebView(context: Context, title:String, url: String)
    fun startGoodsDetails(id:String?, maxBack:String?)
    fun startGoodsSearchResult(search:String?)
    fun startGoodsSearch()
    fun startLtGoodsDetail(context:Context, id:String?)
    //签到弹窗
    suspend fun homeSignDialog()
    //检查更新
    suspend fun upgradeApp()
    //首页跳转到 我的界面
    fun homeGotoMinePage()
    //首页直播跳转
    fun homeGotoLivePage()
    // 首页 返现跳转订单
    fun homeCashbackToOrder(id:String?,money:String?)

}
