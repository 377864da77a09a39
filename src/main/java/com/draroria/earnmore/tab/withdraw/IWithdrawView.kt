/*
 * Contract the withdrawal page implements for WithdrawPresenter. The presenter reads the tier
 * lists and the tab item to pick a tier, then calls back to refresh data, selection, chance and
 * user info. When the presenter indexes tiers, red tiers come before diamond tiers.
 */
package com.draroria.earnmore.tab.withdraw

import android.content.Context
import com.draroria.earnmore.entity.TabItemEntity
import com.draroria.earnmore.entity.WithdrawChanceEntity
import com.draroria.earnmore.entity.WithdrawInfoEntity

/**
 * 提现页：WithdrawPresenter 通过它读取档位、刷新页面
 */
interface IWithdrawView {
    /**
     * The presenter passes false after a sign or a withdrawal.
     */
    fun initData(check: Boolean)
    fun getRedList(): List<WithdrawInfoEntity.Item>
    fun getDiamondList(): List<WithdrawInfoEntity.Item>
    fun refreshItemInfo(item: WithdrawInfoEntity.Item)
    fun getTabItem(): TabItemEntity?
    fun withdrawChance(withdrawChance: WithdrawChanceEntity?)
    fun getMyContext(): Context
    fun refreshUserInfo()
}
