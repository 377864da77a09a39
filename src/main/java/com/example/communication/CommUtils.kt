/*
 * Forwards calls from the app to optional module services that ARouter resolves by interface, and
 * runs the save-money home page's requests and pop-ups. Each service is looked up on first use,
 * and every forwarded call falls back to false or a no-op when that lookup gave null. The request
 * methods call ApiNet.post and return its entity directly. The result methods suspend the caller
 * until the shown dialog reports the user's choice. A caller fetches with a request method, then
 * hands the returned entity to the matching result method, for example cashbackData then
 * cashbackResult.
 */
package com.example.communication

import android.content.Context
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ClipboardUtils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import com.brararel.savemoney.MobileChargeBackResult
import com.brararel.savemoney.SaveMoneyFragment
import com.brararel.savemoney.TabDataListRequest
import com.brararel.savemoney.dialog.SMCashbackDialog
import com.brararel.savemoney.dialog.SMConfigDialog
import com.brararel.savemoney.dialog.SMCopySearchDialog
import com.brararel.savemoney.dialog.SMTaoKeyDialog
import com.brararel.savemoney.entity.SMCashBackEntity
import com.brararel.savemoney.entity.SMGoodsDetailsEntity
import com.brararel.savemoney.entity.SMHomeIconEntity
import com.brararel.savemoney.entity.SMHomeTabEntity
import com.brararel.savemoney.utils.smPrice
import brariRen.ICommon
import brariRen.ICommonService
import brariRen.IEquity
import brariRen.IEquityService
import brariRen.ILogin
import brariRen.ILoginService
import brariRen.IMobileCharge
import brariRen.IMobileChargeService
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

//复购节点服务调用工具类
class CommUtils : IMobileCharge, IEquity, ILogin , ICommon {

    companion object {
        /**
         * The single shared instance is built on first access without synchronization.
         */
        val instance: CommUtils by lazy(LazyThreadSafetyMode.NONE) {
            CommUtils()
        }
    }

    /**
     * Resolved once by interface. A null result is cached too, so the fallbacks stay in effect for
     * this instance's lifetime even if a provider appears later.
     */
    private val mobileChargeService: IMobileChargeService? by lazy {
        ARouter.getInstance().navigation(IMobileChargeService::class.java)
    }

    private val equityService: IEquityService? by lazy {
        ARouter.getInstance().navigation(IEquityService::class.java)
    }

    private val commonService: ICommonService? by lazy {
        ARouter.getInstance().navigation(ICommonService::class.java)
    }

    private val loginService: ILoginService? by lazy {
        ARouter.getInstance().navigation(ILoginService::class.java)
    }

    /**
     * Both login calls report false when no login service was found, so callers treat a missing
     * module as a failed login.
     */
    override suspend fun phoneLogin(): Boolean = loginService?.phoneLogin() ?: false


    override suspend fun wxLogin(): Boolean = loginService?.wxLogin() ?: false

    /**
     * The Unit fallback turns each navigation call into a no-op when the common service is absent.
     */
    override fun gotoOrderPage() = commonService?.gotoOrderPage()?:Unit

    override fun gotoChargeCouponPage() = commonService?.gotoChargeCouponPage()?:Unit

    override fun gotoCustomerService() = commonService?.gotoCustomerService()?:Unit

    override fun gotoSettingPage() = commonService?.gotoSettingPage()?:Unit

    override fun gotoFlutterWithdraw() = commonService?.gotoFlutterWithdraw()?:Unit

    override fun gotoChargeRecord() = commonService?.gotoChargeRecord()?:Unit
    /**
     * Without the charge service the payment counts as not started, and false comes back.
     */
    override suspend fun payStart(orderId: String?, cert: String?, payReferer: String?): Boolean = mobileChargeService?.payStart(orderId,cert,payReferer)?:false
    override fun startCouponSelect(type: Int?, price: Double?) = mobileChargeService?.startCouponSelect(type,price)?:Unit

    override fun startCouponBuy() = mobileChargeService?.startCouponBuy()?:Unit

    override fun startChargeBannerUrl(url: String) = mobileChargeService?.startChargeBannerUrl(url)?:Unit

    override suspend fun payFailAction() = mobileChargeService?.payFailAction()?:Unit

    /**
     * Equity navigation likewise does nothing when no equity service was resolved.
     */
    override fun gotoSDHSearch(searchText: String?) = equityService?.gotoSDHSearch(searchText)?:Unit

    override fun gotoSDHDirectCharge(context: Context, goodsClassifyConfigId: Int, goodsClassifyName: String, goodsClassifyImage: String)= equityService?.gotoSDHDirectCharge(context, goodsClassifyConfigId, goodsClassifyName, goodsClassifyImage)?:Unit

    override fun gotoSDHCouponGatherDetailPage(context: Context, exchangeClassifyId: Int, productId: Int) = equityService?.gotoSDHCouponGatherDetailPage(context, exchangeClassifyId, productId)?:Unit

    override fun gotoEquityWeb(webMap: Map<String, String?>, isInner: Boolean) = equityService?.gotoEquityWeb(webMap, isInner)?: Unit



    /////////////// 省钱首页：数据请求（阻塞，调用方在 IO 线程）与弹窗（主线程，挂起到用户选择） ///////////////

    //首页返现弹窗的订单
    fun cashbackData(): BaseEntity<List<SMCashBackEntity>> = ApiNet.post(Api.App.cashbackPopup)

    //返现弹窗，只展示第一单；true = 去查看订单
    suspend fun cashbackResult(fragment: Fragment, entity: BaseEntity<List<SMCashBackEntity>>): Boolean {
        // A null or empty list returns false at once, and no dialog appears.
        val first = entity.data?.firstOrNull() ?: return false
        // The coroutine stays suspended until the dialog callback resumes it. The dialog gets a
        // fresh entity holding the first order's id and its cashback formatted by smPrice.
        // requireActivity throws if the fragment is detached.
        return suspendCoroutine { continuation ->
            SMCashbackDialog(fragment.requireActivity(), SMCashBackEntity(first.id, smPrice(first.orderCashBack))).apply {
                // The callback must fire at most once, since resuming the same continuation twice
                // throws IllegalStateException.
                setCallback { continuation.resume(it) }
            }.show()
        }
    }

    //话费充值失败的补偿金额
    fun mobileChargeValue(): BaseEntity<Double> = ApiNet.post(Api.App.phoneCompensationAmount)

    /**
     * Hands the fragment and amount to MobileChargeBackResult and returns whatever its suspending
     * run reports.
     */
    suspend fun mobileChargeResult(fragment: SaveMoneyFragment, value: Double): Boolean =
        MobileChargeBackResult(fragment, value).run()

    //领取话费补偿
    fun mobileChargeData(): BaseEntity<Boolean> = ApiNet.post(Api.App.sendPhoneCompensationAmount)

    //识别剪贴板内容：淘宝商品id或口令
    fun copyData(text: CharSequence): BaseEntity<SMGoodsDetailsEntity> =
        ApiNet.post(Api.App.getGoodsInfo, mapOf("itemId" to text.toString()))

    suspend fun copyResult(fragment: Fragment, entity: BaseEntity<SMGoodsDetailsEntity>): Boolean {
        // Null goods data returns false without showing the dialog.
        val goods = entity.data ?: return false
        return suspendCoroutine { continuation ->
            SMTaoKeyDialog(fragment.requireContext(), goods).apply {
                // The dialog's boolean choice becomes this function's result.
                callback = { continuation.resume(it) }
            }.show()
        }
    }

    //未识别出商品时询问是否按剪贴板文字搜索
    suspend fun copyNoResult(fragment: Fragment): Boolean = suspendCoroutine { continuation ->
        SMCopySearchDialog(fragment.requireContext(), ClipboardUtils.getText().toString()).apply {
            // The dialog shows the clipboard text read at this call, not the text that was sent to
            // copyData.
            callback = { continuation.resume(it) }
        }.show()
    }

    //首页弹窗配置
    fun configInfo(): BaseEntity<List<SMHomeIconEntity>> =
        ApiNet.post(Api.App.getPageConfigList, mapOf("pageType" to "homePopup"))

    /**
     * There is no empty check here. The caller passes an already chosen icon, so the dialog is
     * always shown.
     */
    suspend fun configResult(fragment: Fragment, icon: SMHomeIconEntity.Icon): Boolean = suspendCoroutine { continuation ->
        SMConfigDialog(fragment.requireContext(), icon).apply {
            callback = { continuation.resume(it) }
        }.show()
    }

    //是否展示零元购：已有零元购订单的用户不再展示
    fun initFlag(): BaseEntity<Boolean> =
        ApiNet.post<Boolean>(Api.App.getIsZeroBuyOrderByUser).let { it.copy(data = it.data?.not()) }

    //首页配置：seat 0 banner、1 图标、2 宫格、3 悬浮
    fun initHomeData(): BaseEntity<List<SMHomeIconEntity>> = ApiNet.post(Api.App.getHomePageConfigList)

    /**
     * Creates a TabDataListRequest and calls it through its invoke operator.
     */
    suspend fun tabDataList(): BaseEntity<List<SMHomeTabEntity>> = TabDataListRequest()()
}
