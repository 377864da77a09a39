// Stand-in for JVerify's auth page config: the builder accepts every value; no auth page is drawn here.
package cn.jiguang.verifysdk.api

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.Toast

class JVerifyUIConfig private constructor() {
    /**
     * Every setter ignores its arguments and build gives an empty config, while the JVerify
     * builder keeps each value for the auth page.
     */
    class Builder {
        fun setAuthBGImgPath(path: String) = this
        fun setNavText(text: String) = this
        fun setNavReturnImgPath(path: String) = this
        fun setNavTransparent(transparent: Boolean) = this
        fun setLogoWidth(width: Int) = this
        fun setLogoHeight(height: Int) = this
        fun setLogoHidden(hidden: Boolean) = this
        fun setLogoImgPath(path: String?) = this
        fun setLogoOffsetY(offset: Int) = this
        fun setNumberColor(color: Int) = this
        fun setNumberSize(size: Int) = this
        fun setNumFieldOffsetX(offset: Int) = this
        fun setNumFieldOffsetY(offset: Int) = this
        fun setNumberTextBold(bold: Boolean) = this
        fun setSloganTextColor(color: Int) = this
        fun setSloganOffsetY(offset: Int) = this
        fun setSloganHidden(hidden: Boolean) = this
        fun setLogBtnText(text: String) = this
        fun setLogBtnTextColor(color: Int) = this
        fun setLogBtnImgPath(path: String) = this
        fun setLogBtnOffsetY(offset: Int) = this
        fun setLogBtnHeight(height: Int) = this
        fun setUncheckedImgPath(path: String) = this
        fun setCheckedImgPath(path: String) = this
        fun setAppPrivacyColor(baseColor: Int, protocolColor: Int) = this
        fun setPrivacyState(checked: Boolean) = this
        fun enablePrivacyCheckDialog(enable: Boolean) = this
        fun enableHintToast(enable: Boolean, toast: Toast) = this
        fun setPrivacyTopOffsetY(offset: Int) = this
        fun setPrivacyOffsetX(offset: Int) = this
        fun setPrivacyCheckboxSize(size: Int) = this
        fun setPrivacyText(before: String, after: String) = this
        fun setPrivacyTextSize(size: Int) = this
        fun setPrivacyTextCenterGravity(center: Boolean) = this
        fun setPrivacyWithBookTitleMark(mark: Boolean) = this
        fun setPrivacyNameAndUrlBeanList(list: MutableList<PrivacyBean>) = this
        fun setLoadingView(view: View, animation: Animation) = this

        /**
         * The click callback is never stored, so it never runs.
         */
        fun addCustomView(view: View, finishOnClick: Boolean, onClick: ((Context, View) -> Unit)?) = this

        fun build() = JVerifyUIConfig()
    }
}
