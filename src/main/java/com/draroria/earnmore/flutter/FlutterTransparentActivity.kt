/*
 * Opens Flutter pages inside a see-through activity, each on a new engine whose initial route is a
 * page path followed by its URL-encoded query string. The companion starters build that route and
 * launch the intent. When the activity configures its engine, the same FlutterHandler is
 * registered on EventBus and given the engine. That handler is unregistered in onDestroy and is
 * told through pageRelaunch on every resume.
 */
package com.draroria.earnmore.flutter

import android.content.Context
import com.blankj.utilcode.util.EncodeUtils
import com.draroria.earnmore.utils.myStartActivity
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.android.FlutterActivityLaunchConfigs
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine
import org.greenrobot.eventbus.EventBus

class FlutterTransparentActivity : FlutterActivity() {
    /**
     * Lazily created once, so the object registered on EventBus, the one given the engine and the
     * one told of each resume are the same instance.
     */
    private val handler by lazy { FlutterHandler(this) }

    //支付页拉起支付后回到这里时通知 Dart（payHasLaunch）
    override fun onResume() {
        super.onResume()
        handler.pageRelaunch()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Pairs with the unregister in onDestroy. EventBus throws if the same subscriber is
        // registered twice, so this must run only once per activity instance.
        EventBus.getDefault().register(handler)
        handler.configureFlutterEngine(flutterEngine)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(handler)
    }

    override fun getRenderMode(): RenderMode {
        // Texture rendering lets the Flutter view be composited with transparency, which the
        // transparent background mode below relies on.
        return RenderMode.texture
    }

    override fun getBackgroundMode(): FlutterActivityLaunchConfigs.BackgroundMode {
        // Always returns transparent, whatever background mode the launching intent carries, so
        // the screen beneath shows wherever Flutter draws nothing.
        return FlutterActivityLaunchConfigs.BackgroundMode.transparent
    }

    companion object {
        /**
         * Route names. Each starter appends its URL-encoded query to one of these to form the new
         * engine's initial route.
         */
        private const val payPage = "/payPage"
        private const val couponSelect = "/couponSelect"
        private const val customCall = "/customCall"
        private const val sdhSearchPage = "/sdhSearchPage"
        private const val sdhCouponGatherDetailPage = "/couponGatherDetailPage"
        private const val sdhDirectCharge = "/directChargeDetailPage"

        /**
         * 支付页面
         * @param id 订单Id
         * @param cert 支付配置
         * @param payReferer 支付配置
         */
        fun startPay(
            context: Context,
            id: String?,
            cert: String?,
            payReferer: String? = ""
        ) {
            // A null id becomes an empty value. The cert is encoded on its own and then again with
            // the whole query, so a cert of "a b" becomes a+b and then a%2Bb in the route.
            val params = "?orderId=${id ?: ""}&payCert=${EncodeUtils.urlEncode(cert ?: "")}&payReferer=$payReferer"
            val i = NewEngineIntentBuilder(FlutterTransparentActivity::class.java)
                .initialRoute(payPage + EncodeUtils.urlEncode(params)).build(context)
            context.myStartActivity(i)
        }

        fun startCouponSelect(
            context: Context,
            type: Int?,  //优惠劵可用范围
            price: Double? // 交易金额
        ) {
            // Null arguments are interpolated as the text null. Example: type 1 and price 9.9 give
            // the route /couponSelect%3Ftype%3D1%26price%3D9.9.
            val params = "?type=${type}&price=${price}"
            val i = NewEngineIntentBuilder(FlutterTransparentActivity::class.java)
                .initialRoute(couponSelect + EncodeUtils.urlEncode(params)).build(context)
            context.myStartActivity(i)
        }

        /**
         * Uses the bare route with no query string, so nothing is encoded.
         */
        fun startCustomerService(context: Context) {
            val i = NewEngineIntentBuilder(FlutterTransparentActivity::class.java)
                .initialRoute(customCall)
                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                .build(context)
            context.myStartActivity(i)
        }


        fun startSDHSearch(context: Context, searchText: String? = "") {
            // The search text is URL-encoded on its own, like the cert in startPay, so its '&', '='
            // or '%' stays in the value; the whole query is then encoded again after the route name.
            val params = "?searchText=${EncodeUtils.urlEncode(searchText ?: "")}"
            val i = NewEngineIntentBuilder(FlutterTransparentActivity::class.java)
                .initialRoute(sdhSearchPage + EncodeUtils.urlEncode(params))
                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                .build(context)
            context.myStartActivity(i)
        }


        fun startSDHDirectCharge(
            context: Context,
            goodsClassifyConfigId: Int,
            goodsClassifyName: String,
            goodsClassifyImage: String
        ) {
            // Example: id 3, name Phone and image x.png give
            // /directChargeDetailPage%3FgoodsClassifyConfigId%3D3%26goodsClassifyName%3DPhone%26goodsClassifyImage%3Dx.png.
            val params =
                "?goodsClassifyConfigId=$goodsClassifyConfigId&goodsClassifyName=$goodsClassifyName&goodsClassifyImage=$goodsClassifyImage"
            val i = NewEngineIntentBuilder(FlutterTransparentActivity::class.java)
                .initialRoute(sdhDirectCharge + EncodeUtils.urlEncode(params))
                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                .build(context)
            context.myStartActivity(i)
        }

        fun startSDHCouponGatherDetailPage(
            context: Context,
            exchangeClassifyId: Int,
            productId: Int,
        ) {
            // Both ids are Ints, so the query holds only digits, '?', '=' and '&'. The single
            // outer encoding turns these symbols into %3F, %3D and %26.
            val params =
                "?exchangeClassifyId=$exchangeClassifyId&productId=$productId"
            val i = NewEngineIntentBuilder(FlutterTransparentActivity::class.java)
                .initialRoute(sdhCouponGatherDetailPage + EncodeUtils.urlEncode(params))
                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                .build(context)
            context.myStartActivity(i)
        }
    }
}
