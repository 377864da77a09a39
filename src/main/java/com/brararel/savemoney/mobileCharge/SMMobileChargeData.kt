/*
 * Central access point for the phone-credit page. Factory methods hand out fresh empty lists. Each
 * request method wraps one blocking POST and returns the raw BaseEntity, so callers check the code
 * and data themselves. Only orderData suspends, and it delegates to OrderDataLoader with the
 * fragment, the chosen pay channel (which may be null) and the selected bill.
 */
package com.brararel.savemoney.mobileCharge

import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import com.brararel.savemoney.entity.SMChargeCouponEntity
import com.brararel.savemoney.entity.SMChargeItemEntity
import com.brararel.savemoney.entity.SMHomeIconEntity
import com.brararel.savemoney.entity.SMPayChannelEntity
import com.brararel.savemoney.entity.SMPayOrderEntity

/**
 * 送话费页的列表与请求。请求都是阻塞的，调用方放在 IO 线程。
 */
object SMMobileChargeData {
    /**
     * Every call builds a new list, so callers must keep the instance they receive; a second call
     * never returns the same list. The same holds for the factories below.
     */
    fun createMType1List() = mutableListOf<SMChargeItemEntity.Bill>()
    fun createMType2List() = mutableListOf<SMChargeItemEntity.Bill>()
    fun createMDataList() = mutableListOf<SMChargeItemEntity.Bill>()
    fun createMCouponList() = mutableListOf<SMChargeCouponEntity>()
    fun createChannelList() = mutableListOf<SMPayChannelEntity>()

    //顶部 banner 配置
    fun bannerInfo(): BaseEntity<List<SMHomeIconEntity>> =
        ApiNet.post(Api.App.getPageConfigList, mapOf("pageType" to "chargeBanner"))

    //充值类型及档位
    fun typeListData(): BaseEntity<List<SMChargeItemEntity>> = ApiNet.post(Api.App.getRechargePhoneBillConfig)

    //用户的话费券
    fun couponListData(): BaseEntity<List<SMChargeCouponEntity>> = ApiNet.post(Api.App.getPhoneCouponGrantByUser)

    //下单
    suspend fun orderData(
        fragment: SMMobileChargeFragment,
        payChannel: SMPayChannelEntity?,
        bill: SMChargeItemEntity.Bill
    ): BaseEntity<SMPayOrderEntity> = OrderDataLoader(fragment, payChannel, bill).load()

    //可用话费券数量
    fun couponNumberData(): BaseEntity<Int> = ApiNet.post(Api.App.getPhoneCouponGrantNumByUser)

    //支付渠道
    fun updatePayChannelResult(): BaseEntity<List<SMPayChannelEntity>> = ApiNet.post(Api.App.getChannelList)
}
