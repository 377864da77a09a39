/*
 * Fills a static profile page from the stored settings once the view exists. The name shown
 * depends on both login and binding, and the avatar loads only when the user is logged in. Both
 * agreement links open the same Flutter web page, with a boolean flag choosing which document.
 */
package com.draroria.store

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClickUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.flutter.FlutterMainActivity
import com.brararel.kwnet.Api.SP
import com.brararel.savemoney.base.SMBaseFragment
import com.brararel.savemoney.utils.loadNetworkImageSM

/**
 * 商店版"我的"：用户名（未登录显示设备号）、头像、用户协议、隐私协议、版本号
 */
class StoreMineFragment : SMBaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_store_mine

    override fun onViewCreated() {
        // Sizes the top spacer to the status bar height, so the page content starts below the bar.
        baseView.findViewById<View>(R.id.top_view).layoutParams.height = BarUtils.getStatusBarHeight()
        // A user who is logged in but not bound still sees the device id, not the nickname.
        baseView.findViewById<TextView>(R.id.tv_name).text = if (SP.login && SP.isBind) SP.nickname else SP.deviceId
        if (SP.login) {
            // When logged out, the avatar keeps whatever image the layout sets.
            baseView.findViewById<ImageView>(R.id.iv_avatar).loadNetworkImageSM(SP.headImg)
        }
        baseView.findViewById<TextView>(R.id.tv_version).text = "当前版本 v${AppUtils.getAppVersionName()}"
        // Single debouncing ignores rapid repeat taps, so one burst of taps opens one agreement
        // page.
        ClickUtils.applySingleDebouncing(baseView.findViewById<TextView>(R.id.tv_user_agreement)) {
            FlutterMainActivity.startWebAgreement(requireContext(), false)
        }
        ClickUtils.applySingleDebouncing(baseView.findViewById<TextView>(R.id.tv_privacy)) {
            FlutterMainActivity.startWebAgreement(requireContext(), true)
        }
    }
}
