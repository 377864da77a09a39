/*
 * Holds one list request. The reified get factory captures T's class, so Gson can build the
 * List<T> type at run time; calling the constructor directly needs that class passed in.
 */
package com.draroria.savemoney

import com.blankj.utilcode.util.GsonUtils
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * 配置列表请求：get 记下地址、所在协程与参数，load 时在调用线程阻塞请求，data 按 List<T> 解析。
 * 所在协程已取消（页面已关闭）时不再发请求。
 */
class CaiTaoWebApi<T>(
    private val url: String,
    private val scope: CoroutineScope,
    private val params: Map<String, Any?>?,
    private val type: Type
) {
    companion object {
        inline fun <reified T : Any> get(url: String, scope: CoroutineScope, params: Map<String, Any?>?) =
            CaiTaoWebApi<T>(url, scope, params, T::class.java)
    }

    //盲盒 tab 的配置
    fun loadMagicTabInfo(): BaseEntity<List<T>> =
        if (!scope.isActive) BaseEntity(-1, null, "请求已取消", false)
        else ApiNet.instance.request(url, params, "post", GsonUtils.getListType(type))
}
