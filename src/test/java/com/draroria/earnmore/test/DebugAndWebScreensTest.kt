package com.draroria.earnmore.test

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.brararel.kwnet.Api
import com.draroria.earnmore.R
import com.draroria.earnmore.activity.SignActivity
import com.draroria.earnmore.nativeWeb.WebViewActivity
import com.draroria.earnmore.nativeWeb.ZddJsI
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.tab.SignFragment
import java.time.Duration
import org.junit.Assert.assertEquals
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

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun RecyclerView.rowTexts(): List<String> {
        measure(0, 0); layout(0, 0, 720, 1280)
        return (0 until childCount).map { (getChildAt(it).findViewById<TextView>(android.R.id.text1)).text.toString() }
    }

    @Test
    fun testScreenListsItsToolsAndSetsTheProxy() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rcv_test)
        assertEquals(listOf("网络代理", "测试环境", "web联调", "友盟事件"), list.rowTexts())

        list.getChildAt(0).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_input).setText("127.0.0.1:8888")
        dialog.findViewById<TextView>(R.id.tv_ok).performClick()
        idle()
        assertEquals("127.0.0.1:8888", Api.SP.proxy)

        list.getChildAt(3).performClick()
        assertEquals(UmengEventListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun umengScreenShowsTheRecordedEvents() {
        RuntimeEnvironment.getApplication()
        InitUtils.sendEvent("e3_event_open")
        val activity = Robolectric.buildActivity(UmengEventListActivity::class.java).setup().get()
        assertTrue(activity.findViewById<RecyclerView>(R.id.rcv_records).rowTexts().any { it.contains("e3_event_open") })
    }

    @Test
    fun webScreenShowsTheTitleAndAttachesTheJsBridge() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra(WebViewActivity.targetTitle, "收银台").putExtra(WebViewActivity.targetUrl, "https://h5.example/pay")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        idle()
        assertEquals("收银台", activity.findViewById<TextView>(R.id.tvWebTitle).text.toString())
        val web = activity.findViewById<WebView>(R.id.webView)
        assertTrue(shadowOf(web).getJavascriptInterface("duoduokan") is ZddJsI)
        assertEquals("https://h5.example/pay", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun signScreenHostsTheSignFragment() {
        val activity = Robolectric.buildActivity(SignActivity::class.java).setup().get()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fl_content) is SignFragment)
    }
}
