/*
 * Robolectric tests of the store screens, run against the local Backend. setUp starts Backend on a
 * free loopback port and only then points Api.App.host at its baseUrl, because baseUrl reads the
 * port of the running server. tearDown stops the server and clears the shared settings the tests
 * changed. One test drives StoreActivity's bottom bar and checks which tab fragment is visible.
 * The others host one fragment at a time in a bare activity through show() and wait for its lists
 * to fill from the backend.
 */
package com.draroria.store

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.Backend
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.draroria.earnmore.R
import com.draroria.earnmore.idleUntil
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsScene
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreFragmentsTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own Backend with an
     * empty user table and the goods and configs read from its data file.
     */
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
        Api.App.host = backend.baseUrl
        // Backend makes one user per distinct deviceId header and answers routes that need a user
        // with status 500 when the header is missing; this fixed id gives every request in a test
        // the same user.
        ApiNet.instance.headersCallback = { mapOf("deviceId" to "dev-store") }
    }

    @After
    fun tearDown() {
        backend.stop()
        // Api.SP and ApiNet.instance are reached through their types rather than this test
        // instance, so a callback or switch set in one test would outlive it unless cleared here.
        ApiNet.instance.headersCallback = null
        Api.SP.ksContentSwitch = false
    }

    @Test
    fun bottomItemsSwitchTheThreeTabs() {
        // Set before the activity is built, so the home tab opens in the content-page mode that
        // the checks below expect.
        Api.SP.ksContentSwitch = true
        val activity = Robolectric.buildActivity(StoreActivity::class.java).setup().get()
        val manager = activity.supportFragmentManager
        val labels = listOf(R.id.tv_item_0, R.id.tv_item_1, R.id.tv_item_2).map { activity.findViewById<TextView>(it) }
        // Clicks a bottom item, then waits until exactly one fragment is not hidden and it has
        // class tab; singleOrNull gives null while none or several are visible, so a half-finished
        // switch keeps the wait going.
        fun select(item: Int, tab: Class<*>) {
            activity.findViewById<View>(item).performClick()
            idleUntil { manager.fragments.singleOrNull { !it.isHidden }?.javaClass == tab }
        }
        select(R.id.rl_item_0, StoreHomeFragment::class.java)
        //开关打开时首页铺满快手内容页
        val home = manager.fragments.single()
        // With the switch on, home is expected to hold exactly one added child fragment and to
        // hide its goods list.
        assertTrue(home.childFragmentManager.fragments.single().isAdded)
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.rcv_store_goods).visibility)
        select(R.id.rl_item_1, StoreVideoPlayerFragment::class.java)
        select(R.id.rl_item_2, StoreMineFragment::class.java)
        // After the third item is picked, only its label is opaque white; the other two are white
        // with alpha 0x88.
        assertEquals(listOf("#88ffffff", "#88ffffff", "#ffffff").map(Color::parseColor), labels.map { it.currentTextColor })
        select(R.id.rl_item_0, StoreHomeFragment::class.java)
        // Going back to home adds nothing: there are still three fragments and the first is the
        // same home instance, so tabs are kept and shown or hidden rather than recreated.
        assertEquals(3, manager.fragments.size)
        assertTrue(manager.fragments[0] === home)
    }

    /**
     * Hosts the fragment alone in android.R.id.content of a fresh AppCompatActivity. The AppCompat
     * theme is set before setup() runs onCreate, because AppCompatActivity refuses a theme that is
     * not AppCompat. commitNow adds the fragment synchronously, so its view exists when this
     * returns.
     */
    private fun <F : Fragment> show(fragment: F): F {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .apply { get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar) }.setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    @Test
    fun homeListsGoodsOrHostsTheContentPage() {
        val home = show(StoreHomeFragment())
        // The no-argument home fragment fills its goods list from the backend; the test waits
        // until the adapter holds three items.
        idleUntil { home.requireView().findViewById<RecyclerView>(R.id.rcv_store_goods).adapter?.itemCount == 3 }
        // The content page comes from the KsAdSDK load manager for the scene id given here; once
        // it is passed to the constructor, home must add page.fragment as its own child.
        val page = KsAdSDK.getLoadManager().loadContentPage(KsScene.Builder(9170000711L).build())
        val content = show(StoreHomeFragment(page))
        assertTrue(page.fragment.isAdded && page.fragment.parentFragment === content)
    }

    @Test
    fun videoPagesAndMinePage() {
        val video = show(StoreVideoPlayerFragment())
        // Waits until the video pager's adapter reports two pages loaded through the backend.
        idleUntil { video.requireView().findViewById<ViewPager2>(R.id.vp_store_video).adapter?.itemCount == 2 }
        val mine = show(StoreMineFragment())
        // Both labels on the mine page are fixed text: the version line must start with this
        // prefix, and the privacy label must match exactly.
        assertTrue(mine.requireView().findViewById<TextView>(R.id.tv_version).text.startsWith("当前版本 v"))
        assertEquals("隐私协议", mine.requireView().findViewById<TextView>(R.id.tv_privacy).text.toString())
    }
}
