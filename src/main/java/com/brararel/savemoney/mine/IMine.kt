/*
 * Contract for the "mine" page, which other code uses to refresh it and to read its red-packet and
 * diamond withdrawal tiers. A blocking top-level fetch returns the raw withdraw-info response.
 */
package com.brararel.savemoney.mine

import android.content.Context
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import com.brararel.savemoney.entity.SMWithdrawInfoEntity

/**
 * 省钱"我的"页对外提供的刷新与提现档位
 */
interface IMine {
    /**
     * Gives callers a Context without needing the concrete page type.
     */
    fun getMyContext(): Context
    fun refreshUserInfo()
    fun initData()
    fun getRedList(): List<SMWithdrawInfoEntity.Item>
    fun getDiamondList(): List<SMWithdrawInfoEntity.Item>
    fun refreshItemInfo()
}

//获取提现信息（余额、红包、钻石及各自的提现档位），阻塞请求
fun fetchWithdrawInfo(): BaseEntity<SMWithdrawInfoEntity> = ApiNet.post(Api.App.withdrawInfo)
