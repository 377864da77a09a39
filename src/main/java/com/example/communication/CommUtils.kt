package com.example.communication

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import brariRen.ICommon
import brariRen.ICommonService
import brariRen.IEquity
import brariRen.IEquityService
import brariRen.ILogin
import brariRen.ILoginService
import brariRen.IMobileCharge
import brariRen.IMobileChargeService
import kotlin.LazyThreadSafetyMode

//复购节点服务调用工具类
class CommUtils : IMobileCharge, IEquity, ILogin , ICommon {

    companion object {
        /**
         * LazyThreadSafetyMode.NONE skips locking, so the first read must happen on one thread;
         * concurrent first reads may each build a separate instance.
         */
        val instance: CommUtils by lazy(LazyThreadSafetyMode.NONE) {
            CommUtils()
        }
    }

    /**
     * Resolved by type once, on first use. A null result is cached too, so a provider registered
     * later is never picked up.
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
     * Without a login provider both logins report false rather than throwing.
     */
    override suspend fun phoneLogin(): Boolean = loginService?.phoneLogin() ?: false


    override suspend fun wxLogin(): Boolean = loginService?.wxLogin() ?: false

    /**
     * With no common provider these navigation calls do nothing.
     */
    override fun gotoOrderPage() = commonService?.gotoOrderPage()?:Unit

    override fun gotoChargeCouponPage() = commonService?.gotoChargeCouponPage()?:Unit

    override fun gotoCustomerService() = commonService?.gotoCustomerService()?:Unit

    override fun gotoSettingPage() = commonService?.gotoSettingPage()?:Unit

    override fun gotoFlutterWithdraw() = commonService?.gotoFlutterWithdraw()?:Unit

    override fun gotoChargeRecord() = commonService?.gotoChargeRecord()?:Unit
    /**
     * Returns false when no charge provider is present, so callers cannot tell a missing provider
     * from a failed payment.
     */
    override suspend fun payStart(orderId: String?, cert: String?, payReferer: String?): Boolean = mobileChargeService?.payStart(orderId,cert,payReferer)?:false
    override fun startCouponSelect(type: Int?, price: Double?) = mobileChargeService?.startCouponSelect(type,price)?:Unit

    override fun startCouponBuy() = mobileChargeService?.startCouponBuy()?:Unit

    override fun startChargeBannerUrl(url: String) = mobileChargeService?.startChargeBannerUrl(url)?:Unit

    override suspend fun payFailAction() = mobileChargeService?.payFailAction()?:Unit

    override fun gotoSDHSearch(searchText: String?) = equityService?.gotoSDHSearch(searchText)?:Unit

    override fun gotoSDHDirectCharge(context: Context, goodsClassifyConfigId: Int, goodsClassifyName: String, goodsClassifyImage: String)= equityService?.gotoSDHDirectCharge(context, goodsClassifyConfigId, goodsClassifyName, goodsClassifyImage)?:Unit

    override fun gotoSDHCouponGatherDetailPage(context: Context, exchangeClassifyId: Int, productId: Int) = equityService?.gotoSDHCouponGatherDetailPage(context, exchangeClassifyId, productId)?:Unit

    override fun gotoEquityWeb(webMap: MutableMap<String, String>, isInner: Boolean) = equityService?.gotoEquityWeb(webMap, isInner)?: Unit


}
