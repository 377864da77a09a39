/*
 * Runs the action for a tapped home icon. It may first require phone login, then stores the icon's
 * referer. It then opens the icon's URL in an external browser or an in-app web view, chosen by
 * skip type and referer. A required login that fails returns early without opening anything.
 */
package com.brararel.savemoney

import com.blankj.utilcode.util.ActivityUtils
import com.example.communication.AppActionUtils
import com.example.communication.CommUtils
import com.brararel.kwnet.Api
import com.brararel.savemoney.entity.SMHomeIconEntity

internal class HomeIconClickAction(private val icon: SMHomeIconEntity.Icon) {
    suspend fun run() {
        // Only a loginFlag of exactly 1 triggers the check; null or any other value skips it.
        val bindPhone = icon.loginFlag == 1
        //flag 是否要求用户绑定手机
        if (bindPhone && !Api.SP.isPhoneBind) {
            val login = CommUtils.instance.phoneLogin();
            if (!login) {
                return
            }
        }
        // A null referer leaves the stored value unchanged, but an empty one still overwrites it.
        if (icon.referer != null) {
            Api.SP.h5PayReferer = icon.referer
        }

        // A null skipType counts as 0, and values other than 0 and 1 open nothing.
        when (icon.skipType ?: 0) {
            1 -> {
                //外部浏览器打开
                AppActionUtils.instance
                    .startAndroidOutWeb(ActivityUtils.getTopActivity(), icon.skipUrl)
            }

            0 -> {
                // With no referer, the Flutter web view gets null title and URL replaced by empty
                // strings; otherwise the Android web view receives the referer.
                if (icon.referer.isNullOrEmpty()) {
                    AppActionUtils.instance
                        .startFlutterWebView(
                            ActivityUtils.getTopActivity(),
                            icon.title ?: "",
                            icon.skipUrl ?: ""
                        )
                } else {
                    AppActionUtils.instance.startAndroidWebView(
                        ActivityUtils.getTopActivity(),
                        icon.title,
                        icon.referer,
                        icon.skipUrl
                    )
                }
            }
        }
    }
}
