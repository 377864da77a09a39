/*
 * Runs SaveMoneyMainActivity and its fragments against a local Backend server. It checks the tabs,
 * the home sections, the charge tab, the order of the start-up prompts and the SaveHomeUtils
 * facade. setUp resets utilcode's foreground tracking by reflection, starts the server, sets fixed
 * headers and writes every Api.SP setting the screens read. tearDown destroys the activity, stops
 * the server and clears the clipboard. Tests start the screen through start, which keeps its
 * controller in host, wait with idleUntil, and read navigations with next after drain has emptied
 * the queue.
 */
package com.draroria.savemoney

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.Utils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.savemoney.R
import com.brararel.savemoney.SaveMoneyFragment
import com.brararel.savemoney.customUI.SMHomeIconsView
import com.brararel.savemoney.dialog.SMCashbackDialog
import com.brararel.savemoney.dialog.SMConfigDialog
import com.brararel.savemoney.dialog.SMMobileChargeBackDialog
import com.brararel.savemoney.dialog.SMTaoKeyDialog
import com.brararel.savemoney.dialog.SMTiktokRebateDialog
import com.brararel.savemoney.entity.SMGoodsListEntity
import com.brararel.savemoney.equity.EquityFragment
import com.brararel.savemoney.mine.SMMineFragment
import com.brararel.savemoney.mobileCharge.SMMobileChargeFragment
import com.draroria.earnmore.dialog.LoginDialog
import com.draroria.earnmore.dialog.Sign7V2Dialog
import com.draroria.earnmore.entity.EventEntity
import com.draroria.earnmore.idleUntil
import com.draroria.earnmore.runUntil
import com.draroria.earnmore.nativeWeb.WebViewActivity
import com.draroria.earnmore.otherViews.EMTabItemView
import com.example.communication.AppActionUtils
import com.example.communication.CommUtils
import com.example.communication.SaveHomeUtils
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import java.net.URLDecoder
import java.time.Duration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The save-money host (MyApp from the manifest, ARouter services as registered) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SaveMoneyHostTest {
    /**
     * A new server for each test instance, started in setUp and stopped in tearDown.
     */
    private val backend = Backend()
    /**
     * A getter, so the current test's application is read on every access.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Utils.init(app)
        //utilcode 的前后台状态跨测试保留：像新进程一样，从没有页面、在前台开始
        Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl").let { c ->
            val impl = c.getDeclaredField("INSTANCE").apply { isAccessible = true }.get(null)
            // Zero started activities and a foreground state of not-background match a new
            // process. A count left over from an earlier test's activity would change later
            // foreground checks.
            c.getDeclaredField("mForegroundCount").apply { isAccessible = true }.setInt(impl, 0)
            c.getDeclaredField("mIsBackground").apply { isAccessible = true }.setBoolean(impl, false)
        }
        backend.start()
        Api.App.host = backend.baseUrl
        // Every request sends these two headers. A test that needs the server to miss the user
        // sets headersCallback to null.
        ApiNet.instance.headersCallback = { mapOf("deviceId" to "dev-host", "appVersion" to AppUtils.getAppVersionName()) }
        //设置存在 SPUtils 里，跨测试保留，逐个写定
        Api.SP.privilegeTabSwitch = true
        Api.SP.switchLottery = true
        Api.SP.subjectSwitch = true
        Api.SP.storeSwitch = false
        Api.SP.rebateSwitch = false
        Api.SP.isNewDevice = false
        Api.SP.isPhoneBind = false
        Api.SP.login = false
        // startUpPromptsComeInOrderFromTheServersData sets this to -5.5f and then gets an
        // SMTiktokRebateDialog, so it is reset to 0 for the other tests.
        Api.SP.lastTiktokCharge = 0f
        Api.SP.h5PayReferer = ""
    }

    @After
    fun tearDown() {
        //关掉页面：注销 EventBus，停掉倒计时
        host?.pause()?.stop()?.destroy()
        backend.stop()
        ApiNet.instance.headersCallback = null
        ClipboardUtils.clear()
    }

    /**
     * Set by start, so that tearDown and the pause and resume in the prompt test drive the same
     * activity. It stays null when a test never starts one, and then tearDown does nothing with
     * it.
     */
    private var host: ActivityController<SaveMoneyMainActivity>? = null
    private fun start() = Robolectric.buildActivity(SaveMoneyMainActivity::class.java).setup().also { host = it }.get()

    /**
     * single() fails if the home fragment is missing or was added twice.
     */
    private fun SaveMoneyMainActivity.home() = supportFragmentManager.fragments.filterIsInstance<SaveMoneyFragment>().single()
    /**
     * Exactly one fragment may be visible. Tab changes hide the others, so this returns the page
     * currently shown.
     */
    private fun SaveMoneyMainActivity.shown() = supportFragmentManager.fragments.single { !it.isHidden }
    private fun SaveMoneyMainActivity.tabs() = findViewById<TabLayout>(R.id.tab_layout_save_money)
    /**
     * Titles are read from each tab's EMTabItemView custom view, in tab order.
     */
    private fun TabLayout.titles() = (0 until tabCount).map { (getTabAt(it)!!.customView as EMTabItemView).text }

    //走几帧，让列表完成布局
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    /**
     * Idles first so the list binds its rows. findViewHolderForAdapterPosition is null for a row
     * that has not been bound yet.
     */
    private fun RecyclerView.tap(position: Int) {
        frames()
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Empties the application's queue of started activities, so next() returns only intents
     * started after this call.
     */
    private fun drain() { while (shadowOf(app).nextStartedActivity != null) Unit }
    private fun next(): Intent {
        var intent: Intent? = null
        idleUntil { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }
    /**
     * The route extra is URL-encoded twice, so it is decoded twice: %253D becomes %3D after the
     * first decode and = after the second.
     */
    private fun Intent.route() = URLDecoder.decode(URLDecoder.decode(getStringExtra("route"), "UTF-8"), "UTF-8")

    //等到这种弹窗在最上面，再点它的一个控件
    private inline fun <reified D : Dialog> tap(id: Int) {
        // Waiting for isShowing as well avoids tapping a dialog of that type that was created but
        // is not yet shown, or has already been dismissed.
        idleUntil { ShadowDialog.getLatestDialog().let { it is D && it.isShowing } }
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    }

    @Test
    fun tabsShowTheirPagesOrOpenThemAndFollowTheEvents() {
        // These settings are written before start, so they are already stored when the activity
        // builds its tabs.
        Api.SP.rebateSwitch = true
        Api.SP.smTime = 0
        val activity = start()
        val tabs = activity.tabs()
        // The blind-box tab takes its name and page from the server.
        idleUntil { tabs.titles()[5] == "抽好礼" }
        assertEquals(listOf("首页", "赚钱", "送话费", "尊享特权", "瓜分大奖", "抽好礼", "我的"), tabs.titles())
        val home = activity.home()
        assertSame(home, activity.shown())
        // The rebate countdown ticks into the zero-buy section: 86399 s left is 23:59:59.
        idleUntil { home.mTopAdapter.data.size == 3 }
        frames()
        // The nullable lookup allows for the countdown row not being bound yet. The hour 23 puts 2
        // in tv_hours_0 and 3 in tv_hours_1.
        idleUntil { home.requireView().findViewById<TextView?>(R.id.tv_hours_0)?.text == "2" }
        assertEquals("3", home.requireView().findViewById<TextView>(R.id.tv_hours_1).text)
        // Clears navigations made during start-up, so next() below sees only the pages the tabs
        // open.
        drain()

        // Tab 6 switches to the mine page. Tabs 5 and 4 start a web page instead of switching.
        tabs.getTabAt(6)!!.view.performClick()
        assertTrue(activity.shown() is SMMineFragment)
        tabs.getTabAt(5)!!.view.performClick()
        assertTrue(next().route().endsWith("title=抽好礼&url=https://h5.app.example/h5/#/pages/magic/index?channelCode=SERVER"))
        tabs.getTabAt(4)!!.view.performClick()
        assertTrue(next().route().contains("title=瓜分奖池"))
        // Both page tabs leave the selection where it was.
        assertEquals(6, tabs.selectedTabPosition)
        // The app facade's live and mine pages are their tabs.
        AppActionUtils.instance.homeGotoLivePage()
        // homeGotoLivePage selects tab 1, and homeGotoMinePage selects tab 6.
        assertEquals(1, tabs.selectedTabPosition)
        AppActionUtils.instance.homeGotoMinePage()
        assertEquals(6, tabs.selectedTabPosition)

        val bus = EventBus.getDefault()
        // FRAGMENT_BY_INDEX 3 shows the privilege page, FRAGMENT_BY_TITLE 提现 shows the mine page,
        // and LOGOUT returns to home.
        bus.post(EventEntity("FRAGMENT_BY_INDEX", 3))
        assertTrue(activity.shown() is EquityFragment)
        bus.post(EventEntity("FRAGMENT_BY_TITLE", "提现"))
        assertTrue(activity.shown() is SMMineFragment)
        bus.post(EventEntity("LOGOUT"))
        assertSame(home, activity.shown())
        // 手机号登录时话费 tab 还没打开过：我的 tab 显示手机号，特权 tab 标记重新加载，话费 tab 打开时读手机号
        Api.SP.isPhoneBind = true
        Api.SP.phone = "13800000000"
        bus.post(EventEntity("LOGIN"))
        assertEquals("13800000000", activity.findViewById<TextView>(R.id.tvPhoneNumber).text.toString())
        assertTrue(activity.supportFragmentManager.fragments.filterIsInstance<EquityFragment>().single().needRefresh)
        // COUPON_SELECT carries the chosen coupon ids and opens the charge page, which reads the
        // stored phone as it opens.
        bus.post(EventEntity("COUPON_SELECT", arrayListOf(1, 2)))
        assertTrue(activity.shown() is SMMobileChargeFragment)
        assertTrue(activity.findViewById<TextView>(R.id.tv_login_mobile).text.startsWith("13800000000"))
        // 别处的微信登录之后，我的 tab 重新加载
        MainScope().launch { CommUtils.instance.wxLogin() }
        // CommUtils.wxLogin raises LoginDialog, and tapping OK logs in on the server. The account
        // text then uses the userId the server gave dev-host.
        tap<LoginDialog>(R.id.tv_ok)
        idleUntil { activity.findViewById<TextView>(R.id.tvAccount).text == "用户${backend.users.getValue("dev-host").userId}" }
    }

    @Test
    fun theStoreSwitchRemovesTabsAndSilencesThePrompts() {
        // storeSwitch leaves three tabs, and no prompt appears after the first frames.
        Api.SP.storeSwitch = true
        // A new device would open on the charge tab, which the switch removed: home is shown instead.
        Api.SP.isNewDevice = true
        val activity = start()
        // Three goods rows mean home has finished loading before the tabs and dialogs are checked.
        idleUntil { activity.home().mBottomList.size == 3 }
        assertEquals(listOf("首页", "尊享特权", "我的"), activity.tabs().titles())
        frames()
        // null means no dialog was created at all during this test, not merely that none is
        // showing.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aChargeRefreshWhoseCouponRequestFailsDropsTheOldCoupon() {
        // Index 2 opens the charge page. The first coupon's text comes from the server's coupon
        // list.
        val activity = start()
        EventBus.getDefault().post(EventEntity("FRAGMENT_BY_INDEX", 2))
        val charge = activity.shown() as SMMobileChargeFragment
        fun text(id: Int) = charge.requireView().findViewById<TextView>(id).text.toString()
        idleUntil { text(R.id.tv_coupon_1_value) == "-2元 >" }
        // Without the device id the server finds no user and refuses the coupon list; the bills still load.
        ApiNet.instance.headersCallback = null
        val refresh = charge.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // autoRefresh returns false while the layout cannot start a refresh yet, so it is retried
        // once per frame until it starts.
        idleUntil { frames(); refresh.autoRefresh() }
        // RefreshState.None means the refresh has finished, with or without the coupon response.
        runUntil { refresh.state == RefreshState.None }
        assertEquals("", text(R.id.tv_coupon_1_value))
        // The bill prices still loaded, although the coupon request failed.
        assertEquals("￥48.5 ￥48.5", text(R.id.tv_price_buy))
    }

    @Test
    fun homeShowsItsSectionsAndATopicTapReloadsItsGoods() {
        val home = start().home()
        // Three goods rows mean the sections have loaded too.
        idleUntil { home.mBottomList.size == 3 }
        // Banner, icon row and, with no zero-buy order yet, the zero-buy countdown.
        assertEquals(listOf(0, 2, 3), home.mTopAdapter.data.map { it.itemType })
        val view = home.requireView()
        // The sections, then the topic tabs, stand above the goods: none is drawn over the list.
        frames()
        val (top, tab, goods) = listOf(R.id.rcv_top_list, R.id.rcv_tab, R.id.refresh_layout).map { view.findViewById<View>(it) }
        // The top list has a real height, and each block starts at or below the bottom of the
        // block above it.
        assertTrue(top.height > 0 && tab.top >= top.bottom && goods.top >= tab.bottom)
        // Tab 1's topic reloads the goods list with exactly g201 and g202.
        view.findViewById<RecyclerView>(R.id.rcv_tab).tap(1)
        idleUntil { home.mBottomList.map { (it.data as SMGoodsListEntity).itemId } == listOf("g201", "g202") }
        drain()
        view.findViewById<RecyclerView>(R.id.rcv_list).tap(0)
        // The detail route carries the tapped row's goods id.
        assertTrue(next().route().startsWith("/goodsDetails?id=g201"))
        view.findViewById<View>(R.id.layoutSearch).performClick()
        assertEquals("/goodsSearch", next().route())
        // 日用 has 11 goods: a full first page, the next page, then a refresh back to page 1.
        view.findViewById<RecyclerView>(R.id.rcv_tab).tap(2)
        idleUntil { home.mBottomList.size == 10 }
        val refresh = view.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // Loading more adds page 2's single item (10 to 11), and refreshing returns to page 1's
        // ten.
        refresh.autoLoadMore()
        idleUntil { frames(); home.mBottomList.size == 11 }
        idleUntil { frames(); refresh.autoRefresh() }
        idleUntil { frames(); home.mBottomList.size == 10 }
    }

    @Test
    fun homeIconsOpenTheirPagesBySkipTypeAfterAPhoneBindWhereAsked() {
        val home = start().home()
        idleUntil { home.mTopAdapter.data.size == 3 }
        drain()
        // The config popup's icon has skipType 1: the outside browser.
        tap<SMConfigDialog>(R.id.iv_dialog)
        // skipType 1 starts an intent whose data is the icon's URL.
        assertEquals("https://h5.app.example/h5/#/pages/redPacket/index", next().dataString)
        // Row 1 of the top list is the icon row. Tapping it also idles frames, so its
        // SMHomeIconsView is bound before the lookup below.
        home.requireView().findViewById<RecyclerView>(R.id.rcv_top_list).tap(1)
        val icons = home.requireView().findViewById<SMHomeIconsView>(R.id.home_icons_view).getChildAt(0) as RecyclerView
        // 话费充值 asks for a bound phone first; closing the login page opens nothing.
        icons.tap(0)
        assertEquals(SaveMoneyMobileLoginActivity::class.java.name, next().component!!.className)
        // -1 reports that the login page closed without a login. If that started anything, the
        // next() below would return it instead of the sign page.
        EventBus.getDefault().post(EventEntity("SM_MOBILE_LOGIN", -1))
        // 每日签到: skipType 0 without a referer opens the Flutter web page.
        icons.tap(1)
        assertTrue(next().route().endsWith("title=每日签到&url=https://h5.app.example/h5/#/pages/sign/index"))
        // The floating icon has a referer: the Android web view, with the referer kept for payment pages.
        home.requireView().findViewById<View>(R.id.iv_float).performClick()
        assertEquals(WebViewActivity::class.java.name, next().component!!.className)
        // The floating icon's referer is stored for later payment pages.
        assertEquals("https://h5.app.example", Api.SP.h5PayReferer)
    }

    /**
     * The seeded data raises one prompt each, closed in turn: config, charge compensation,
     * seven-day sign, tiktok rebate, cashback, and the clipboard goods prompt after a return to
     * the app.
     */
    @Test
    fun startUpPromptsComeInOrderFromTheServersData() {
        // A bound user with 3.5 of phone compensation and one paid order, SM1, with 2.0 cashback,
        // plus a goods id on the clipboard.
        val user = Backend.User(1, "dev-host", "").apply {
            isBind = true
            phoneCompensation = 3.5
            orders += mapOf("orderId" to "SM1", "price" to 9.9, "cashBack" to 2.0, "paid" to true)
        }
        backend.users[user.deviceId] = user
        Api.SP.login = true
        Api.SP.lastTiktokCharge = -5.5f
        ClipboardUtils.copyText("g201")
        val activity = start()
        tap<SMConfigDialog>(R.id.iv_close)
        // rl_btn sends the compensation. The server records it as a withdrawal, checked below.
        tap<SMMobileChargeBackDialog>(R.id.rl_btn)
        tap<Sign7V2Dialog>(R.id.iv_close)
        // The compensation went out to WeChat.
        assertEquals(0 to 3.5, user.withdrawals.single())
        // "去提现" goes to the mine tab.
        tap<SMTiktokRebateDialog>(R.id.tv_withdraw)
        idleUntil { activity.shown() is SMMineFragment }
        drain()
        tap<SMCashbackDialog>(R.id.tv_btn)
        // The cashback button opens the orders page for SM1.
        assertTrue(next().route().startsWith("/myOrderParent?id=SM1"))
        // A cashback was shown, so the clipboard waits for the next return to the app.
        host!!.pause().stop()
        host!!.start().resume()
        tap<SMTaoKeyDialog>(R.id.rl_btn)
        // The goods id copied to the clipboard opens its detail page.
        assertTrue(next().route().startsWith("/goodsDetails?id=g201"))
    }

    @Test
    fun theSaveHomeFacadeGivesTheRegisteredHomeFragment() {
        // The second call returns the same instance, so the facade gives one shared home fragment.
        val fragment = SaveHomeUtils.instance.getSaveFragment()
        assertTrue(fragment is SaveMoneyFragment)
        assertSame(fragment, SaveHomeUtils.instance.getSaveFragment())
    }
}
