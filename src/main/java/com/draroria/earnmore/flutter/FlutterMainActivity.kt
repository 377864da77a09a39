/*
 * Hosts Flutter screens in an Android activity and gives native code entry points that each open
 * one Flutter route. Every start function builds a new-engine intent. Its initial route is a fixed
 * path, plus a URL-encoded query string for some routes, and it is launched through
 * myStartActivity. All parts of the activity share one lazily built FlutterHandler. It is
 * subscribed to the default EventBus when the engine is configured, unsubscribed in onDestroy, and
 * asked to pageRelaunch on every resume.
 */
package com.draroria.earnmore.flutter

import android.content.Context
import com.blankj.utilcode.util.EncodeUtils
import com.draroria.earnmore.utils.BusHelper
import com.draroria.earnmore.utils.getPrivacyLink
import com.draroria.earnmore.utils.getUserLink
import com.draroria.earnmore.utils.myStartActivity
import com.brararel.kwnet.Api
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import org.greenrobot.eventbus.EventBus

class FlutterMainActivity : FlutterActivity() {

    /**
     * Built on first access with this activity. The same instance is registered on EventBus, wired
     * to the engine and called on resume, so all three see one object.
     */
    private val handler by lazy {
        FlutterHandler(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after creation and each return from
        // another screen.
        handler.pageRelaunch()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Registration happens once per engine configuration, and onDestroy must undo it so the
        // default bus stops delivering to this handler.
        EventBus.getDefault().register(handler)
        handler.configureFlutterEngine(flutterEngine)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(handler)
    }

    companion object {
        /**
         * Routes that take a query get the encoded query appended directly, with no separator
         * added.
         */
        private const val withdrawRecord = "/page/withdraw_record"
        private const val mobileCharge = "/mobileCharge"
        private const val settings = "/page/settings"
        private const val smSettings = "/smSettings"
        private const val goodsDetails = "/goodsDetails"
        private const val goodsSearchResult = "/goodsSearchResult"
        private const val goodsSearch = "/goodsSearch"
        private const val withdrawPage = "/withdrawPage"
        private const val ltGoodsDetail = "/lotteryDetail"
        private const val myOrder = "/myOrderParent"
        private const val webView = "/page/normalWeb"


        fun startWithdrawRecord(context: Context) {
            val intent = NewEngineIntentBuilder(FlutterMainActivity::class.java)
                .initialRoute(withdrawRecord)
                .build(context)
            context.myStartActivity(intent)
        }

        fun startMobileCharge(context: Context) {
            val intent = NewEngineIntentBuilder(FlutterMainActivity::class.java)
                .initialRoute(mobileCharge)
                .build(context)
            context.myStartActivity(intent)
        }

        fun startSettings(context: Context) {
            val intent = NewEngineIntentBuilder(FlutterMainActivity::class.java)
                .initialRoute(settings)
                .build(context)
            context.myStartActivity(intent)
        }

        fun startSmSettings(context: Context) {
            val intent = NewEngineIntentBuilder(FlutterMainActivity::class.java)
                .initialRoute(smSettings)
                .build(context)
            context.myStartActivity(intent)
        }

        fun startWithdrawPage(context: Context) {
            val intent = NewEngineIntentBuilder(FlutterMainActivity::class.java)
                .initialRoute(withdrawPage)
                .build(context)
            context.myStartActivity(intent)
        }

        fun startGoodsSearch(context: Context) {
            val intent = NewEngineIntentBuilder(FlutterMainActivity::class.java)
                .initialRoute(goodsSearch)
                .build(context)
            context.myStartActivity(intent)
        }

        fun startLtGoodsDetail(context: Context, id: String?) {
            // The whole query, including ? and =, is encoded once, so id 7 yields
            // /lotteryDetail%3Fid%3D7.
            val r = "?id=$id"

            val intent = NewEngineIntentBuilder(FlutterMainActivity::class.java)
                .initialRoute(ltGoodsDetail + EncodeUtils.urlEncode(r))
                .build(context)
            context.myStartActivity(intent)
        }

        fun startGoodsDetails(context: Context, id: String?, commisionAmount: String?) {
            // The id is encoded here and again with the whole query below. For id 12 and amount 5
            // the route is /goodsDetails%3Fid%3D12%26commisionAmount%3D5. A space in the id
            // becomes a plus sign, which the second pass turns into %2B.
            val r =
                "?id=" + EncodeUtils.urlEncode(id ?: "") +
                        "&commisionAmount=" +
                        (commisionAmount ?: "")

            val intent = NewEngineIntentBuilder(FlutterMainActivity::class.java)
                .initialRoute(goodsDetails + EncodeUtils.urlEncode(r))
                .build(context)
            context.myStartActivity(intent)
        }

        fun startGoodsSearchResult(context: Context, search: String?) {
            // A null search becomes an empty value, and the term is encoded twice.
            val s = "?search=" + EncodeUtils.urlEncode(search ?: "")
            val intent = NewEngineIntentBuilder(FlutterMainActivity::class.java)
                .initialRoute(goodsSearchResult + EncodeUtils.urlEncode(s))
                .build(context)
            context.myStartActivity(intent)
        }

        fun startMyOrder(
            context: Context,
            id: String?,
            money: String?,
            index: Int = 0
        ) {
            // Null id or money become empty values and index defaults to 0, so startMyOrder(ctx,
            // null, null) sends ?id=&money=&index=0, encoded only as a whole.
            val r = "?id=" + (id ?: "") + "&money=" + (money ?: "") + "&index=" + index

            val intent = NewEngineIntentBuilder(FlutterMainActivity::class.java)
                .initialRoute(myOrder + EncodeUtils.urlEncode(r))
                .build(context)
            context.myStartActivity(intent)
        }

        /**
         * @param needCardCheck false为不进行签到
         */
        fun startWeb(
            context: Context,
            title: String,
            url: String,
            needCardCheck: Boolean = true
        ) {
            // The url is encoded here and again with the query. The title is encoded only by the
            // outer pass.
            val r = "?title=${title}&url=${EncodeUtils.urlEncode(url)}"
            // This exact title sets the lottery flag in Api.App and nulls the cached progress in
            // BusHelper before the page opens.
            if (title == "瓜分奖池") {
                Api.App.lotteryHasAdd = true
                BusHelper.lotteryProgress = null
            }
            val intent = NewEngineIntentBuilder(FlutterMainActivity::class.java)
                .initialRoute(webView + EncodeUtils.urlEncode(r))
                .build(context)
            context.myStartActivity(intent, needCardCheck)
        }

        fun startWebAgreement(context: Context, isPrivacy: Boolean) {
            // Both agreement pages pass false for needCardCheck and build their link from a helper
            // called with the same argument.
            if (isPrivacy) {
                startWeb(
                    context,
                    "隐私协议",
                    getPrivacyLink("ys"),
                    false
                )
            } else {
                startWeb(
                    context,
                    "用户服务协议",
                    getUserLink("ys"),
                    false
                )
            }
        }
    }
}
