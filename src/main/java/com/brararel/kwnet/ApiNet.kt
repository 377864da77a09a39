/*
 * One lazily built instance holds an OkHttp client configured when it is created. The companion's
 * reified helpers build the Gson type of BaseEntity<T>. request builds the call, blocks on it, and
 * parses the body into that envelope.
 */
package com.brararel.kwnet

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * 网络请求：路径拼在 Api.App.host 之后，headersCallback 的 map 随每个请求作为请求头发出。
 * post 的参数以 JSON 发出，get 的参数拼在查询串里。
 */
class ApiNet private constructor() {

    //每次请求时调用，取当时的请求头
    var headersCallback: (() -> Map<String, String>)? = null

    /**
     * Api.SP.proxy is read once, when the instance is first used. A value like host:8888 sets an
     * HTTP proxy, and a non-numeric port falls back to 80. A value that doesn't split into exactly
     * two parts means no proxy.
     */
    val mClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        //测试页设置的网络代理（host:port）
        .apply {
            Api.SP.proxy.split(":").takeIf { it.size == 2 }?.let {
                proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(it[0], it[1].toIntOrNull() ?: 80)))
            }
        }
        .build()

    fun createRequest(path: String, params: Map<String, Any?>?, method: String): Request {
        val headers = Headers.Builder()
        // addUnsafeNonAscii lets header values carry non-ASCII text that add would reject.
        headersCallback?.invoke()?.forEach { (k, v) -> headers.addUnsafeNonAscii(k, v) }
        val builder = Request.Builder().headers(headers.build())
        // The method is compared ignoring case. Anything other than get sends a JSON body, which
        // is {} when params is null.
        if (method.equals("get", true)) {
            val url = HttpUrl.get(path.toUrl()).newBuilder()
            // Null values are left out of the query string; all others are sent as toString.
            params?.forEach { (k, v) -> if (v != null) url.addQueryParameter(k, v.toString()) }
            builder.url(url.build()).get()
        } else {
            val body = RequestBody.create(
                MediaType.get("application/json; charset=utf-8"),
                GsonUtils.toJson(params ?: emptyMap<String, Any?>())
            )
            // The method is upper-cased, e.g. post becomes POST.
            builder.url(path.toUrl()).method(method.uppercase(), body)
        }
        return builder.build()
    }

    /**
     * Blocking. Offline, non-200 and any exception give code -1 with the messages the inline
     * callers use.
     */
    fun <T> request(path: String, params: Map<String, Any?>?, method: String, type: Type): BaseEntity<T> {
        if (!NetworkUtils.isConnected()) return BaseEntity(-1, null, "当前网络不可用", false)
        return try {
            val call = mClient.newCall(createRequest(path, params, method))
            val response = call.execute()
            if (response.code() != 200) {
                LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                BaseEntity(-1, null, response.message() ?: "网络请求错误", false)
            } else {
                val json = response.body()?.string() ?: ""
                LogUtils.e(call.request().url(), call.request().headers(), json)
                // GsonUtils.getType combines BaseEntity with the passed type. A null parse result
                // also becomes code -1.
                GsonUtils.fromJson<BaseEntity<T>>(json, GsonUtils.getType(BaseEntity::class.java, type))
                    ?: BaseEntity(-1, null, "网络请求错误", false)
            }
        } catch (e: Exception) {
            BaseEntity(-1, null, "网络请求错误", false)
        }
    }

    companion object {
        val instance: ApiNet by lazy { ApiNet() }

        inline fun <reified T> post(path: String, params: Map<String, Any?>? = null): BaseEntity<T> =
            instance.request(path, params, "post", object : TypeToken<T>() {}.type)

        inline fun <reified T> postList(path: String, params: Map<String, Any?>? = null): BaseEntity<List<T>> =
            instance.request(path, params, "post", object : TypeToken<List<T>>() {}.type)

        inline fun <reified T> getLaunch(path: String): BaseEntity<T> =
            instance.request(path, null, "get", object : TypeToken<T>() {}.type)
    }
}

/**
 * A full URL (or "//host/…") stays as it is; a path is put after Api.App.host.
 */
fun String.toUrl(): String = when {
    startsWith("http://") || startsWith("https://") -> this
    startsWith("//") -> "https:$this"
    else -> Api.App.host.trimEnd('/') + "/" + trimStart('/')
}
