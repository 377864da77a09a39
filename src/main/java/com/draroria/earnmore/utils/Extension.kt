/*
 * Top-level Android helpers for launching activities, formatting prices, showing styled toasts,
 * converting sizes through AutoSize, loading images with Glide, resolving the install channel,
 * running a login dialog and reporting ad info. Several helpers take no Context and use
 * ActivityUtils.getTopActivity() instead, so they need an activity in the foreground. getReChannel
 * caches its answer in Api.SP, and startOutWeb hands its intent to myStartActivity, which starts
 * it from a main-thread coroutine after an optional card check.
 */
package com.draroria.earnmore.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bytedance.hume.readapk.HumeSDK
import com.draroria.earnmore.MyApp
import com.draroria.earnmore.R
import com.brararel.kwnet.Api
import com.brararel.kwnet.toUrl
import me.jessyan.autosize.utils.AutoSizeUtils
import java.util.Locale
import android.net.Uri
import android.util.Log
import com.anythink.core.api.ATAdInfo
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.draroria.earnmore.dialog.LoginDialog
import com.draroria.earnmore.tdad.TDADUtils
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Starts activity T from this activity, copying every extra in the optional bundle onto the
 * intent.
 */
inline fun<reified T: Activity> Activity.start(map: Bundle? = null) {
    startActivity(Intent(this, T::class.java).also {
        if (map != null) {
            it.putExtras(map)
        }
    })
}

/**
 * Same as start, but finishes the current activity right after the start call, so it is dropped
 * from the back stack.
 */
inline fun<reified T: Activity> Activity.startAndFinished(map: Bundle? = null) {
    startActivity(Intent(this, T::class.java).also {
        if (map != null) {
            it.putExtras(map)
        }
    })
    finish()
}

/**
 * Fragment variant: each map entry becomes a String extra, and the intent is built from the
 * fragment's context.
 */
inline fun <reified T: Activity> Fragment.start(map: Map<String, String>? = null) {

    startActivity(Intent(context, T::class.java).also {

        if (map != null) {
            for ((k, v) in map) {
                it.putExtra(k, v)
            }
        }

    })
}

/**
 * Formats value with `limit` decimals and then trims it; null and 0.0 both give "0".
 */
fun price(value: Double?, limit: Int = 2): String {
    if ((value ?: 0.0) == 0.0) return "0"

    var result = String.format("%.${limit}f", value ?: 0.0)

    // Strip trailing zeros and a dangling decimal point
    if (result.contains(".")) {
        // Example with limit 2: 1.5 formats to "1.50" and trims to "1.5"; 2.0 gives "2.00", then
        // "2.0", then "2.", then "2". The contains check stops the loop once the point is gone, so
        // zeros before the point stay.
        while ((result.last() == '0' || result.last() == '.') && result.contains(".")) {
            result = result.removeRange(result.length - 1, result.length)
        }
    }

    return result
}

/**
 * Prices longer than two characters use 14dp instead of 18dp; "12.5" has four characters, so it
 * gets 14dp.
 */
fun TextView.setRedPrice(price: String) {
    val size = context.run {
        if (price.length > 2) {
            14.dp2pxAuto(this)
        } else {
            18.dp2pxAuto(this)
        }
    }

    SpanUtils.with(this)
            .append(price)
            .setFontSize(size)
            .setBold()
            .setForegroundColor(Color.parseColor("#E54A45"))
            .create()
}

/**
 * Turns raw pixels into dp with the device density, then back into pixels with AutoSize's adapted
 * density.
 */
fun Int.px2pxAuto(context: Context): Int =
    AutoSizeUtils.dp2px(context, SizeUtils.px2dp(this.toFloat()).toFloat())

fun Int.dp2pxAuto(context: Context): Int =
    AutoSizeUtils.dp2px(context, this.toFloat())

fun Float.px2pxAuto(context: Context): Int =
    AutoSizeUtils.dp2px(context, SizeUtils.px2dp(this).toFloat())

fun Float.dp2pxAuto(context: Context): Int =
    AutoSizeUtils.dp2px(context, this)

/**
 * Null URLs are skipped. The URL goes through toUrl() first, unlike loadNetworkImage2, which
 * passes it as given; both load through the application context, not the view's.
 */
fun ImageView.loadNetworkImage(imageUrl: String?) {
    imageUrl?.let {
        Glide.with(MyApp.instance).load(imageUrl.toUrl()).into(this)
    }
}

fun ImageView.loadNetworkImage2(imageUrl: String?) {
    imageUrl?.let {
        Glide.with(MyApp.instance).load(imageUrl).into(this)
    }
}

/**
 * Reads an application meta-data entry through the top activity's package info. It returns null if
 * the key is absent or the package lookup fails.
 */
fun getMetaValue(key: String): Any? {
    var value: Any? = null
    try {
        val activity = ActivityUtils.getTopActivity()
        value = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_META_DATA).applicationInfo.metaData.get(key)
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

    return value
}

/**
 * Uses the channel text before the first underscore, lowercased; "Huawei_01" gives "huawei", and a
 * channel with no underscore is lowercased whole.
 */
fun getAppStore() = getChannel().split("_").firstOrNull()?.lowercase(Locale.ROOT) ?: "default"

fun getChannel(): String {
    return (getMetaValue("KAWA_CHANNEL") as String?) ?: "default"
}

/**
 * Lookup order is the value cached in Api.SP, then the HumeSDK channel, then the KAWA_CHANNEL
 * meta-data; the first non-empty result is stored in Api.SP, so later calls return it at once.
 */
fun getReChannel(): String{
    if (Api.SP.channel.isNotEmpty())
        return Api.SP.channel
    val chanel = HumeSDK.getChannel(ActivityUtils.getTopActivity())
    if (chanel != null && chanel.isNotEmpty()){
        Api.SP.channel = chanel
        return chanel
    }
    Api.SP.channel = getChannel()
    return Api.SP.channel
}

/**
 * 提示
 */
fun showToast(text: CharSequence) {
    ToastUtils.getDefaultMaker().setMode(ToastUtils.MODE.DARK).setGravity(Gravity.CENTER, 0, 0).show(text)

}

/**
 * 看完视频弹出数量
 */
fun showBigTextToast(@Suppress("UNUSED_PARAMETER") scene: String?, topText: String? = null, bottomText: String? = null) {
    // The TextView is built against the current top activity, and null texts fall back to the
    // built-in default lines.
    val activity = ActivityUtils.getTopActivity()
    val tv = TextView(activity)

    SpanUtils.with(tv)
            .append(topText ?:"看完视频\n").setForegroundColor(Color.parseColor("#ffffff")).setFontSize(50, true).setBold()
            .append(bottomText ?:"奖励到账").setForegroundColor(Color.parseColor("#FECB22")).setFontSize(50, true).setBold()
            .create()


    tv.background = activity.getDrawable(R.drawable.toast_background)
    tv.gravity = Gravity.CENTER
    ToastUtils.getDefaultMaker().setMode(ToastUtils.MODE.DARK).setTextSize(50).setGravity(Gravity.CENTER, 0, 0).setDurationIsLong(true).show(tv)
}

/**
 * 看完视频弹出数量
 */
fun showMoney(money: Double?) {
    // Inflates the money toast layout and shows the amount formatted by price(), followed by a
    // smaller unit suffix.
    val customView = View.inflate(ActivityUtils.getTopActivity(), R.layout.toast_money, null)

    SpanUtils.with(customView.findViewById(R.id.tv_toast_money) as TextView)
            .append(price(money)).setForegroundColor(Color.parseColor("#EE4442")).setFontSize(90, true).setBold()
            .append("元").setForegroundColor(Color.parseColor("#EE4442")).setFontSize(30, true)
            .create()

    ToastUtils.getDefaultMaker().setMode(ToastUtils.MODE.DARK).setGravity(Gravity.CENTER, 0, 0).setDurationIsLong(true).show(customView)


}

fun showOtherBigTextToast(@Suppress("UNUSED_PARAMETER") scene: String?, value: String) {
    val activity = ActivityUtils.getTopActivity()
    val tv = TextView(activity)
    val span = SpanUtils.with(tv)

    // The first line is white; every later line is yellow. A newline follows each line except the
    // last, but the first line always gets one; "a\nb\nc" becomes "a\n" in white, then "b\n" and
    // "c" in yellow.
    value.split("\n").let {
        it.forEachIndexed indexOfEach@{ index, s ->
            if (index == 0) {
                span.append("${s}\n").setForegroundColor(Color.parseColor("#ffffff")).setFontSize(50, true).setBold()
                return@indexOfEach
            }

            span.append( if (index != it.size -1){
                "${s}\n"
            }else s).setForegroundColor(Color.parseColor("#FECB22")).setFontSize(50, true).setBold()
        }
    }

    span.create()

    tv.background = activity.getDrawable(R.drawable.toast_background)
    tv.gravity = Gravity.CENTER
    ToastUtils.getDefaultMaker().setMode(ToastUtils.MODE.DARK).setTextSize(50).setGravity(Gravity.CENTER, 0, 0).setDurationIsLong(true).show(tv)

}

var hasAlert = false

/**
 * Suspends on the main thread until LoginDialog reports through resultCallback. The callback must
 * fire exactly once: if it never fires the caller stays suspended, and a second resume throws.
 */
suspend fun loginAction(context: Context): Boolean {
    val hasLogin = withContext(Dispatchers.Main) {
        suspendCoroutine<Boolean> {
            val dialog = LoginDialog(context)
            dialog.resultCallback = { result ->
                it.resume(result)
            }
            dialog.show()
        }
    }
    // Only a successful login marks the account as bound and logged in; a false result leaves the
    // stored flags as they were.
    if (hasLogin) {
        Api.SP.isBind = true
        Api.SP.login = true
    }
    return hasLogin
}

fun showAdCallbackToast(type: TDADUtils.ResultType) {
    // Ad results with a null or empty message show no toast.
    if (!type.message.isNullOrEmpty()) showToast(type.message)
}

/**
 * Reads a static int field by reflection, for example a resource id from an R inner class; any
 * failure prints the stack trace and returns -1.
 */
fun getResId(name: String, c: Class<*>): Int {
    try {
        val idField = c.getDeclaredField(name)
        return idField.getInt(idField)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return -1
}

fun addToponATAdInfo(info: ATAdInfo?) {
    if (info == null) return
    // Runs on its own thread because the OkHttp call is synchronous; every BaseEntity built below
    // is discarded, so outcomes appear only in the logs.
    Thread {
        val map = mapOf(
            "adNetworkType" to info.adNetworkType,
            "adSourceId" to info.adsourceId,
            "adSourceIndex" to info.adsourceIndex,
            "channel" to info.channel,
            "country" to info.country,
            "currency" to info.currency,
            "customRule" to info.customRule,
            "ecpm" to info.ecpm.toString(),
            "ecpmLevel" to info.ecpmLevel,
            "ecpmPrecision" to info.ecpmPrecision,
            "isHeaderBiddingAdsource" to info.isHeaderBiddingAdsource(),
            "networkFirmId" to info.networkFirmId,
            "networkPlacementId" to info.networkPlacementId,
            "publisherRevenue" to info.publisherRevenue,
            "scenarioId" to info.scenarioId,
            "scenarioRewardName" to info.scenarioRewardName,
            "scenarioRewardNumber" to info.scenarioRewardNumber,
            "segmentId" to info.segmentId,
            "showId" to info.showId,
            "subChannel" to info.subChannel,
            "topOnAdFormat" to info.topOnAdFormat,
            "topOnPlacementId" to info.topOnPlacementId,
        )
        if (!NetworkUtils.isConnected()) {
            BaseEntity<Any>(-1, null, "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528", false)
        } else {
            val request: Request = ApiNet.instance.createRequest("/video/topon/addToponATAdInfo", map, "post")
            val call: Call = ApiNet.instance.mClient.newCall(request)
            try {
                val response: Response = call.execute()
                // A non-200 reply logs the request URL, headers and status; a 200 body is logged
                // before it is parsed.
                if (response.code() != 200) {
                    LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                    BaseEntity<Any>(-1, null, response.message() ?: "\u7f51\u7edc\u8bf7\u6c42\u9519\u8bef", false)
                } else {
                    val body: ResponseBody? = response.body()
                    val s = body?.string() ?: ""
                    LogUtils.e(call.request().url(), call.request().headers(), s)
                    // The parsed result is not used further; the report is fire-and-forget
                    val entity: BaseEntity<Any> =
                        GsonUtils.fromJson(s, GsonUtils.getType(BaseEntity::class.java, Any::class.java))
                }
            } catch (e: Exception) {
                BaseEntity<Any>(-1, null, "\u7f51\u7edc\u8bf7\u6c42\u9519\u8bef", false)
            }
        }
    }.start()
}

/**
 * Null or empty URLs are ignored; otherwise an ACTION_VIEW intent goes through myStartActivity, so
 * the card check applies unless needCardCheck is false.
 */
fun startOutWeb(context: Context, url: String?, needCardCheck: Boolean = true) {
    if (url.isNullOrEmpty()) return
    val intent = Intent()
    intent.action = "android.intent.action.VIEW"
    val uri: Uri = Uri.parse(url)
    intent.data = uri
    context.myStartActivity(intent, needCardCheck)
}

/**
 * Builds the user-agreement link; getPrivacyLink builds the same page, and only the path parameter
 * differs.
 */
fun getUserLink(appNameCn: String = "ddk"): String {
    return "https://h5.example/app/agreement/newPrivacy.html?appName=${appNameCn}&path=UserAgreement"
}

fun getPrivacyLink(appNameCn: String = "ddk"): String {
    return "https://h5.example/app/agreement/newPrivacy.html?appName=${appNameCn}&path=PrivacyPolicy"
}

fun Context.myStartActivity(intent: Intent?, needCardCheck: Boolean = true) {
    // Uses a new scope with no owner, so the launch is not tied to this context's lifecycle and
    // may run after the caller has gone.
    CoroutineScope(Dispatchers.Main).launch {
        Log.e("devlog", "Api.SP.isHandleCard1:" + Api.SP.isHandleCard)
        if (needCardCheck) {
            // Waits for cardCheckAction and starts nothing when it returns false; a null intent is
            // skipped even after a passed check.
            val isSuccess = cardCheckAction(this@myStartActivity)
            Log.e("devlog", "isSuccess:" + isSuccess)
            if (!isSuccess) return@launch
        }
        if (intent != null) {
            startActivity(intent)
        }
    }
}
