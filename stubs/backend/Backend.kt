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
        var launchEcpm = 0.0
        var launchAdId = ""
        val withdrawals = mutableListOf<Pair<Int, Double>>()
        val cashbackOrders = mutableSetOf<String>()
        val rebateOrders = mutableSetOf<String>()
        val behaviours = mutableListOf<Int>()
        val orders = mutableListOf<Map<String, Any?>>()
        var smsPhone = ""
        var smsCode = ""
        var phoneCompensation = 0.0
        val usedCoupons = mutableSetOf<String>()
        //领任务奖励是否要看视频，null 时按数据文件的默认
        var watchVideo: Boolean? = null
        var level = 1
        //登录过的日子（设备检测、微信登录）
        val loginDays = mutableSetOf<LocalDate>()
    }

    /** Devices the server refuses (the device check answers invalid), filled by a test. */
    val blockedDevices: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Stand-in for the operator's one-tap check: token -> phone, filled by a test. */
    val operatorTokens = ConcurrentHashMap<String, String>()

    /** No payment channel answers here: only a test's own call marks an order paid. */
    fun markPaid(orderId: String): Boolean = users.values.any { u ->
        val i = u.orders.indexOfFirst { it["orderId"] == orderId }
        if (i >= 0) {
            u.orders[i]["couponGrantId"]?.toString()?.toDoubleOrNull()?.let { u.usedCoupons += it.toInt().toString() }
            u.orders[i] = u.orders[i] + ("paid" to true)
        }
        i >= 0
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

    /** 赚钱页的每日状态（任务、宝箱、答题、每日提现），跨天重置。 */
    class Earn {
        val day: LocalDate = LocalDate.now()
        var diamondCount = 0
        val taskDone = mutableSetOf<Int>()
        var boxCount = 0
        var subject = 0
        var answered = 0
        var correct = 0
        var drawCorrect = 0
        var answeredId = -1
        var lastCorrect = false
        var againUsed = true
        var probability = 0
        var luck = 0
        var prize = 0.0
        var prizeAt = 0L
        var temp = 0.0
        var allReceived = false
        //无门槛提现：今天六个红包的状态（2 未开、1 未中、3 已到账、4 已中未提现）和金额
        val packets = MutableList(6) { 2 to 0.0 }
    }

    private val earns = ConcurrentHashMap<String, Earn>()

    private fun Req.earn(): Earn = earns.compute(me().deviceId) { _, e ->
        if (e == null || e.day != LocalDate.now()) Earn().also { it.probability = (obj("dayWithdraw")["probability"] as Double).toInt() } else e
    }!!

    private fun Req.adShown() = !str("adId").isNullOrEmpty()

    private fun num(m: Map<String, Any?>, k: String) = (m[k] as Double)

    @Suppress("UNCHECKED_CAST")
    private fun dayTasks() = obj("tasks")["dayTasks"] as List<Map<String, Any?>>

    //任务的完成次数：2 答对题数、3 答题次数、4 看视频次数
    private fun taskDone(e: Earn, type: Int) = when (type) { 2 -> e.correct; 3 -> e.answered; else -> e.diamondCount }

    //宝箱钻石：开满 3 次翻 2 倍，满 10 次翻 3 倍
    private fun boxDiamond(e: Earn) = num(obj("box"), "diamond") * when { e.boxCount >= 10 -> 3; e.boxCount >= 3 -> 2; else -> 1 }

    private fun prizeLeft(e: Earn) = e.prizeAt + num(obj("dayWithdraw"), "countdownMs").toLong() - System.currentTimeMillis()

    @Suppress("UNCHECKED_CAST")
    private fun limits() = obj("dayWithdraw")["limits"] as List<Double>

    private val earnRoutes: Map<String, (Req) -> Answer> = mapOf(
        //无门槛提现：前两天已过期，今天按红包状态，后两天未开
        "/reward/activity/withdrawalActivityList" to { r ->
            val p = r.earn().packets
            val today = when { p.any { it.first == 2 } -> 2; p.any { it.first == 3 } -> 3; p.any { it.first == 4 } -> 4; else -> 1 }
            ok(listOf(0, 0, today, 2, 2).mapIndexed { i, t ->
                mapOf("withdrawalActivityToReceiveType" to t, "withdrawalActivityRedPacketVos" to if (i != 2) null else
                    p.mapIndexed { k, (type, amount) -> mapOf("id" to k, "amount" to amount, "withdrawalActivityToReceiveType" to type) })
            })
        },
        "/pay/data/withdrawalSucceedUser" to { _ -> ok(mapOf("strokeCount" to users.values.count { it.withdrawals.isNotEmpty() })) },
        //看完视频开第 position 个红包：按开的顺序第 2、5 个抽中，登录了直接到账
        "/reward/activity/withdrawalActivityVideo" to { r ->
            val p = r.earn().packets
            val pos = r.num("position")?.toInt() ?: -1
            val u = r.me()
            when {
                !r.adShown() -> fail("广告未播放完成")
                pos !in p.indices || p[pos].first != 2 -> fail("红包已打开")
                else -> {
                    val amount = (obj("activityPackets")["amounts"] as List<*>)[p.size - p.count { it.first == 2 }] as Double
                    p[pos] = (if (amount == 0.0) 1 else if (u.isBind) 3 else 4) to amount
                    if (amount > 0 && u.isBind) u.withdrawals += 0 to amount
                    ok(mapOf("id" to pos, "amount" to amount, "withdrawalActivityToReceiveType" to p[pos].first))
                }
            }
        },
        //抽中未提现的红包提现到微信
        "/pay/withdraw/activityWithdraw" to { r ->
            val p = r.earn().packets
            val pos = r.num("position")?.toInt() ?: -1
            val u = r.me()
            when {
                !u.isBind -> fail("请先登录", false)
                pos !in p.indices || p[pos].first != 4 -> fail("没有可提现的红包", false)
                else -> { u.withdrawals += 0 to p[pos].second; p[pos] = 3 to p[pos].second; ok(true, "提现成功") }
            }
        },
        "/user/user/getAccountBalance" to { r -> r.me().let { ok(mapOf("redPacketBalance" to round(it.red), "diamondBalance" to it.diamond)) } },
        "/reward/task/getDayList" to { r ->
            val e = r.earn()
            val t = obj("tasks")
            ok(mapOf("times" to t["times"], "diamondCount" to e.diamondCount, "text" to t["text"], "dayTaskList" to dayTasks().map {
                val type = num(it, "rewardType").toInt()
                val done = taskDone(e, type)
                it + mapOf("doneTimes" to done, "state" to if (type in e.taskDone) 2 else if (done >= num(it, "times")) 1 else 0)
            }))
        },
        //看视频领钻石，每天 times 次
        "/reward/to/getToDiamond" to { r ->
            val e = r.earn()
            val t = obj("tasks")
            when {
                !r.adShown() -> fail("广告未播放完成")
                e.diamondCount >= num(t, "times") -> fail("今日次数已用完")
                else -> { e.diamondCount++; r.me().diamond += num(t, "diamond"); ok(mapOf("allRed" to 0.0, "allDiamond" to num(t, "diamond"))) }
            }
        },
        //领取完成的任务，看了视频翻倍
        "/reward/to/getTaskToReceive" to { r ->
            val e = r.earn()
            val type = r.num("rewardType")?.toInt()
            val task = dayTasks().firstOrNull { num(it, "rewardType").toInt() == type }
            when {
                task == null -> fail("任务不存在")
                type in e.taskDone -> fail("任务奖励已领取")
                taskDone(e, type!!) < num(task, "times") -> fail("任务未完成")
                else -> {
                    val red = num(task, "reward") * if (r.adShown()) 2 else 1
                    e.taskDone += type; r.me().red += red; ok(mapOf("allRed" to red, "allDiamond" to 0.0))
                }
            }
        },
        "/reward/home/aroundBox" to { r -> r.earn().let { ok(mapOf("diamond" to boxDiamond(it), "count" to it.boxCount)) } },
        "/reward/home/boxToReceive" to { r ->
            val e = r.earn()
            when {
                !r.adShown() -> fail("广告未播放完成")
                e.boxCount >= num(obj("box"), "max") -> fail("今日宝箱已开完")
                else -> { val d = boxDiamond(e); r.me().diamond += d; e.boxCount++; ok(mapOf("diamond" to d, "count" to e.boxCount)) }
            }
        },
        //提现机会：有余额够、还没提过的档位
        "/pay/withdraw/chanceWithdrawV2" to { r ->
            val u = r.me()
            val c = list("withdrawConfigs").firstOrNull { c -> u.red >= num(c, "amount") && u.withdrawals.none { it.first == num(c, "id").toInt() } }
            ok(mapOf("chance" to if (c != null) 1 else 0, "amount" to c?.get("amount")))
        },
        //猜歌：当前题目，答案不下发
        "/subject/subjectConfig/getSubjectConfigById" to { r ->
            val s = list("subjects")
            ok(s[r.earn().subject % s.size] - "right")
        },
        //答题（subjectId + answer），或看完视频后翻倍/复活（subjectId + adId）
        "/reward/video/subjectReward" to { r ->
            val e = r.earn()
            val u = r.me()
            val c = obj("subjectReward")
            val subjects = list("subjects")
            val s = subjects[e.subject % subjects.size]
            val id = r.num("subjectId")?.toInt()
            if (r.adShown()) {
                if (id != e.answeredId || e.againUsed) fail("奖励已领取") else {
                    e.againUsed = true
                    if (!e.lastCorrect) e.correct++
                    u.red += num(c, "double")
                    ok(mapOf("correct" to true, "doubleAmount" to num(c, "double")))
                }
            } else if (id != num(s, "id").toInt()) fail("题目已更新") else {
                val correct = r.num("answer")?.toInt() == num(s, "right").toInt()
                e.answered++; e.subject++
                e.answeredId = id; e.lastCorrect = correct; e.againUsed = false
                if (correct) { e.correct++; u.red += num(c, "amount") }
                ok(mapOf("correct" to correct, "subjectDoubleTime" to 10, "subjectResurgenceTime" to 10, "doubleAmount" to num(c, "double")))
            }
        },
        "/subject/daywithdraw/getDayWithdraw" to { r ->
            val e = r.earn()
            val c = obj("dayWithdraw")
            ok(mapOf("isAllReceive" to if (e.allReceived) 1 else 0, "isReceive" to if (e.prize > 0) 1 else 0,
                "correctCount" to e.correct - e.drawCorrect, "limitSubjectNum" to num(c, "limitSubjectNum").toInt(),
                "countdown" to if (e.prize > 0) prizeLeft(e).coerceAtLeast(-1) else -1, "maxAmount" to c["maxAmount"], "amount" to e.temp))
        },
        //抽提现：每答对 limitSubjectNum 题抽一次，按概率累计，满 100 抽中
        "/subject/prizeDraw/doPrizeDraw" to { r ->
            val e = r.earn()
            val c = obj("dayWithdraw")
            when {
                e.allReceived -> fail("今日已提现，明日再来")
                e.prize > 0 && prizeLeft(e) > 0 -> fail("请先完成提现")
                e.correct - e.drawCorrect < num(c, "limitSubjectNum") -> fail("答对题数不足")
                else -> {
                    e.drawCorrect = e.correct
                    e.luck += e.probability
                    if (e.luck < 100) ok(mapOf("price" to 0.0)) else {
                        e.luck -= 100
                        @Suppress("UNCHECKED_CAST")
                        val prizes = c["prizes"] as List<Double>
                        e.prize = prizes[e.answered % prizes.size]; e.temp = e.prize; e.prizeAt = System.currentTimeMillis()
                        ok(mapOf("price" to e.prize, "limitAmount" to limits()[0]))
                    }
                }
            }
        },
        //抽中概率，看完视频提高 20%
        "/subject/prizeDraw/getPrizeDrawProbabilityByUser" to { r ->
            val e = r.earn()
            if (r.adShown()) e.probability = (e.probability + 20).coerceAtMost(100)
            ok(e.probability)
        },
        "/subject/daywithdraw/preview" to { r ->
            val e = r.earn()
            val l = limits()
            ok(mapOf("tempAmount" to round(e.temp), "limitAmount" to l[0], "limitAmount2" to l[1], "limitAmount3" to l[2],
                "countdown" to if (e.prize > 0) prizeLeft(e).coerceAtLeast(0) else 0))
        },
        //限时满额提现：看完视频增加进度，满最低门槛即按达到的最高门槛提现
        "/subject/daywithdraw/goWithdraw" to { r ->
            val e = r.earn()
            val u = r.me()
            when {
                !r.adShown() -> fail("广告未播放完成")
                e.prize <= 0 || prizeLeft(e) <= 0 -> fail("提现已失效")
                !u.isBind -> fail("请先登录")
                else -> {
                    e.temp = round(e.temp + num(obj("dayWithdraw"), "videoAdd"))
                    val amount = limits().filter { it <= e.temp }.maxOrNull()
                    if (amount == null) ok(null, "进度已增加，满${limits()[0]}元可提现") else {
                        u.withdrawals += 0 to amount; e.prize = 0.0; e.temp = 0.0; e.allReceived = true; ok(amount, "提现成功")
                    }
                }
            }
        },
    )

    private val routes: Map<String, (Req) -> Answer> = earnRoutes + mapOf(
        //获取后台ip：答自己的地址
        "/zhuanduoduo/prod/domain-app" to { r -> ok("http://" + r.headers["host"]) },
        "/config/getAppSwitch" to { _ -> ok(switches) },
        //各场景的广告位 id
        "/user/user/getAdvertisingConfig" to { _ -> ok(obj("adConfig")) },
        //新设备开屏广告的 ecpm
        "/user/user/setUserEcpm" to { r ->
            val u = r.me()
            val ecpm = r.num("adrecourcePrice")
            if (ecpm == null || r.str("adId").isNullOrEmpty()) fail("参数错误") else {
                u.launchEcpm = ecpm; u.launchAdId = r.str("adId")!!; ok(true)
            }
        },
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
            if (u == null) ok(mapOf("isValidDevice" to false), "设备id为空")
            else if (u.deviceId in blockedDevices) fail("该设备已被限制使用", mapOf("isValidDevice" to false)) else {
                val region = obj("region")
                val out = mapOf(
                    "isValidDevice" to true, "token" to u.token, "phone" to u.phone, "nickName" to "用户${u.userId}",
                    "userId" to u.userId, "headImage" to "", "isNewDevice" to u.isNew, "isReciveNewRed" to (u.red > 0),
                    "isBind" to u.isBind, "channelCode" to u.channelCode, "isBindPhone" to u.isBindPhone,
                    "isBindTb" to u.isBindTb, "regTime" to u.regTime, "province" to region["province"],
                    "city" to region["city"], "sp" to region["sp"]
                )
                u.isNew = false
                u.loginDays += LocalDate.now()
                ok(out)
            }
        },
        //微信登录：绑定当前设备的用户
        "/user/user/login" to { r -> r.me().let { it.isBind = true; it.loginDays += LocalDate.now(); ok(mapOf("token" to it.token, "userId" to it.userId, "nickName" to "用户${it.userId}")) } },
        "/behaviour/addUserBehavior" to { r -> r.num("type")?.let { r.me().behaviours += it.toInt(); ok(true) } ?: fail("参数错误") },
        //直播转圈红包：转满几个领几份广告奖励，最多 3 个
        "/reward/home/aroundRedReward" to { r ->
            val n = (r.num("count")?.toInt() ?: 0).coerceAtMost(3)
            if (n <= 0) fail("还没有转满的红包") else adReward(r, "aroundRedReward", n)
        },
        "/user/user/getIndexUser" to { r -> r.me().let { ok(mapOf("redPacketBalance" to round(it.red), "diamondBalance" to it.diamond,
            "watchVideo" to (it.watchVideo ?: (obj("userDefaults")["watchVideo"] as Boolean)), "rewardCoupon" to (it.change > 0))) } },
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
            //选了券：记录减去券面额后的价格
            val coupon = coupons(u).firstOrNull { it["status"] == 1 && it["id"].toString().toDouble() == r.num("couponGrantId") }
            val account = r.str("rechargeAccount").orEmpty()
            when {
                bill == null -> fail("充值档位不存在")
                !account.matches(Regex("1\\d{10}")) -> fail("请输入正确的手机号")
                else -> {
                    val orderId = "SM" + ids.incrementAndGet()
                    u.orders += mapOf("orderId" to orderId, "account" to account, "price" to round(bill["price"] as Double - (coupon?.get("denomination") as Double? ?: 0.0)),
                        "payType" to r.str("payType"), "couponGrantId" to r.str("couponGrantId"), "paid" to false)
                    ok(mapOf("orderId" to orderId, "payCert" to "cert-$orderId-${u.token}",
                        "transferUrl" to "http://${r.headers["host"]}"))
                }
            }
        },
        "/cps/order/checkOrderPayByUser" to { r ->
            r.me().orders.firstOrNull { it["orderId"] == r.str("orderId") }?.let { ok(it["paid"] == true) } ?: fail("订单不存在", false)
        },
        //有已支付的 0 元订单即算用过零元购
        "/cps/order/getIsZeroBuyOrderByUser" to { r -> ok(r.me().orders.any { it["paid"] == true && (it["price"] as? Double) == 0.0 }) },
        //已支付、带返现、还没领过返现的订单
        "/cps/homepage/cashbackPopup" to { r ->
            val u = r.me()
            ok(u.orders.filter { it["paid"] == true && ((it["cashBack"] as? Double) ?: 0.0) > 0 && it["orderId"] !in u.cashbackOrders }
                .map { mapOf("id" to it["orderId"], "orderCashBack" to it["cashBack"]) })
        },
        "/cps/homepage/getHomePageConfigList" to { _ -> ok(list("homeConfig")) },
        "/cps/homepage/getPageConfigList" to { r -> ok(data["pageConfigs"].asJsonObject[r.str("pageType").orEmpty()]?.let { gson.fromJson(it, List::class.java) } ?: emptyList<Any>()) },
        //剪贴板识别：按商品 id 找商品
        "/cps/goods/itemInfo" to { r ->
            list("goods").firstOrNull { it["itemId"] == r.str("itemId")?.trim() }?.let {
                ok(mapOf("picList" to listOf(it["pictUrl"]), "title" to it["title"], "cashBack" to it["commissionAmount"],
                    "couponInfo" to it["couponInfo"], "shopIcon" to "", "shopTitle" to if (it["userType"] == 1.0) "天猫" else "淘宝",
                    "finalPrice" to it["zkFinalPrice"], "reservePrice" to it["reservePrice"], "volume" to it["volume"]))
            } ?: fail("未识别到商品")
        },
        "/cps/phoneCoupon/phoneCompensationAmount" to { r -> ok(r.me().phoneCompensation) },
        //补偿发到微信
        "/cps/phoneCoupon/sendPhoneCompensationAmount" to { r ->
            val u = r.me()
            when {
                !u.isBind -> fail("请先登录", false)
                u.phoneCompensation <= 0 -> fail("没有可领取的补偿", false)
                else -> { u.withdrawals += 0 to u.phoneCompensation; u.phoneCompensation = 0.0; ok(true) }
            }
        },
        "/cps/phoneCoupon/getRechargePhoneBillConfig" to { _ ->
            ok(list("phoneBills").groupBy { it["rechargeType"] }.map { (t, bills) -> mapOf("rechargeType" to t, "phoneBillVOList" to bills) })
        },
        "/cps/phoneCoupon/getPhoneCouponGrantByUser" to { r -> ok(coupons(r.me())) },
        "/cps/phoneCoupon/getPhoneCouponGrantNumByUser" to { r -> ok(coupons(r.me()).count { it["status"] == 1 }) },
        "/pay/pay/getChannelList" to { _ -> ok(list("payChannels")) },
        "/pay/withdraw/withdrawInfo" to { r ->
            val u = r.me()
            ok(mapOf("change" to round(u.change), "redNum" to round(u.red), "rpExchangeNum" to round(u.red), "diamondNum" to u.diamond,
                "redWithdrawList" to list("withdrawConfigs").map { it + ("isSelected" to false) },
                "diamondWithdrawList" to list("diamondWithdrawConfigs").map { it + ("isSelected" to false) },
                "level" to u.level, "loginCount" to u.loginDays.size))
        },
        "/cps/privilege/index" to { _ -> ok(obj("privilegeHome")) },
        "/cps/privilege/classify" to { _ -> ok(list("privilegeClassify")) },
        "/cps/privilege/productClassify" to { r ->
            ok(list("privilegeGoods").filter { it["exchangeClassifyId"].toString().toDouble() == r.num("exchangeClassifyId") })
        },
        "/cps/privilege/hotSearch" to { _ -> ok(gson.fromJson(data["hotSearch"], List::class.java)) },
        //短信验证码：发不出短信，验证码只记在用户状态里
        "/user/user/sendCode" to { r ->
            val u = r.me()
            val phone = r.str("phone").orEmpty()
            if (!phone.matches(Regex("1\\d{10}"))) fail("请输入正确的手机号") else {
                u.smsPhone = phone; u.smsCode = (1000..9999).random().toString(); ok(true)
            }
        },
        //绑定手机号：验证码（phone + code）或一键登录（loginToken）
        "/user/user/phoneBind" to { r ->
            val u = r.me()
            val phone = r.str("loginToken")?.let { operatorTokens[it] }
                ?: r.str("phone")?.takeIf { it == u.smsPhone && r.str("code") == u.smsCode && u.smsCode.isNotEmpty() }
            if (phone == null) fail(if (r.str("loginToken") != null) "一键登录校验失败" else "验证码错误") else {
                u.phone = phone; u.isBindPhone = true; u.smsCode = ""; ok(mapOf("phone" to phone))
            }
        },
    )

    //话费券：用于已支付订单的记为已使用（status 2）
    private fun coupons(u: User) = list("phoneCoupons").map {
        it + ("status" to if (it["id"].toString().toDouble().toInt().toString() in u.usedCoupons) 2 else 1)
    }

    private fun lotteryInfo(u: User): Map<String, Any?> {
        val l = obj("lottery")
        return mapOf("progressMax" to l["progressMax"], "progressBar" to u.lotteryBar, "lotteryNum" to u.lotteryNum,
            "todayRewardNum" to l["todayRewardNum"], "weekRewardSum" to round(u.weekRewardSum))
    }

    //广告奖励：红包按 ecpm 计（元/千次）× 比例，不低于 min
    private fun adReward(r: Req, key: String, times: Int = 1): Answer {
        val u = r.me()
        if (r.str("adId").isNullOrEmpty()) return fail("广告未播放完成")
        val c = obj(key)
        val red = round(maxOf(c["min"] as Double, (r.num("adrecourcePrice") ?: 0.0) / 1000 * (c["rate"] as Double)) * times)
        val diamond = c["diamond"] as Double * times
        u.red += red
        u.diamond += diamond
        return ok(mapOf("allRed" to red, "allDiamond" to diamond))
    }

    //提现到微信（toChange=false）或换成话费（toChange=true），从档位所在区的余额扣：红包区扣红包，钻石区扣钻石
    private fun withdraw(r: Req, toChange: Boolean): Answer {
        val u = r.me()
        //返现提现：领过返现的订单把返现金额（cashback）从红包余额提到微信，每单一次
        r.str("orderId")?.let { orderId ->
            val cash = r.num("cashback") ?: 0.0
            return when {
                !u.isBind -> fail("请先登录")
                orderId !in u.cashbackOrders -> fail("该订单没有可提现的返现")
                cash <= 0 || u.red < cash -> fail("余额不足")
                !u.rebateOrders.add(orderId) -> fail("该订单返现已提现")
                else -> { u.red -= cash; u.withdrawals += 0 to cash; ok(mapOf("isAudit" to false)) }
            }
        }
        val id = r.num("configId")?.toInt()
        val diamondConfig = list("diamondWithdrawConfigs").firstOrNull { (it["id"] as Double).toInt() == id }
        val config = diamondConfig ?: list("withdrawConfigs").firstOrNull { (it["id"] as Double).toInt() == id }
            ?: return fail("提现档位不存在", if (toChange) false else null)
        val amount = config["amount"] as Double
        val cost = diamondConfig?.get("diamondWithdrawAmount") as Double? ?: amount
        return when {
            !toChange && !u.isBind -> fail("请先登录")
            (if (diamondConfig != null) u.diamond else u.red) < cost -> fail("余额不足", if (toChange) false else null)
            !toChange && u.withdrawals.any { it.first == id } -> fail("该档位已提现")
            else -> {
                if (diamondConfig != null) u.diamond -= cost else u.red -= amount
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
