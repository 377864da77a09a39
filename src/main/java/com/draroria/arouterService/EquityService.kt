/*
 * Exposes equity pages as an ARouter service: search, direct charge, coupon gather detail and web
 * pages. Search and web pages open from the current top activity. Direct charge and coupon detail
 * use the Context the caller passes in. gotoEquityWeb chooses among three targets, based on
 * isInner and whether webMap has a referer key.
 */
package com.draroria.arouterService

import com.alibaba.android.arouter.facade.annotation.Route
import com.example.communication.RouteUtils
import android.content.Context

import com.blankj.utilcode.util.ActivityUtils
import com.draroria.earnmore.flutter.FlutterMainActivity
import com.draroria.earnmore.flutter.FlutterTransparentActivity
import com.draroria.earnmore.nativeWeb.WebViewActivity
import com.draroria.earnmore.utils.startOutWeb

import brariRen.IEquityService

@Route(path = RouteUtils.serviceEquity)
class EquityService : IEquityService {
    /**
     * The getter is evaluated on every access, so each call uses the activity that is topmost at
     * that moment, not one captured at init.
     */
    private val context get() = ActivityUtils.getTopActivity()

    override fun init(context: Context?) {

    }

    override fun gotoSDHSearch(searchText: String?) {
        FlutterTransparentActivity.startSDHSearch(context = context, searchText = searchText)
    }

    /**
     * Unlike gotoSDHSearch, this method and the next ignore the top-activity getter and open from
     * the caller's context.
     */
    override fun gotoSDHDirectCharge(context: Context, goodsClassifyConfigId: Int, goodsClassifyName: String, goodsClassifyImage: String) {
        FlutterTransparentActivity.startSDHDirectCharge(context, goodsClassifyConfigId, goodsClassifyName, goodsClassifyImage)
    }

    override fun gotoSDHCouponGatherDetailPage(context: Context, exchangeClassifyId: Int, productId: Int) {
        FlutterTransparentActivity.startSDHCouponGatherDetailPage(context, exchangeClassifyId, productId)
    }

    /**
     * webMap 中使用的键：url、title、referer
     */
    override fun gotoEquityWeb(webMap: Map<String, String?>, isInner: Boolean) {
        // For example, with isInner true and webMap containing only url "x", there is no referer,
        // so the Flutter page gets title "" and url "x". On the native path a missing url becomes
        // "" rather than about:blank.
        if (isInner) {
            // When a referer is present, the native WebView is used. Without a referer, the Flutter page gets an
            // empty title or about:blank for any missing key.
            webMap["referer"]?.let { referer ->
                WebViewActivity.startActivity(
                    ActivityUtils.getTopActivity(),
                    webMap["title"] ?: "", referer, webMap["url"] ?: "")
            } ?: FlutterMainActivity.startWeb(context,
                webMap["title"] ?: "",
                webMap["url"] ?: "about:blank")
        } else {
            // External opening reads only url and passes it unchanged, including null when the key
            // is absent. Title and referer are ignored here.
            startOutWeb(context, webMap["url"])
        }
    }
}
