/*
 * Robolectric tests of ApiNet and Api against a local Backend. They cover GET and POST responses
 * parsed into BaseEntity results, the three failure results with code -1, and settings that Api.SP
 * persists under fixed SPUtils keys. setUp points Api.App.host at the backend and installs a
 * header callback, and tearDown undoes both, so each test starts from the same host and headers.
 */
package com.brararel.kwnet

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import backend.Backend
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.draroria.earnmore.entity.ConfigRewardResultEntity
import com.draroria.earnmore.entity.HomeInfoEntity
import com.draroria.earnmore.entity.Sign7ListEntity
import com.draroria.earnmore.entity.SwitchEntity
import com.brararel.savemoney.entity.SMGoodsListEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiNetTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh Backend with
     * default data.
     */
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
        Api.App.host = backend.baseUrl
        // The callback supplies the headers for every request. failuresGiveMinusOneEntities clears
        // it to make the server fail.
        ApiNet.instance.headersCallback = { mapOf("deviceId" to "dev-1", "channelCode" to "vivo") }
    }

    @After
    fun tearDown() {
        backend.stop()
        ApiNet.instance.headersCallback = null
    }

    @Test
    fun getAndPostRoundTripIntoEntities() {
        // The host lookup answers with the stand-in's own address; a full URL passes toUrl as is.
        assertEquals(backend.baseUrl, ApiNet.getLaunch<String>(backend.baseUrl + "/zhuanduoduo/prod/domain-app").data)
        backend.switches["rebateSwitch"] = true
        // The switch is set just above and read by this request, so the server reads switches when
        // the request arrives.
        assertEquals(true, Api.getRequestWith<SwitchEntity>("/config/getAppSwitch").data?.rebateSwitch)
        // On the first sign-list page, the first day starts unreceived, with toReceiveState 0.
        assertEquals(0, ApiNet.getLaunch<Sign7ListEntity>("/reward/sign/pageV1").data?.signList?.first()?.toReceiveState)
        // POST with parameters: day 1 with a video doubles the red packet.
        val sign = ApiNet.postList<ConfigRewardResultEntity>("/reward/video/configToReward", mapOf("adId" to "a1", "numerical" to 1))
        // The entry with rewardType 1 holds the doubled amount, 0.6. The index balance read next
        // shows the same 0.6 credited.
        assertEquals(0.6, sign.data?.first { it.rewardType == 1 }?.amount)
        assertEquals(0.6, ApiNet.post<HomeInfoEntity>("/user/user/getIndexUser").data?.redPacketBalance)
        // Signing again on the same day yields no reward; the refusal arrives as the message
        // 今日已签到.
        assertEquals("今日已签到", ApiNet.post<List<ConfigRewardResultEntity>>("/reward/video/configToReward", mapOf("numerical" to 2)).msg)
        // The header map went out: the device check keys the user by deviceId and echoes channelCode.
        assertEquals("vivo", ApiNet.post<Map<String, Any?>>("/user/user/isNewDevice").data?.get("channelCode"))
        // The callers' inline form: createRequest "get" with parameters + mClient.
        val call = ApiNet.instance.mClient.newCall(ApiNet.instance.createRequest(
            "/cps/goods/getGoodsListByTopicId", mapOf("topicId" to "1", "pageNum" to 2, "pageSize" to 2), "get"))
        // The body is parsed by hand into a BaseEntity of a list type. Page 2 with a page size of
        // 2 starts at the third goods item, and only g103 comes back.
        val goods: BaseEntity<List<SMGoodsListEntity>> = GsonUtils.fromJson(call.execute().body()!!.string(),
            GsonUtils.getType(BaseEntity::class.java, GsonUtils.getListType(SMGoodsListEntity::class.java)))
        assertEquals(listOf("g103"), goods.data?.map { it.itemId })
    }

    @Test
    fun failuresGiveMinusOneEntities() {
        ApiNet.instance.headersCallback = null
        // No deviceId: the stand-in fails with 500, and the message is the status text.
        assertEquals(BaseEntity<HomeInfoEntity>(-1, null, "Internal Server Error", false), ApiNet.post<HomeInfoEntity>("/user/user/getIndexUser"))
        // With the server stopped the connection fails, and the result carries the message 网络请求错误.
        backend.stop()
        assertEquals(BaseEntity<Boolean>(-1, null, "网络请求错误", false), Api.postRequestWith<Boolean>("/cps/handleCard/handleCard"))
        val cm = Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the result carries its own message, 当前网络不可用, distinct from a
        // failed connection.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals(BaseEntity<Boolean>(-1, null, "当前网络不可用", false), ApiNet.post<Boolean>("/cps/handleCard/handleCard"))
    }

    @Test
    fun settingsPersistUnderTheirKeys() {
        // Each setter writes straight through to the default SPUtils store, under the key checked
        // below.
        Api.SP.isPhoneBind = true
        Api.SP.isHandleCard = true
        Api.SP.token = "t1"
        Api.SP.customHost = "http://127.0.0.1:1"
        val sp = SPUtils.getInstance()
        assertEquals(true, sp.getBoolean("PHONE_IS_BIND", false))
        assertEquals(true, sp.getBoolean("isHandleCard", false))
        assertEquals("t1", sp.getString("TOKEN", ""))
        assertEquals("http://127.0.0.1:1", sp.getString("CUSTOM_HOST", ""))
    }
}
