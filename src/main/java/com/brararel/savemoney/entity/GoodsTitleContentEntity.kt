package com.brararel.savemoney.entity

/**
 * 网格布局 商品list外层wrapper
 */
data class GoodsTitleContentEntity(
    //标题
    val goodsTitleEntity: SDHGoodsTitleEntity?,
    //item
    val itemList: List<GridGoodItemEntity>?
)
