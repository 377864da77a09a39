package com.brararel.savemoney.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 首页多类型列表的一项
 */
data class SMMultiItemEntity<T>(override val itemType: Int, val data: T? = null) : MultiItemEntity
