package com.draroria.earnmore.entity


/**
 * EventBus 事件：event 是事件名，value 随事件而定
 */
data class EventEntity(val event: String, val value: Any? = null)
