/*
 * Forwards calls made through the IAppActionService interface to this app's screens and helpers.
 * ARouter registers AppService under RouteUtils.serviceApp, and most methods pass their arguments
 * straight on to FlutterMainActivity, WebViewActivity or helper functions. Methods that take no
 * Context use the activity property, which looks up the current top Activity each time it is read.
 * Work started with launch runs in the MainScope the class delegates to, while the suspend methods
 * run in the caller's coroutine.
 */
package com.draroria

import com.alibaba.android.arouter.facade.annotation.Route
import com.example.communication.RouteUtils
import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import com.draroria.earnmore.entity.Sign7ListEntity
import com.draroria.earnmore.flutter.FlutterMainActivity
import com.draroria.earnmore.nativeWeb.WebViewActivity
import com.draroria.earnmore.utils.checkVersion
import com.draroria.earnmore.utils.signAction
import com.draroria.earnmore.utils.startOutWeb
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.MyUser
import com.draroria.savemoney.SaveMoneyMainActivity
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import brariRen.IAppActionService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = RouteUtils.serviceApp)
class AppService: IAppActionService, CoroutineScope by MainScope() {

    //调用时的栈顶Activity
    private val activity get() = ActivityUtils.getTopActivity()

    override fun init(context: Context) {

    }

    override fun startAndroidWebView(
        launchActivity: Activity,
        targetTitle: String?,
        targetReferer: String?,
        targetUrl: String?
    ) {
        // Null title, referer or URL arguments are replaced by empty strings before the WebView
        // screen is started.
        WebViewActivity.startActivity(launchActivity, targetTitle ?: "", targetReferer ?: "", targetUrl ?: "")
    }

    override fun startFlutterWebView(context: Context, title: String, url: String) {
        FlutterMainActivity.startWeb(
            context = context,
            title = title,
            url = url
        )
    }

    override fun startAndroidOutWeb(context: Context, url: String?) {
        startOutWeb(context, url)
    }

    //Lt商品详情使用的是flutter
    override fun startLtGoodsDetail(context: Context, id: String?) {
        FlutterMainActivity.startLtGoodsDetail(context, id)
    }

    override fun startGoodsDetails(id: String?, maxBack: String?) {
        InitUtils.sendEvent("shangpin_click", mapOf("goodsId" to id))
        // maxBack (the goods' commission) is passed on as commisionAmount.
        FlutterMainActivity.startGoodsDetails(context = activity, id = id, commisionAmount = maxBack)
    }

    override fun startGoodsSearch() {
        FlutterMainActivity.startGoodsSearch(activity)
    }

    /**
     * The literal comparisons in the condition are between different strings, so as written the
     * check goes ahead only when Api.SP.storeSwitch is false. The sign list is fetched on
     * Dispatchers.Default. A non-zero code, missing data or no entry with toReceiveState 0 ends
     * the method without calling signAction.
     */
    override suspend fun homeSignDialog() {
        //进入主页时判断是否需要展示签到弹窗
        if (!Api.SP.storeSwitch || "zdd8" == "ddk" || "zdd8" == "yq" || "zdd8" == "dt") {
            //获取7天签到
            val entityWaitSign = withContext(Dispatchers.Default) {
                ApiNet.getLaunch<Sign7ListEntity>("/reward/sign/pageV1")
            }
            if (entityWaitSign.code != 0) return
            //查找待领取，弹出Dialog
            val signSd =
                entityWaitSign.data?.signList?.firstOrNull { it.toReceiveState == 0 } ?: return

            // Only the first pending entry is passed, together with the sign scene from
            // MyUser.adConfig when that config is present.
            signAction(
                signSd,
                MyUser.adConfig?.scene?.sign, null, null,
                showAlert = true
            )
        }
    }

    override fun startGoodsSearchResult(search: String?) {
        FlutterMainActivity.startGoodsSearchResult(activity, search)
    }

    override fun homeCashbackToOrder(id: String?, money: String?) {
        launch {
            // The top Activity is read once, so the same reference is finished and then used as
            // the context for the order page. The 300 ms delay applies only when it is a
            // FlutterMainActivity.
            val top = activity
            if (top is FlutterMainActivity) {
                top.finish()
                delay(300)
            }
            FlutterMainActivity.startMyOrder(
                context = top,
                id = id,
                money = money
            )
        }

    }

    override fun homeGotoLivePage() {
        // Does nothing unless the top Activity is a SaveMoneyMainActivity.
        (activity as? SaveMoneyMainActivity)?.gotoIndex(SaveMoneyMainActivity.tabMakeMoney)
    }

    /**
     * Like homeGotoLivePage, but the tab is chosen by a literal label instead of a
     * SaveMoneyMainActivity constant.
     */
    override fun homeGotoMinePage() {
        (activity as? SaveMoneyMainActivity)?.gotoIndex("我的")
    }

    /**
     * Returns the negation of the same literal comparisons used in homeSignDialog.
     */
    override fun getIsSpecialAppNameEn(): Boolean = !("zdd8" == "ddk" || "zdd8" == "yq" || "zdd8" == "dt")

    override suspend fun upgradeApp() {
        checkVersion()
    }

}
