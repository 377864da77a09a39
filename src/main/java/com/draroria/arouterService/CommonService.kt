/*
 * Exposes "my"-area actions as an ARouter service and opens Flutter pages for them. Each method
 * optionally sends an analytics event, then starts a FlutterMainActivity or
 * FlutterTransparentActivity page. The order page is gated on the Api.SP.isPhoneBind flag: when it
 * is unset, a coroutine on the main scope runs phone login first. Because context is a getter,
 * each call reads the top activity at that moment.
 */
package com.draroria.arouterService

import com.alibaba.android.arouter.facade.annotation.Route
import com.example.communication.RouteUtils
import android.content.Context

import com.blankj.utilcode.util.ActivityUtils
import com.example.communication.CommUtils
import com.draroria.earnmore.flutter.FlutterMainActivity
import com.draroria.earnmore.flutter.FlutterTransparentActivity
import com.draroria.earnmore.utils.InitUtils
import com.brararel.kwnet.Api

import brariRen.ICommonService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

@Route(path = RouteUtils.serviceCommon)
class CommonService : ICommonService, CoroutineScope by MainScope() {
    //页面从调用时的栈顶 Activity 打开
    private val context get() = ActivityUtils.getTopActivity()

    override fun init(context: Context?) {
    }

    override fun gotoOrderPage() {
        InitUtils.sendEvent("my_dingdan_click")
        if (Api.SP.isPhoneBind) {
            FlutterMainActivity.startMyOrder(context, null, null)
        } else {
            // phoneLogin suspends, so it runs in a MainScope coroutine. The order page opens only
            // when login returns true, and context is read again after login, so the page opens on
            // whatever activity is on top then.
            launch {
                if (CommUtils.instance.phoneLogin()) {
                    FlutterMainActivity.startMyOrder(context, null, null)
                }
            }
        }
    }

    override fun gotoChargeCouponPage() {
        InitUtils.sendEvent("my_huafei_click")
        FlutterMainActivity.startMobileCharge(context = context)
    }

    override fun gotoCustomerService() {
        InitUtils.sendEvent("my_kefu_click")
        FlutterTransparentActivity.startCustomerService(context)
    }

    override fun gotoSettingPage() {
        FlutterMainActivity.startSmSettings(context)
    }

    override fun gotoFlutterWithdraw() {
        FlutterMainActivity.startWithdrawPage(context)
    }

    override fun gotoChargeRecord() {
        // Uses the same call as gotoOrderPage, with an extra fourth argument of 1.
        FlutterMainActivity.startMyOrder(context, null, null, 1)
    }
}
