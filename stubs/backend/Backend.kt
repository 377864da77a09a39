// Stands in for the app's own server (Api.App.host and the host lookup at Api.App.ossHost), which
// can't be had here. Every answer is a BaseEntity JSON (code, data, msg) computed from the state
// below and the request; the static goods/configs come from data.json beside this file.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class Backend(dataFile: File = File(System.getProperty("backend.data", "stubs/backend/data.json"))) {

    /** One user per device (header "deviceId"). Money is in yuan. */
    class User(val userId: Long, val deviceId: String, var channelCode: String) {
        val token = "tk-" + UUID.randomUUID()
        val regTime = LocalDate.now().toString()
        var isNew = true
        var red = 0.0
        var diamond = 0.0
        var change = 0.0
        var isBind = false
        var phone = ""
        var isBindPhone = false
        var isBindTb = false
        var handleCard = false
        val signedDays = sortedSetOf<Int>()
        var lastSignDate: LocalDate? = null
        val signCash = mutableMapOf<Int, Double>()
        var lotteryBar = 0
        var lotteryNum = 0
        var weekRewardSum = 0.0
        var adShows = 0
        val withdrawals = mutableListOf<Pair<Int, Double>>()
        val cashbackOrders = mutableSetOf<String>()
        val orders = mutableListOf<Map<String, Any?>>()
    }

    class Req(val path: String, val headers: Map<String, String>, val params: Map<String, Any?>, val user: User?) {
        fun str(k: String) = params[k]?.toString()
        fun num(k: String) = str(k)?.toDoubleOrNull()
    }

    private class Answer(val code: Int, val data: Any?, val msg: String)

    private val gson = Gson()
    private val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    val switches: MutableMap<String, Boolean> =
        gson.fromJson(data["switches"], object : TypeToken<LinkedHashMap<String, Boolean>>() {}.type)
    val users = ConcurrentHashMap<String, User>()
    private val ids = AtomicLong(10000)
    private var server: HttpServer? = null

    val port: Int get() = server!!.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** port 0 takes a free port; the server listens on loopback only. */
    fun start(port: Int = 0): Backend {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun list(key: String): List<Map<String, Any?>> =
        gson.fromJson(data[key], object : TypeToken<List<Map<String, Any?>>>() {}.type)

    private fun obj(key: String): Map<String, Any?> =
        gson.fromJson(data[key], object : TypeToken<Map<String, Any?>>() {}.type)

    private fun ok(data: Any?, msg: String = "success") = Answer(0, data, msg)
    private fun fail(msg: String, data: Any? = null) = Answer(1, data, msg)
    private fun round(v: Double) = Math.round(v * 100) / 100.0

    private fun handle(ex: HttpExchange) {
        val (status, body) = try {
            val path = ex.requestURI.path.let { if (it.startsWith("/")) it else "/$it" }
            val route = routes[path]
            if (route == null) 404 to "" else {
                val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
                val params = mutableMapOf<String, Any?>()
                ex.requestURI.rawQuery?.split("&")?.filter { it.isNotEmpty() }?.forEach {
                    val kv = it.split("=", limit = 2)
                    params[URLDecoder.decode(kv[0], "UTF-8")] = URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
                }
                val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                if (text.isNotBlank()) params.putAll(gson.fromJson<Map<String, Any?>>(text, object : TypeToken<Map<String, Any?>>() {}.type))
                val deviceId = headers["deviceid"].orEmpty()
                val user = if (deviceId.isEmpty()) null else users.getOrPut(deviceId) {
                    User(ids.incrementAndGet(), deviceId, headers["channelcode"].orEmpty())
                }
                val a = synchronized(this) { route(Req(path, headers, params, user)) }
                200 to gson.toJson(mapOf("code" to a.code, "data" to a.data, "msg" to a.msg, "success" to (a.code == 0)))
            }
        } catch (e: Exception) {
            500 to ""
        }
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun Req.me(): User = user ?: throw IllegalStateException("no deviceId header")

    //下一个可领的签到天：今天已签则没有
    private fun nextSignDay(u: User): Int? =
        if (u.lastSignDate == LocalDate.now() || u.signedDays.size >= 7) null else u.signedDays.size + 1

    private val routes: Map<String, (Req) -> Answer> = mapOf(
        //获取后台ip：答自己的地址
        "/zhuanduoduo/prod/domain-app" to { r -> ok("http://" + r.headers["host"]) },
        "/config/getAppSwitch" to { _ -> ok(switches) },
        "/config/appVersion" to { r ->
            val latest = obj("appVersion")
            val v = { s: String? -> s.orEmpty().split(".").map { it.toIntOrNull() ?: 0 } }
            val cur = v(r.headers["appversion"])
            val newer = v(latest["versionName"] as String).zip(cur + List(8) { 0 })
                .firstOrNull { it.first != it.second }?.let { it.first > it.second } ?: false
            ok(if (newer) latest else null)
        },
        //设备检测
        "/user/user/isNewDevice" to { r ->
            val u = r.user
            if (u == null) ok(mapOf("isValidDevice" to false), "设备id为空") else {
                val region = obj("region")
                val out = mapOf(
                    "isValidDevice" to true, "token" to u.token, "phone" to u.phone, "nickName" to "用户${u.userId}",
                    "userId" to u.userId, "headImage" to "", "isNewDevice" to u.isNew, "isReciveNewRed" to (u.red > 0),
                    "isBind" to u.isBind, "channelCode" to u.channelCode, "isBindPhone" to u.isBindPhone,
                    "isBindTb" to u.isBindTb, "regTime" to u.regTime, "province" to region["province"],
                    "city" to region["city"], "sp" to region["sp"]
                )
                u.isNew = false
                ok(out)
            }
        },
        "/user/user/getIndexUser" to { r -> r.me().let { ok(mapOf("redPacketBalance" to round(it.red), "diamondBalance" to it.diamond)) } },
        "/user/user/unbindPhone" to { r ->
            val u = r.me()
            if (!u.isBindPhone) fail("未绑定手机号", false) else {
                u.isBindPhone = false; u.phone = ""; ok(true)
            }
        },
        "/cps/handleCard/handleCard" to { r -> ok(r.me().handleCard) },
        "/reward/sign/pageV1" to { r ->
            val u = r.me()
            val next = nextSignDay(u)
            val rewards = list("signRewards")
            ok(mapOf("signList" to (1..7).map { d ->
                mapOf("day" to d, "toReceiveState" to if (d in u.signedDays) 1 else if (d == next) 0 else 2,
                    "signListReward" to rewards[d - 1]["rewards"])
            }))
        },
        //签到奖励：看了视频(adId)的红包、钻石翻倍；现金留待 signInWithdraw 提现
        "/reward/video/configToReward" to { r ->
            val u = r.me()
            val day = r.num("numerical")?.toInt()
            if (day == null || day != nextSignDay(u)) fail("今日已签到") else {
                u.signedDays += day
                u.lastSignDate = LocalDate.now()
                val times = if (r.str("adId").isNullOrEmpty()) 1 else 2
                @Suppress("UNCHECKED_CAST")
                val got = (list("signRewards")[day - 1]["rewards"] as List<Map<String, Any?>>).map {
                    val type = (it["rewardType"] as Double).toInt()
                    val amount = it["amount"] as Double
                    when (type) {
                        1 -> u.red += amount * times
                        2 -> u.diamond += amount * times
                        3 -> u.signCash[day] = amount
                    }
                    mapOf("rewardType" to type, "amount" to if (type == 3) amount else amount * times)
                }
                ok(got)
            }
        },
        "/pay/withdraw/signInWithdraw" to { r ->
            val u = r.me()
            val day = r.num("redNumber")?.toInt()
            val cash = u.signCash[day]
            when {
                !u.isBind -> fail("请先登录", false)
                day == null || cash == null -> fail("没有可提现的签到现金", false)
                else -> {
                    u.signCash.remove(day); u.withdrawals += 0 to cash; ok(true, "提现成功")
                }
            }
        },
        //看完广告的继续奖励
        "/reward/to/getContinueReward" to { r -> adReward(r, "continueReward") },
        "/reward/to/extraCashBackReward" to { r ->
            val u = r.me()
            val orderId = r.str("orderId").orEmpty()
            val cash = r.num("cashback")
            when {
                r.str("adId").isNullOrEmpty() -> fail("广告未播放完成")
                cash == null || orderId.isEmpty() -> fail("参数错误")
                !u.cashbackOrders.add(orderId) -> fail("该订单已领取")
                else -> { u.red += cash; ok(mapOf("allRed" to cash, "allDiamond" to 0.0)) }
            }
        },
        "/video/topon/addToponATAdInfo" to { r -> r.me().adShows++; ok(true) },
        "/reward/jackpot/getRewardToUser" to { r -> ok(lotteryInfo(r.me())) },
        //头奖：进度满时发一个抽奖码并清零，否则进度 +1
        "/reward/jackpot/jackpotReward" to { r ->
            val u = r.me()
            val a = adReward(r, "jackpotReward")
            if (a.code == 0) {
                val l = obj("lottery")
                val max = (l["progressMax"] as Double).toInt()
                if (u.lotteryBar < max) u.lotteryBar++
                else if (u.lotteryNum < (l["todayRewardNum"] as Double).toInt()) { u.lotteryNum++; u.lotteryBar = 0 }
                u.weekRewardSum += (a.data as Map<*, *>)["allRed"] as Double
            }
            a
        },
        "/pay/withdraw/tab" to { r ->
            val u = r.me()
            ok(list("withdrawConfigs").map {
                val amount = it["amount"] as Double
                val id = (it["id"] as Double).toLong()
                val done = u.withdrawals.any { w -> w.first.toLong() == id }
                mapOf("id" to id, "amount" to amount, "tabType" to if (!done && u.red >= amount) "CAN" else "WAIT")
            })
        },
        "/pay/withdraw/withdraw" to { r -> withdraw(r, toChange = false) },
        "/pay/withdraw/changeWithdraw" to { r -> withdraw(r, toChange = true) },
        "/cps/goods/getTopicList" to { _ -> ok(list("topics")) },
        "/cps/goods/getGoodsListByTopicId" to { r ->
            val size = r.num("pageSize")?.toInt() ?: 10
            val page = r.num("pageNum")?.toInt() ?: 1
            val goods = list("goods").filter { it["topicId"] == r.str("topicId") }
            ok(goods.drop((page - 1).coerceAtLeast(0) * size).take(size))
        },
        //话费下单：订单未支付，支付由支付 SDK 完成
        "/cps/order/createOrder" to { r ->
            val u = r.me()
            val bill = list("phoneBills").firstOrNull { it["id"].toString().toDouble() == r.num("rechargeId") }
            val account = r.str("rechargeAccount").orEmpty()
            when {
                bill == null -> fail("充值档位不存在")
                !account.matches(Regex("1\\d{10}")) -> fail("请输入正确的手机号")
                else -> {
                    val orderId = "SM" + ids.incrementAndGet()
                    u.orders += mapOf("orderId" to orderId, "account" to account, "price" to bill["price"],
                        "payType" to r.str("payType"), "couponGrantId" to r.str("couponGrantId"), "paid" to false)
                    ok(mapOf("orderId" to orderId, "payCert" to "cert-$orderId-${u.token}",
                        "transferUrl" to "http://${r.headers["host"]}"))
                }
            }
        },
    )

    private fun lotteryInfo(u: User): Map<String, Any?> {
        val l = obj("lottery")
        return mapOf("progressMax" to l["progressMax"], "progressBar" to u.lotteryBar, "lotteryNum" to u.lotteryNum,
            "todayRewardNum" to l["todayRewardNum"], "weekRewardSum" to round(u.weekRewardSum))
    }

    //广告奖励：红包按 ecpm 计（元/千次）× 比例，不低于 min
    private fun adReward(r: Req, key: String): Answer {
        val u = r.me()
        if (r.str("adId").isNullOrEmpty()) return fail("广告未播放完成")
        val c = obj(key)
        val red = round(maxOf(c["min"] as Double, (r.num("adrecourcePrice") ?: 0.0) / 1000 * (c["rate"] as Double)))
        val diamond = c["diamond"] as Double
        u.red += red
        u.diamond += diamond
        return ok(mapOf("allRed" to red, "allDiamond" to diamond))
    }

    //提现到微信（toChange=false）或换成话费（toChange=true），从红包余额扣
    private fun withdraw(r: Req, toChange: Boolean): Answer {
        val u = r.me()
        val id = r.num("configId")?.toInt()
        val config = list("withdrawConfigs").firstOrNull { (it["id"] as Double).toInt() == id }
            ?: return fail("提现档位不存在", if (toChange) false else null)
        val amount = config["amount"] as Double
        return when {
            !toChange && !u.isBind -> fail("请先登录")
            u.red < amount -> fail("余额不足", if (toChange) false else null)
            !toChange && u.withdrawals.any { it.first == id } -> fail("该档位已提现")
            else -> {
                u.red -= amount
                if (toChange) {
                    u.change += amount; ok(true)
                } else {
                    u.withdrawals += id!! to amount
                    val audit = amount > (obj("audit")["over"] as Double)
                    ok(mapOf("isAudit" to audit, "reason" to if (audit) "提现审核中" else null))
                }
            }
        }
    }

    companion object {
        /** Starts the stand-in: args[0] = port (default 0 = a free one). Prints the base URL. */
        @JvmStatic
        fun main(args: Array<String>) {
            val b = Backend().start(args.firstOrNull()?.toInt() ?: 0)
            println("backend: ${b.baseUrl}")
        }
    }
}
