// Stand-in for JVerify's auth page config: the builder keeps every value set, readable by name.
package cn.jiguang.verifysdk.api

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.Toast

class JVerifyUIConfig private constructor(
    val values: Map<String, Any?>,
    val customViews: List<CustomView>
) {
    class CustomView(val view: View, val finishOnClick: Boolean, val onClick: ((Context, View) -> Unit)?)

    class Builder {
        private val values = LinkedHashMap<String, Any?>()
        private val customViews = mutableListOf<CustomView>()

        private fun set(key: String, value: Any?) = apply { values[key] = value }

        fun setAuthBGImgPath(path: String) = set("authBGImgPath", path)
        fun setNavText(text: String) = set("navText", text)
        fun setNavReturnImgPath(path: String) = set("navReturnImgPath", path)
        fun setNavTransparent(transparent: Boolean) = set("navTransparent", transparent)
        fun setLogoWidth(width: Int) = set("logoWidth", width)
        fun setLogoHeight(height: Int) = set("logoHeight", height)
        fun setLogoHidden(hidden: Boolean) = set("logoHidden", hidden)
        fun setLogoImgPath(path: String?) = set("logoImgPath", path)
        fun setLogoOffsetY(offset: Int) = set("logoOffsetY", offset)
        fun setNumberColor(color: Int) = set("numberColor", color)
        fun setNumberSize(size: Int) = set("numberSize", size)
        fun setNumFieldOffsetX(offset: Int) = set("numFieldOffsetX", offset)
        fun setNumFieldOffsetY(offset: Int) = set("numFieldOffsetY", offset)
        fun setNumberTextBold(bold: Boolean) = set("numberTextBold", bold)
        fun setSloganTextColor(color: Int) = set("sloganTextColor", color)
        fun setSloganOffsetY(offset: Int) = set("sloganOffsetY", offset)
        fun setSloganHidden(hidden: Boolean) = set("sloganHidden", hidden)
        fun setLogBtnText(text: String) = set("logBtnText", text)
        fun setLogBtnTextColor(color: Int) = set("logBtnTextColor", color)
        fun setLogBtnImgPath(path: String) = set("logBtnImgPath", path)
        fun setLogBtnOffsetY(offset: Int) = set("logBtnOffsetY", offset)
        fun setLogBtnHeight(height: Int) = set("logBtnHeight", height)
        fun setUncheckedImgPath(path: String) = set("uncheckedImgPath", path)
        fun setCheckedImgPath(path: String) = set("checkedImgPath", path)
        fun setAppPrivacyColor(baseColor: Int, protocolColor: Int) =
            set("appPrivacyColor", listOf(baseColor, protocolColor))
        fun setPrivacyState(checked: Boolean) = set("privacyState", checked)
        fun enablePrivacyCheckDialog(enable: Boolean) = set("privacyCheckDialog", enable)
        fun enableHintToast(enable: Boolean, toast: Toast) = set("hintToast", if (enable) toast else null)
        fun setPrivacyTopOffsetY(offset: Int) = set("privacyTopOffsetY", offset)
        fun setPrivacyOffsetX(offset: Int) = set("privacyOffsetX", offset)
        fun setPrivacyCheckboxSize(size: Int) = set("privacyCheckboxSize", size)
        fun setPrivacyText(before: String, after: String) = set("privacyText", listOf(before, after))
        fun setPrivacyTextSize(size: Int) = set("privacyTextSize", size)
        fun setPrivacyTextCenterGravity(center: Boolean) = set("privacyTextCenterGravity", center)
        fun setPrivacyWithBookTitleMark(mark: Boolean) = set("privacyWithBookTitleMark", mark)
        fun setPrivacyNameAndUrlBeanList(list: MutableList<PrivacyBean>) = set("privacyNameAndUrlBeanList", list)
        fun setLoadingView(view: View, animation: Animation) = set("loadingView", view to animation)

        fun addCustomView(view: View, finishOnClick: Boolean, onClick: ((Context, View) -> Unit)?) = apply {
            customViews += CustomView(view, finishOnClick, onClick)
        }

        fun build() = JVerifyUIConfig(values.toMap(), customViews.toList())
    }
}
