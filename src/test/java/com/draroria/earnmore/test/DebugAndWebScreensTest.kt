/*
 * Opens the debug tool screen, the event log screen, WebViewActivity and SignActivity under
 * Robolectric and checks their views and behaviour. Most tests build an activity with setup and
 * then idle the main looper for a fixed time. The web test also starts a Backend server, sets
 * Api.App.host and a fixed headers callback, and drives the WebView through its shadow's
 * webViewClient and webChromeClient. Settings one test writes, such as Api.SP.proxy, are not reset
 * here.
 */
package com.draroria.earnmore.test

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.os.Looper
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.anythink.core.api.ATSDK
import com.brararel.kwnet.ApiNet
import com.draroria.AppService
import com.draroria.earnmore.tdad.TDADUtils
import com.blankj.utilcode.util.Utils
import com.brararel.kwnet.Api
import com.draroria.earnmore.R
import com.draroria.earnmore.activity.SignActivity
import com.draroria.earnmore.idleUntil
import com.draroria.earnmore.nativeWeb.WebViewActivity
import com.draroria.earnmore.nativeWeb.ZddJsI
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.tab.SignFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The screens of launch/test/nativeWeb/activity open with their views. */
@RunWith(RobolectricTestRunner::class)
class DebugAndWebScreensTest {
    @Before
    fun setUp() = Utils.init(RuntimeEnvironment.getApplication())

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due in that time,
     * including delayed posts.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * 100 ms is enough for the tasks that follow a click or setup in these screens.
     */
    private fun idle() = idleFor(100)

    /**
     * RecyclerView rows exist only after a measure and a layout. The layout at 720 by 1280 makes
     * the visible rows, and without it childCount is 0. Each row must have a TextView with
     * android.R.id.text1.
     */
    private fun RecyclerView.rowTexts(): List<String> {
        measure(0, 0); layout(0, 0, 720, 1280)
        return (0 until childCount).map { (getChildAt(it).findViewById<TextView>(android.R.id.text1)).text.toString() }
    }

    @Test
    fun testScreenListsItsToolsAndSetsTheProxy() {
        // Four tools in this order: row 0 opens an input dialog whose OK saves the proxy, and row
        // 3 opens the event list.
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rcv_test)
        assertEquals(listOf("网络代理", "测试环境", "web联调", "友盟事件"), list.rowTexts())

        list.getChildAt(0).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_input).setText("127.0.0.1:8888")
        dialog.findViewById<TextView>(R.id.tv_ok).performClick()
        // Runs the tasks posted by the OK click, so the proxy is saved before it is read.
        idle()
        assertEquals("127.0.0.1:8888", Api.SP.proxy)

        list.getChildAt(3).performClick()
        // Taking the next started intent also removes it from the shadow's queue.
        assertEquals(UmengEventListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun umengScreenShowsTheRecordedEvents() {
        RuntimeEnvironment.getApplication()
        // The event recorded through InitUtils.sendEvent must appear in the list screen's adapter
        // data, which the screen fills when it is created.
        InitUtils.sendEvent("e3_event_open")
        val activity = Robolectric.buildActivity(UmengEventListActivity::class.java).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.rcv_records).adapter as UmengEventAdapter
        assertTrue(adapter.data.any { it.contains("e3_event_open") })
    }

    /**
     * Opens WebViewActivity through AppService.startAndroidWebView. It checks the title, the
     * delayed URL load, header injection for the page's own origin only, the rewarded-ad bridge,
     * the Referer on a payment URL, the permission prompts, the file chooser and back handling.
     */
    @Test
    fun webScreenOpensTheTargetAndAnswersThePage() {
        val backend = Backend().start()
        try {
            Api.App.host = backend.baseUrl
            // Fixed headers, so the script injected into the page and the server's ad record both
            // use deviceId web-test.
            ApiNet.instance.headersCallback = { mapOf("deviceId" to "web-test") }
            val host = Robolectric.buildActivity(Activity::class.java).setup().get()
            // The assertions below show the argument roles: the first string becomes the title,
            // the last URL is loaded, and the other URL is later sent as the Referer.
            AppService().startAndroidWebView(host, "收银台", "https://pay.example", "https://h5.example/pay")
            // This intent is kept and used again below to build a second WebViewActivity.
            val intent = shadowOf(host).nextStartedActivity
            val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
            idle()
            assertEquals("收银台", activity.findViewById<TextView>(R.id.tvWebTitle).text.toString())
            val web = activity.findViewById<WebView>(R.id.webView)
            val page = shadowOf(web)
            //页面在后台线程的定位检查之后才加载
            idleUntil { page.lastLoadedUrl != null }
            assertEquals("https://h5.example/pay", page.lastLoadedUrl)
            //请求头只交给同源的页面
            page.webViewClient.onPageFinished(web, "https://other.example/")
            idleFor(1100)
            assertEquals(null, page.lastEvaluatedJavascript)
            page.webViewClient.onPageFinished(web, "https://h5.example/pay")
            idleFor(1100)
            // The headers map is passed as a JSON object to the page's getHeader function.
            assertEquals("getHeader({\"deviceId\":\"web-test\"})", page.lastEvaluatedJavascript)
            //网页调起激励视频
            ATSDK.init(RuntimeEnvironment.getApplication(), "app", "key")
            // The ad SDK is initialised and appHasInit is set by hand, so showAD plays a rewarded
            // video instead of stopping early.
            TDADUtils.instance.appHasInit = true
            (page.getJavascriptInterface("duoduokan") as ZddJsI).showAD()
            // The result is checked on the server: the web-test user's adShows count reaches 1.
            idleUntil { backend.users["web-test"]?.adShows == 1 }
            //微信支付页带上来源
            page.webViewClient.shouldOverrideUrlLoading(web, "https://wx.tenpay.com/pay?id=1")
            // A tenpay URL is loaded with the Referer taken from the intent's referer argument.
            assertEquals(mapOf("Referer" to "https://pay.example"), page.lastAdditionalHttpHeaders)
            //定位和选图
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            var granted: Boolean? = null
            // The callback receives the origin, an allow flag and a retain flag. With the location
            // permissions granted, the page is allowed.
            page.webChromeClient.onGeolocationPermissionsShowPrompt("https://h5.example") { _, allow, _ -> granted = allow }
            idle()
            assertEquals(true, granted)
            var files: Array<Uri>? = null
            // onShowFileChooser returns true and starts a chooser for result. receiveResult then
            // hands the picked URI to the callback.
            assertTrue(page.webChromeClient.onShowFileChooser(web, { files = it }, null))
            val chooser = shadowOf(activity).nextStartedActivityForResult
            val photo = Uri.parse("content://media/1")
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(photo))
            // One picked URI, given as the result data, reaches the callback as a one-element
            // array.
            assertEquals(listOf(photo), files?.toList())
            //选图返回成功却没带图（也没拍照）：回调以 null 了结
            var none: Array<Uri>? = emptyArray()
            // none starts as a non-null empty array, so the null check below proves the callback
            // actually ran.
            assertTrue(page.webChromeClient.onShowFileChooser(web, { none = it }, null))
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
            assertNull(none)
            //返回：离开首页时回到首页，首页上 2 秒内点两次退出
            val back = activity.findViewById<View>(R.id.nivBack)
            // Three taps with no idling between them: the first leaves the start URL loaded, the
            // second does not finish, and the third, inside the two-second window, finishes the
            // activity.
            back.performClick()
            assertEquals("https://h5.example/pay", page.lastLoadedUrl)
            back.performClick()
            assertFalse(activity.isFinishing)
            back.performClick()
            assertTrue(activity.isFinishing)
            // A second instance from the same intent shows that tvClose finishes at once, without
            // the two-tap rule.
            val other = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
            other.findViewById<View>(R.id.tvClose).performClick()
            assertTrue(other.isFinishing)
        } finally {
            backend.stop()
        }
    }

    @Test
    fun signScreenHostsTheSignFragment() {
        // After a short idle, SignActivity has placed SignFragment in fl_content.
        val activity = Robolectric.buildActivity(SignActivity::class.java).setup().get()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fl_content) is SignFragment)
    }
}
