/*
 * Robolectric tests of the save-money tabs (home, mobile charge, equity and mine), plus list
 * spacing and code-box layout. Each test drives a real fragment against a local Backend. show()
 * hosts a fragment in a new AppCompatActivity. The helpers read list counts and text, tap views,
 * lay out list items and report the next page started from that host. Taps let two seconds pass,
 * so a debounced click is not swallowed by the next one. setUp and tearDown reset the host URL,
 * headers, phone binding and verification stub that the tests change.
 */
package com.brararel.savemoney

import android.Manifest
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.Utils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.savemoney.adapter.GoodsTitleAdapter
import com.brararel.savemoney.adapter.HotSearchAdapter
import com.brararel.savemoney.customUI.VerificationCodeInput
import com.brararel.savemoney.entity.SMGoodsListEntity
import com.brararel.savemoney.entity.SMMultiItemEntity
import com.brararel.savemoney.equity.EquityFragment
import com.brararel.savemoney.mine.SMMineFragment
import com.brararel.savemoney.mobileCharge.SMMobileChargeFragment
import com.brararel.savemoney.utils.setGridItemDecoration
import com.brararel.savemoney.utils.setItemDecoration
import com.brararel.savemoney.utils.smPrice
import com.draroria.earnmore.entity.EventEntity
import com.draroria.earnmore.idleUntil
import com.draroria.earnmore.runOnMain
import com.brararel.factorypush.FactoryPush
import com.draroria.earnmore.nativeWeb.WebViewActivity
import com.draroria.earnmore.nextStarted
import com.draroria.earnmore.utils.InitUtils
import com.draroria.savemoney.PayUtils
import com.draroria.savemoney.SaveMoneyMobileLoginActivity
import com.obnetra.locationmanager.CityGeocoder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.net.URLDecoder
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SaveMoneyTabsTest {
    private val backend = Backend()
    /**
     * A getter, so every use reads the application Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by show(). nextPage() and the charge test's pause and resume act on the most recent
     * host.
     */
    private lateinit var host: ActivityController<AppCompatActivity>

    @Before
    fun setUp() {
        Utils.init(app)
        // Routing is initialised before any fragment that opens pages by route is created.
        InitUtils.aRouterInit(app)
        backend.start()
        Api.App.host = backend.baseUrl
        // Every request identifies as dev-sm, the user that several tests seed or read back.
        ApiNet.instance.headersCallback = { mapOf("deviceId" to "dev-sm") }
        Api.SP.isPhoneBind = false
        // Starts each test unbound; the charge test binds a phone for itself.
        Api.SP.phone = ""
    }

    @After
    fun tearDown() {
        backend.stop()
        ApiNet.instance.headersCallback = null
        JVerificationInterface.stubLoginToken = null
        Api.SP.isPhoneBind = false
    }

    private fun <F : Fragment> show(fragment: F): F {
        host = Robolectric.buildActivity(AppCompatActivity::class.java)
            .apply { get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar) }.setup()
        // commitNow attaches the fragment synchronously, so its view exists when show returns.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /**
     * Returns -1 when the list has no adapter yet.
     */
    private fun Fragment.count(id: Int) = requireView().findViewById<RecyclerView>(id).adapter?.itemCount ?: -1
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /** Taps [id] in a fragment view, then lets the debounce window pass. */
    private fun Fragment.tap(id: Int) = requireView().findViewById<View>(id).tapOnce()
    private fun View.tapOnce() {
        performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /**
     * Advances the main looper by 100 ms, so pending frames and posted layout work run.
     */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** The item view at [pos] of a list laid out in full. */
    private fun RecyclerView.item(pos: Int): View {
        // Measuring with unbounded height lays out every item, so findViewHolderForAdapterPosition
        // finds positions a screen-sized list would leave unbound.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout(0, 0, 1080, measuredHeight)
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** The Flutter route (decoded) or class of the next page opened. */
    private fun nextPage(): String = nextStarted(host.get()).let { intent: Intent ->
        intent.getStringExtra("route")?.let { URLDecoder.decode(it, "UTF-8") } ?: intent.component!!.className
    }

    @Test
    fun homeShowsTheTopicsAndTheFirstTopicsGoods() {
        val home = show(SaveMoneyFragment())
        // Waits for three goods rows; the three tabs have loaded by the time the goods show.
        idleUntil { home.count(R.id.rcv_list) == 3 }
        assertEquals(3, home.count(R.id.rcv_tab))
        // No zero-buy order yet, so the zero-buy layout (type 6) is used.
        assertEquals(listOf(6, 6, 6), home.mBottomList.map { it.itemType })
    }

    @Test
    fun homeRowsShowTheMoneyBackCardAndARefreshDropsTheGoodsFromTheList() {
        val home = show(SaveMoneyFragment())
        idleUntil { home.count(R.id.rcv_list) == 3 }
        val list = home.requireView().findViewById<RecyclerView>(R.id.rcv_list)
        // A row that hid the card for a zero commission shows it again for a zero-price item (g103).
        val row = home.mAdapter.createViewHolder(list, 6)
        // Only row 0's data is replaced. The same holder is then rebound to row 2, which shows
        // that binding sets the card's visibility each time.
        home.mBottomList[0] = SMMultiItemEntity(6, (home.mBottomList[0].data as SMGoodsListEntity).copy(commissionAmount = 0.0))
        home.mAdapter.bindViewHolder(row, 0)
        assertEquals(View.GONE, row.getView<View>(R.id.cd_zero_back).visibility)
        home.mAdapter.bindViewHolder(row, 2)
        assertEquals(View.VISIBLE, row.getView<View>(R.id.cd_zero_back).visibility)

        // 日用 fills more than a screen; the user scrolls while a refresh waits for the server.
        home.requireView().findViewById<RecyclerView>(R.id.rcv_tab).item(2).performClick()
        idleUntil { home.mBottomList.size == 10 }
        val refresh = home.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // The refresh and the 2000 px scroll both happen while the test holds the backend's
        // monitor, so the list is scrolled while it is empty.
        synchronized(backend) {
            // autoRefresh returns whether it started, so frames are advanced until it does.
            idleUntil { frames(); refresh.autoRefresh() }
            idleUntil { frames(); home.mBottomList.isEmpty() }
            list.scrollBy(0, 2000)
        }
        // After the scroll the refresh must still restore all ten goods.
        idleUntil { frames(); home.mBottomList.size == 10 }
    }

    @Test
    fun chargeTabOrdersForTheBoundPhoneAndPaysOnlyOnceTheServerSaysPaid() {
        // A bound phone lets the charge tab place orders without a login step.
        Api.SP.isPhoneBind = true
        Api.SP.phone = "13800000000"
        val charge = show(SMMobileChargeFragment())
        // Two coupons and two pay channels arrive from the server before the checks run.
        idleUntil { charge.text(R.id.tv_coupon_count) == "优惠券*2" && charge.count(R.id.rcvPayChannel) == 2 }
        assertEquals(2, charge.count(R.id.rcv_item))
        // 48.5 only reaches the 30-yuan coupon (2 off); 97 reaches the 90-yuan one (5 off).
        assertEquals("-2元 >", charge.text(R.id.tv_coupon_1_value))
        // 46.5 is 48.5 minus the 2-yuan coupon, shown ahead of the original price.
        assertEquals("￥46.5 ￥48.5", charge.text(R.id.tv_price_buy))
        charge.requireView().findViewById<RecyclerView>(R.id.rcv_item).item(1).tapOnce()
        assertEquals("-5元 >", charge.text(R.id.tv_coupon_1_value))
        charge.tap(R.id.tv_coupon_1_value)
        // The coupon page opens with type 1 and the selected item's price, 97.0.
        assertEquals("/couponSelect?type=1&price=97.0", nextPage())
        // The coupon page answers through COUPON_SELECT (id, server recharge type), which the host hands on.
        charge.outsideSelectCoupon("1", "2")
        // Choosing coupon 1 from outside switches the discount back to 2 yuan.
        assertEquals("-2元 >", charge.text(R.id.tv_coupon_1_value))
        charge.tap(R.id.tv_coupon_count)
        assertEquals("/mobileCharge", nextPage())
        // The server's banner has no link: it opens the coupon purchase page.
        charge.tap(R.id.iv_banner)
        assertEquals("/page/normalWeb?title=券包购买", nextPage().substringBefore("&url="))

        val orders = backend.users["dev-sm"]!!.orders
        // One payment round: tap pay, see the web pay page open and the paying flag set,
        // optionally mark the newest order paid, then pause and resume the host so the fragment
        // checks the order.
        fun pay(markPaid: Boolean) {
            charge.tap(R.id.tv_pay_button)
            assertEquals(WebViewActivity::class.java.name, nextPage())
            assertTrue(PayUtils.isPaying())
            if (markPaid) assertTrue(backend.markPaid(orders.last()["orderId"] as String))
            host.pause().resume()
            // The paying flag clears whichever way the check ends.
            idleUntil { !PayUtils.isPaying() }
        }
        // The billing stand-in answers unpaid: the fail path runs, no record page opens.
        pay(markPaid = false)
        // The order's price has the chosen coupon (2 off) taken off.
        assertEquals(listOf("13800000000" to 95.0), orders.map { it["account"] to it["price"] })
        // A second passes after the unpaid result, so any late navigation would show up in the
        // next check. The order itself was priced at 97 minus the 2-yuan coupon, which is 95.0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(shadowOf(host.get()).peekNextStartedActivity())
        pay(markPaid = true)
        // Once paid, the order record page opens at index 1.
        assertEquals("/myOrderParent?id=&money=&index=1", nextPage())
        // The paid order used the chosen coupon, so one coupon is left.
        idleUntil { charge.text(R.id.tv_coupon_count) == "优惠券*1" }
    }

    @Test
    @Config(shadows = [CityGeocoder::class])
    fun equityOpensSearchLinksAndGridGoodsAndShowsTheCity() {
        // Location permissions and a network fix at 30.27, 120.15 supply the city. CityGeocoder is
        // installed as a shadow class for this test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 30.27; longitude = 120.15 })

        val equity = show(EquityFragment())
        // Waits for both server lists; the three search keys arrive with them.
        idleUntil { equity.count(R.id.rvGoodsTitleContent) == 2 && equity.count(R.id.rvIcon) == 1 }
        assertEquals(3, equity.count(R.id.rvSearch))
        // The fix above resolves to 杭州市 in the locate label.
        assertEquals("杭州市", equity.text(R.id.tvLocate))

        fun list(id: Int) = equity.requireView().findViewById<RecyclerView>(id)
        list(R.id.rvSearch).item(0).findViewById<View>(R.id.tvHotKey).tapOnce()
        // The first hot key opens search with the keyword URL-encoded.
        assertEquals("/sdhSearchPage?searchText=${java.net.URLEncoder.encode("视频会员", "UTF-8")}", nextPage())
        // skipType 1 without a referer: the inner Flutter web page.
        list(R.id.rvIcon).item(0).findViewById<View>(R.id.llIcon).tapOnce()
        val web = nextPage()
        assertEquals("/page/normalWeb?title=外卖红包", web.substringBefore("&url="))
        assertEquals("https://h5.app.example/h5/#/pages/food/index", URLDecoder.decode(web.substringAfter("&url="), "UTF-8"))

        // Taps a goods cell inside the nested list of the first title section.
        fun good(pos: Int) = list(R.id.rvGoodsTitleContent).item(0).findViewById<RecyclerView>(R.id.rvGoodsContentItems)
            .item(pos).findViewById<View>(R.id.rlGood).tapOnce()
        good(1)
        // Position 1 opens the coupon gather page with its classify id and product id.
        assertEquals("/couponGatherDetailPage?exchangeClassifyId=1&productId=12", nextPage())
        // Direct charge needs a bound phone: phone login comes first (SMS here, as one-tap is unavailable).
        good(0)
        assertEquals(SaveMoneyMobileLoginActivity::class.java.name, nextPage())
        // Posts the event the login page sends, then marks the phone bound, so the next tap skips
        // the login.
        EventBus.getDefault().post(EventEntity("SM_MOBILE_LOGIN", -1))
        Api.SP.isPhoneBind = true
        good(0)
        // With a bound phone, position 0 opens direct charge with the goods' config id, its name
        // and an empty image.
        assertEquals("/directChargeDetailPage?goodsClassifyConfigId=11&goodsClassifyName=视频月卡&goodsClassifyImage=", nextPage())
    }

    @Test
    fun equityReloadFillsTheListsOnTheMainThreadAndLaysOutWithoutCategories() {
        val equity = show(EquityFragment())
        idleUntil { equity.count(R.id.rvGoodsTitleContent) == 2 }
        // Keeps the adapter's own data list, to watch it being emptied and refilled in place.
        val titles = (equity.requireView().findViewById<RecyclerView>(R.id.rvGoodsTitle).adapter as GoodsTitleAdapter).data
        // The answers come in while the main thread is held: the lists the adapters read stay as told.
        synchronized(backend) {
            // Inside the block, refreshData must empty the titles before any answer is applied.
            equity.refreshData()
            idleUntil { titles.isEmpty() }
        }
        // Sleeps until the main looper has queued work, meaning the answers have been posted to
        // it.
        while (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(5)
        // The lists stay empty until that queued work runs on the main thread.
        assertTrue(titles.isEmpty())
        idleUntil { equity.count(R.id.rvGoodsTitleContent) == 2 }
        assertEquals(2, titles.size)
        frames()

        // With the server gone the reload has no categories: the emptied lists lay out.
        val behavior = equity.equityBottomContentLayout().behavior!!
        backend.stop()
        equity.refreshData()
        // One task at a time: the failed calls come back at once, so a full idle could run past the flag.
        while (!behavior.isReLayouting) shadowOf(Looper.getMainLooper()).runOneTask()
        // Then advances frames until the relayout finishes.
        idleUntil { frames(); !behavior.isReLayouting }
        frames()
        // The relayout ends with no title sections and no crash on the emptied lists.
        assertEquals(0, equity.count(R.id.rvGoodsTitleContent))
    }

    @Test
    fun listSpacingGoesByAdapterPositionAfterAScroll() {
        val context = show(Fragment()).requireContext()
        // Builds a 300 by 300 list of 100 items, scrolls down 1000 px and back up 300 px. The
        // visible rows are then recycled ones with positions above 0.
        fun scrolled(grid: Boolean) = RecyclerView(context).apply {
            layoutManager = if (grid) GridLayoutManager(context, 3) else LinearLayoutManager(context)
            adapter = HotSearchAdapter(MutableList(100) { "$it" })
            if (grid) setGridItemDecoration(20f, 10f) else setItemDecoration(top = 6f, bottom = 6f)
            measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
            layout(0, 0, 300, 300)
            scrollBy(0, 1000)
            // Rows come back at the top as the user scrolls up again.
            scrollBy(0, -300)
        }
        val list = scrolled(grid = false)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // The first visible row is not position 0, so spacing that depended on the child index
        // would differ.
        assertTrue(list.getChildAdapterPosition(rows[0]) > 0)
        // Every row gets the 6dp top spacing, not only the first.
        assertEquals(rows.map { SizeUtils.dp2px(6f) }, rows.map { list.layoutManager!!.getTopDecorationHeight(it) })
        // Grid: the column and the row spacing come from the position, e.g. position 4 is the middle column.
        val grid = scrolled(grid = true)
        val cells = (0 until grid.childCount).map { grid.getChildAt(it) }
        // The left inset is column times 20/3 dp: column 0 gets 0, column 1 about 6.67 and column
        // 2 about 13.33. Every cell gets a 10dp top.
        assertEquals(cells.map { SizeUtils.dp2px(grid.getChildAdapterPosition(it) % 3 * 20f / 3) to SizeUtils.dp2px(10f) },
            cells.map { grid.layoutManager!!.getLeftDecorationWidth(it) to grid.layoutManager!!.getTopDecorationHeight(it) })
    }

    @Test
    fun codeBoxesShareTheOfferedWidthFromTheFirstMeasure() {
        val input = VerificationCodeInput(show(Fragment()).requireContext())
        // Measures once at 600 px with unbounded height. The test checks that this first measure
        // already divides the width among the boxes.
        input.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        input.layout(0, 0, 600, input.measuredHeight)
        val (first, last) = input.getChildAt(0) to input.getChildAt(3)
        // The first box starts after the left edge and below the top, and the fourth ends before
        // 600.
        assertTrue(first.left > 0 && first.top > 0 && last.right < 600)
        // The view's measured height reaches past the boxes' bottom.
        assertTrue(input.measuredHeight > first.bottom)
    }

    @Test
    fun mineShowsBalancesLogsInAndOpensEachOption() {
        // Seeds dev-sm's balances: change 3.5, red packet 1.2 and diamonds 800.
        backend.users["dev-sm"] = Backend.User(1, "dev-sm", "").apply { change = 3.5; red = 1.2; diamond = 800.0 }
        Api.SP.login = false
        Api.SP.isBind = false
        val mine = show(SMMineFragment())
        // initData is called directly to load the balances.
        mine.initData()
        idleUntil { mine.text(R.id.tv_money) == smPrice(3.5) }
        assertEquals(listOf(smPrice(1.2), smPrice(800.0)), listOf(mine.text(R.id.tv_red), mine.text(R.id.tv_zuanshi)))

        // WeChat login through the login dialog.
        mine.tap(R.id.rlLogin)
        // Confirming the dialog logs in and binds the user on the server.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        idleUntil { Api.SP.login && mine.text(R.id.tvAccount) == Api.SP.nickname }
        assertTrue(backend.users["dev-sm"]!!.isBind)

        // Orders need the phone: one-tap login (set up as the host does) binds it on the server, then the order page opens.
        assertTrue(runOnMain { FactoryPush.verifyInit(host.get()) }.isSuccess)
        JVerificationInterface.stubLoginToken = "tok-mine"
        // The backend maps the stubbed token to this phone number.
        backend.operatorTokens["tok-mine"] = "13900000000"
        val options = mine.requireView().findViewById<RecyclerView>(R.id.rcv_list)
        // Tapping orders runs one-tap login, which binds 13900000000, then opens orders at index
        // 0.
        options.item(0).tapOnce()
        assertEquals("/myOrderParent?id=&money=&index=0", nextPage())
        assertEquals("13900000000", Api.SP.phone)
        assertTrue(backend.users["dev-sm"]!!.isBindPhone)
        // Options 1 to 4 each open their own page, in this order.
        assertEquals(listOf("/mobileCharge", "/withdrawPage", "/customCall", "/smSettings"),
            (1..4).map { options.item(it).tapOnce(); nextPage() })
    }
}
