/*
 * Holds the privilege page's state and wraps its blocking POST requests. The list fields are meant
 * to be cleared and refilled in place by the caller, so adapters holding the same references see
 * the changes. The fetch methods only return data and never write into these lists. A failed
 * response becomes null for the home entity and an empty list for classifications and hot words.
 * getPrivilegeProductClassify sends one request per title, one after another, over a copy of the
 * titles. Its result keeps title order, and a failed category gets null goods.
 */
package com.brararel.savemoney.equity

import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.savemoney.entity.GoodsTitleContentEntity
import com.brararel.savemoney.entity.GridGoodItemEntity
import com.brararel.savemoney.entity.SDHEquityHomeEntity
import com.brararel.savemoney.entity.SDHEquityItemEntity
import com.brararel.savemoney.entity.SDHGoodsTitleEntity

/**
 * 尊享特权页的数据。列表只在原地清空和填充，适配器直接持有它们；
 * 请求都是阻塞的，由 EquityPresenter 放在后台线程调用。
 */
class EquityViewModel {
    /**
     * Banner items from the home response, in the same order as the indicator list below.
     */
    val bannerList = mutableListOf<SDHEquityItemEntity>()
    //banner 指示点，每张 banner 一个
    val extendBannerList = mutableListOf<Any>()
    val advertisingList = mutableListOf<SDHEquityItemEntity>()
    val iconList = mutableListOf<SDHEquityItemEntity>()
    val goodsTitleList = mutableListOf<SDHGoodsTitleEntity>()
    /**
     * One entry per category title, in title order, each pairing the title with its goods or null.
     */
    val goodsTitleContentList = mutableListOf<GoodsTitleContentEntity>()
    val hotSearchList = mutableListOf<String>()
    var equityHomeEntity: SDHEquityHomeEntity? = null

    //首页 banner、icon、广告位；失败为 null
    fun getPrivilegeHome(): SDHEquityHomeEntity? = ApiNet.post<SDHEquityHomeEntity>(Api.App.getPrivilegeHome).data

    //分类标题
    fun getPrivilegeClassify(): List<SDHGoodsTitleEntity> =
        ApiNet.post<List<SDHGoodsTitleEntity>>(Api.App.getPrivilegeClassify).data ?: emptyList()

    //搜索热词
    fun getHotSearch(): List<String> = ApiNet.post<List<String>>(Api.App.hotSearch).data ?: emptyList()

    //按分类逐个取商品，顺序与标题一致；某个分类请求失败时它的商品为 null
    fun getPrivilegeProductClassify(titles: List<SDHGoodsTitleEntity>): List<GoodsTitleContentEntity> =
        titles.toList().map { title ->
            GoodsTitleContentEntity(
                title,
                ApiNet.post<List<GridGoodItemEntity>>(
                    Api.App.getPrivilegeProductClassify, mapOf("exchangeClassifyId" to title.exchangeClassifyId)
                ).data
            )
        }
}
