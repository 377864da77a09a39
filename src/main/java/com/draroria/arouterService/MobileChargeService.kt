/*
 * Connects mobile-charge payment and coupon pages to an ARouter service. Payment suspends on
 * PayUtils.startPay, called with the top activity. Coupon selection and purchase open Flutter
 * pages. payFailAction is a broadcast: it walks every open SaveMoneyMainActivity and hands the
 * charge-return event to each SaveMoneyFragment inside it.
 */
package com.draroria.arouterService

import com.alibaba.android.arouter.facade.annotation.Route
import com.example.communication.RouteUtils
import android.content.Context

import com.blankj.utilcode.util.ActivityUtils
import com.draroria.earnmore.flutter.FlutterMainActivity
import com.draroria.earnmore.flutter.FlutterTransparentActivity
import com.draroria.earnmore.utils.opt
import com.draroria.savemoney.PayUtils
import com.draroria.savemoney.SaveMoneyMainActivity
import com.brararel.savemoney.SaveMoneyFragment

import brariRen.IMobileChargeService

@Route(path = RouteUtils.serviceMobileCharge)
class MobileChargeService : IMobileChargeService {
    override fun init(context: Context?) {

    }

    //支付和页面都从调用时的栈顶 Activity 打开
    private val context get() = ActivityUtils.getTopActivity()

    override suspend fun payStart(orderId: String?, cert: String?, payReferer: String?): Boolean {
        return PayUtils.startPay(context, orderId, cert, payReferer)
    }

    /**
     * type and price are nullable and are passed through without checks.
     */
    override fun startCouponSelect(type: Int?, price: Double?) {
        FlutterTransparentActivity.startCouponSelect(context, type, price)
    }

    /**
     * The receiver of opt is the constant false, so the choice between the two fixed pages is the
     * same on every call.
     */
    override fun startCouponBuy() {
        FlutterMainActivity.startWeb(context, "券包购买", false.opt(
            "https://th5.service.example/caishenka/activity/#/pages/recharge/index",
            "https://ph5.service.example/caishenka/activity/#/pages/recharge/index"
        ))
    }

    override fun startChargeBannerUrl(url: String) {
        // The choice is made on whether url is empty. The fixed page is passed first and the
        // caller's url second, so "" and a non-empty url take opposite branches.
        FlutterMainActivity.startWeb(context, "券包购买", url.isEmpty().opt(
            "https://th5.service.example/caishenka/activity/#/pages/recharge/index",
            url
        ))
    }

    /**
     * Does nothing when no SaveMoneyMainActivity is in ActivityUtils' activity list.
     */
    override suspend fun payFailAction() {
        // 通知所有打开的 SaveMoneyMainActivity 中的 SaveMoneyFragment 处理话费充值返回
        ActivityUtils.getActivityList().forEach forEach@{
            if (it is SaveMoneyMainActivity) {
                // Only fragments attached directly to the activity's supportFragmentManager are
                // checked, so a SaveMoneyFragment nested as a child fragment is not reached.
                it.supportFragmentManager.fragments.forEach { fragment ->
                    if (fragment is SaveMoneyFragment) {
                        fragment.mobileChargeBackHandler()
                    }
                }
            }
        }
    }
}
