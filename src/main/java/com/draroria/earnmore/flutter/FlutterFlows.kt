/*
 * These are thin suspend entry points that FlutterHandler calls for each Flutter method, and each
 * forwards to a same-package function that does the work. Some pass the caller's
 * MethodChannel.Result straight through, so the helper replies to Dart itself. Others give the
 * helper a Reply, which only stores what was passed to success, so the flow can return that value.
 * The dialog flows suspend until the dialog's callback resumes them.
 */
package com.draroria.earnmore.flutter

import android.content.DialogInterface
import com.blankj.utilcode.util.GsonUtils
import com.draroria.earnmore.dialog.LotteryBackDialog
import com.draroria.earnmore.flutter.withdrawChargeAction as chargeWithdrawAction
import com.draroria.earnmore.flutter.withdrawSuccessNext as withdrawChanceNext
import com.draroria.earnmore.tdad.TDADUtils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import com.brararel.savemoney.entity.SMWithdrawInfoEntity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/*
 * FlutterHandler 各方法的流程，交给 flutter 包里做同样事的函数
 */

//收下 helper 的回复：由 FlutterHandler 自己回复 Dart，或把值作为返回值
private class Reply : MethodChannel.Result {
    /**
     * Holds the last value passed to success. It stays null if the helper never replies, and
     * notImplemented leaves it unchanged.
     */
    var value: Any? = null
    override fun success(result: Any?) {
        value = result
    }

    override fun notImplemented() {}
}

suspend fun logoutZSFlow(result: MethodChannel.Result) = logoutAction(result)

//不带场景的激励视频
suspend fun showAdFlow(complete: (Map<String, String>) -> Unit) =
    complete(withContext(Dispatchers.IO) { MyAdScene.Custom("").data } ?: mapOf("type" to "0"))

//返回键：抽奖挽留弹窗选"继续"时留在页面，关闭或已无可领时退出页面
suspend fun onBackPressFlow(handler: FlutterHandler) {
    // Finishes at once when the lottery switch is off. Otherwise it waits for the retention result
    // and keeps the page open only when that type is 1.
    if (!Api.SP.switchLottery || handler.lotteryCodeOnFlutterAlert(0).type != 1) handler.finish()
}

//打开外部链接或手机号登录，回复由 FlutterHandler 发出
suspend fun FlutterHandler.startOuterWebFlow(call: MethodCall) = openWebOrLoginAction(call, this, Reply())

//type "2" 为返现翻倍（看视频领取），其余为返现到账弹窗；返回弹窗流程的结果
suspend fun FlutterHandler.handlerCashbackCheckFlow(money: String?, id: String?, type: String?): Any? {
    // reply.value is read after the handler call returns, so it is null if the handler gave no
    // reply by then.
    val reply = Reply()
    if (type == "2") RewardClaimHandler(reply, this, money, id)()
    else CashbackHandler(MethodCall("handlerCashbackCheck", mapOf("id" to id, "money" to money)), reply, this)()
    return reply.value
}

suspend fun FlutterHandler.alibcAuthFlow(result: MethodChannel.Result, icon: Int, appName: String?, appKey: String?) =
    alibcAuthByKeyResult(this, icon, appName, appKey, result)

suspend fun alibcAuthFlow(result: MethodChannel.Result) = reportAlibcLogin(result)

suspend fun FlutterHandler.alibcOpenUrlFlow(call: MethodCall, result: MethodChannel.Result) =
    alibcOpenByUrlResult(call, this, result)

suspend fun alibcCheckLoginFlow(result: MethodChannel.Result) = checkLoginResult(result)

suspend fun gotoWithdrawFlow() = showWithdrawDelay()

suspend fun FlutterHandler.mobileBindFlow(result: MethodChannel.Result) = loginResult(this, result)

suspend fun FlutterHandler.mobileUnbindConfirmFlow(result: MethodChannel.Result, dialog: DialogInterface) =
    unbindPhoneResult(result, dialog, this)

//Dart 的网络请求代理：带上 app 的请求头，回复响应原文，失败回复 code -1
suspend fun requestFlow(result: MethodChannel.Result, url: String?, data: Map<String, Any?>?, method: String?) {
    // The blocking execute runs on IO. An exception, a status other than 200, or a missing body
    // all leave body null.
    val body = withContext(Dispatchers.IO) {
        runCatching {
            val request = ApiNet.instance.createRequest(url ?: "", data, method ?: "post")
            ApiNet.instance.mClient.newCall(request).execute().takeIf { it.code() == 200 }?.body()?.string()
        }.getOrNull()
    }
    // Dart always gets a string: the raw response text, or a serialized BaseEntity with code -1,
    // which keeps the usual envelope shape.
    result.success(body ?: GsonUtils.toJson(BaseEntity<Any>(-1, null, "网络请求错误", false)))
}

suspend fun FlutterHandler.showNewLotteryAdFlow(call: MethodCall, result: MethodChannel.Result) =
    AdInfoHandler(this, call, result)()

suspend fun FlutterHandler.withdrawActionFlow(item: SMWithdrawInfoEntity.Item?, complete: (() -> Unit)?) =
    withdrawAction(this, item, complete)

/**
 * Calls the package-level withdrawChargeAction under its import alias chargeWithdrawAction.
 */
suspend fun FlutterHandler.withdrawChargeActionFlow(item: SMWithdrawInfoEntity.Item?, complete: (() -> Unit)?) =
    chargeWithdrawAction(item, complete)

/**
 * Calls the package-level withdrawSuccessNext under its import alias withdrawChanceNext.
 */
suspend fun FlutterHandler.withdrawSuccessNextFlow(amount: Double?, successType: Int) =
    withdrawChanceNext(amount, successType)

suspend fun gotoWithdrawRewardFlow() = gotoWithdrawReward()

suspend fun lotteryCodeResultMain(progressBar: Int, progressMax: Int, dailyLotteryNum: Int, todayRewardNum: Int, handler: FlutterHandler) =
    handler.lotteryCodeAlert(progressBar, progressMax, dailyLotteryNum, todayRewardNum)

//抽奖返回挽留弹窗：0 关闭，1 继续
suspend fun lotteryCodeResultAlert(handler: FlutterHandler): Int {
    // With no info there is nothing to show, so the result is 0, the same as close. Otherwise the
    // coroutine waits until the dialog callback resumes it with the user's choice.
    val info = handler.info ?: return 0
    return suspendCoroutine { cont ->
        LotteryBackDialog(handler.activity, info).apply { callback = { cont.resume(it) } }.show()
    }
}

//提现流程各步
object SMApi {
    suspend fun withdraw(item: SMWithdrawInfoEntity.Item) = withdrawRequest(item)
}

suspend fun withdrawCashAd() = withdrawAd()

suspend fun withdrawCompleteNext(handler: FlutterHandler, item: SMWithdrawInfoEntity.Item) = showWithdrawSuccess(handler, item)

suspend fun withdrawCompleteFail(handler: FlutterHandler) = handler.withdrawApply()

suspend fun withdrawChargeAdBlock() = openWithdrawHotAd()

suspend fun withdrawChargeRes(item: SMWithdrawInfoEntity.Item) = changeWithdraw(item)

suspend fun claimReward(adInfo: TDADUtils.AdInfoM, money: String?, id: String?) =
    extraCashBackRewardNetResult(adInfo, money ?: "", id ?: "")
