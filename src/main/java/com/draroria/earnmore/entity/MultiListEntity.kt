package com.draroria.earnmore.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 多类型列表的一项
 */
data class MultiListEntity<T>(override val itemType: Int, val item: T) : MultiItemEntity
