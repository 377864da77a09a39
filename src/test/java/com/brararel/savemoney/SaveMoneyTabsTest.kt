package com.brararel.savemoney

import android.app.Application
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.savemoney.equity.EquityFragment
import com.brararel.savemoney.equity.EquityViewModel
import com.brararel.savemoney.mobileCharge.SMMobileChargeFragment
import com.draroria.earnmore.idleUntil
import com.blankj.utilcode.util.Utils
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SaveMoneyTabsTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        Utils.init(RuntimeEnvironment.getApplication())
        backend.start()
        Api.App.host = backend.baseUrl
        ApiNet.instance.headersCallback = { mapOf("deviceId" to "dev-sm") }
    }

    @After
    fun tearDown() {
        backend.stop()
        ApiNet.instance.headersCallback = null
    }

    private fun <F : Fragment> show(fragment: F): F {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .apply { get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar) }.setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun Fragment.count(id: Int) = requireView().findViewById<RecyclerView>(id).adapter?.itemCount ?: -1
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun homeShowsTheTopicsAndTheFirstTopicsGoods() {
        val home = show(SaveMoneyFragment())
        idleUntil { home.count(R.id.rcv_list) == 3 }
        assertEquals(3, home.count(R.id.rcv_tab))
        // No zero-buy order yet, so the zero-buy layout (type 6) is used.
        assertEquals(listOf(6, 6, 6), home.mBottomList.map { it.itemType })
    }

    @Test
    fun chargeTabPicksTheBestCouponForTheSelectedBill() {
        val charge = show(SMMobileChargeFragment())
        idleUntil { charge.text(R.id.tv_coupon_count) == "优惠券*2" && charge.count(R.id.rcvPayChannel) == 2 }
        assertEquals(2, charge.count(R.id.rcv_item))
        // 48.5 only reaches the 30-yuan coupon: 2 off.
        assertEquals("-2元 >", charge.text(R.id.tv_coupon_1_value))
        assertEquals("￥46.5 ￥48.5", charge.text(R.id.tv_price_buy))
    }

    @Test
    fun equityLoadsClassifiesWithTheirGoodsAndHotWords() {
        val model = EquityViewModel()
        assertEquals(listOf("视频月卡", "音乐月卡"), model.getPrivilegeProductClassify(model.getPrivilegeClassify())
            .first().itemList?.map { it.goodsClassifyName })
        val equity = show(EquityFragment())
        idleUntil { equity.count(R.id.rvGoodsTitleContent) == 2 }
        assertEquals(3, equity.count(R.id.rvSearch))
    }
}
