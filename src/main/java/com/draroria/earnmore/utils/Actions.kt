/*
 * Suspend helpers that run the app's reward flows: sign-in rewards, the jackpot dialog and claim,
 * withdrawal, the version check and the card check. Each one turns callback APIs into sequential
 * steps by suspending on dialogs, ad results and animations with suspendCoroutine on the main
 * dispatcher, while network work runs on background dispatchers. Requests go through ApiNet.post
 * and postList, or are built with ApiNet.instance's createRequest and OkHttp client, where the
 * offline, non-200 and exception cases all become a BaseEntity with code -1 and null data. The
 * flows chain: signAction ends by calling lotteryCodeAlert, which first runs launchWithdrawAction,
 * and state is shared through Api.SP flags and BusHelper.
 */
package com.draroria.earnmore.utils

import com.anythink.core.api.ATAdInfo
import com.blankj.utilcode.util.ActivityUtils
import com.draroria.earnmore.dialog.LoginDialog
import com.draroria.earnmore.dialog.Sign7V2Dialog
import com.draroria.earnmore.entity.ConfigRewardResultEntity
import com.draroria.earnmore.entity.HomeInfoEntity
import com.draroria.earnmore.entity.Sign7ListEntity
import com.draroria.earnmore.entity.SignResultEntity
import com.draroria.earnmore.flutter.FlutterMainActivity
import com.draroria.earnmore.otherViews.RedBagView
import com.draroria.earnmore.tdad.TDADUtils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.draroria.earnmore.dialog.LotteryCodeDialog
import com.draroria.earnmore.dialog.LotteryEntityDialog
import com.draroria.earnmore.entity.LotteryInfoEntity
import com.draroria.earnmore.entity.LotteryResultM
import com.draroria.earnmore.entity.RewardResultEntity
import com.brararel.kwnet.BaseEntity
import com.draroria.earnmore.dialog.UpgradeDialog
import com.draroria.earnmore.entity.AppVersionEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.content.Context
import com.draroria.earnmore.dialog.EMWithdrawNowDialog
import com.brararel.factorypush.LoadingDialog
import com.draroria.earnmore.dialog.WithdrawApplySuccessDialog
import com.draroria.earnmore.dialog.WithdrawSuccessDialog
import com.draroria.earnmore.entity.TabItemEntity
import com.draroria.earnmore.entity.WithdrawResultEntity
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import com.draroria.earnmore.dialog.CardDialog
import com.draroria.earnmore.nativeWeb.WebViewActivity
import com.draroria.savemoney.LoginUtils

// Sign-in reward flow: optional sign dialog, reward video, reward request, then either the
// cash withdrawal (login required) or the balance animation, and the day-7 dialog at the end.
suspend fun signAction(
    sign: Sign7ListEntity.Sign?,
    scene: String?,
    redBagView: RedBagView?,
    diamondView: RedBagView?,
    isOnly: Boolean = false,
    showAlert: Boolean = false,
): SignResultEntity {
    // A null sign or an empty reward list returns None before any dialog, ad or request.
    val rewards = sign?.signListReward
    if (sign == null || rewards.isNullOrEmpty()) {
        return SignResultEntity(SignResultEntity.ResultType.None, null)
    }

    // The dialog's callback value decides the rest: 0 ends with None, 1 plays a reward video, and
    // any other value skips the video. showAlert wins over isOnly.
    val result = if (showAlert) {
        withContext(Dispatchers.Main) {
            // The callback must resume exactly once. A second resume throws, and no resume leaves
            // this call suspended.
            suspendCoroutine<Int> {
                val dialog = Sign7V2Dialog(ActivityUtils.getTopActivity(), sign)
                dialog.resultCallback = { choice ->
                    it.resume(choice)
                }
                dialog.show()
            }
        }
    } else if (isOnly) {
        2
    } else {
        1
    }
    if (result == 0) {
        return SignResultEntity(SignResultEntity.ResultType.None, null)
    }

    // Stays null when the video is skipped, so adId and adrecourcePrice go out as null.
    var adInfo: ATAdInfo? = null
    if (result == 1) {
        // Only a Success result carries info; Cancel and Fail leave adInfo null, but the reward
        // request below is still sent.
        val r = withContext(Dispatchers.Default) {
            suspendCoroutine<TDADUtils.AdInfoM> {
                TDADUtils.openRewardVideoAd(scene) { info ->
                    it.resume(info)
                }
            }
        }
        showAdCallbackToast(r.type)
        adInfo = r.info
    }

    val invokeResult = withContext(Dispatchers.Default) {
        // loginState is 1 only when isBind and login are both true, numerical carries the sign
        // day, and rewardVideoType is always 2 here.
        ApiNet.postList<ConfigRewardResultEntity>(
            "/reward/video/configToReward",
            mapOf(
                "adId" to adInfo?.showId,
                "adrecourcePrice" to adInfo?.ecpm,
                "loginState" to (Api.SP.isBind && Api.SP.login).opt(1, 0),
                "numerical" to sign?.day,
                "rewardVideoType" to 2
            )
        )
    }
    // A non-zero code shows the server message and returns None, so signState is not touched.
    if (invokeResult.code != 0) {
        showToast(invokeResult.msg)
        return SignResultEntity(SignResultEntity.ResultType.None, null)
    }
    // Set as soon as the reward call succeeds, so it stays set even if the withdrawal below fails
    // or login is cancelled.
    Api.SP.signState = true

    // Data may be null even with code 0; then there is no cash entry, and the animation runs with
    // null amounts.
    val invokeData = invokeResult.data
    // rewardType 3 marks cash and selects the withdrawal branch. Example: entries of type 1 and 2
    // animate both amounts, while entries of type 1 and 3 go to the cash branch, and the type 1
    // amount is not animated.
    val moneyReward = invokeData?.firstOrNull { it.rewardType == 3 }
    if (moneyReward == null) {
        // The balance is fetched before the animation, and the titles are set only after the
        // animation's completion callback.
        val homeEntity = withContext(Dispatchers.IO) {
            // The data is null if the request fails, and the titles below are then built from null
            // balances.
            ApiNet.post<HomeInfoEntity>("/user/user/getIndexUser").data
        }
        withContext(Dispatchers.Main) {
            suspendCoroutine<Unit> {
                // The type 1 amount animates on redBagView and the type 2 amount on diamondView; a
                // missing type passes null.
                AnimaUtils.start(
                    invokeData?.firstOrNull { it.rewardType == 1 }?.amount,
                    redBagView,
                    invokeData?.firstOrNull { it.rewardType == 2 }?.amount,
                    diamondView
                ) {
                    it.resume(Unit)
                }
            }
        }
        redBagView?.title = "${price(homeEntity?.redPacketBalance)}元"
        diamondView?.title = price(homeEntity?.diamondBalance)
    } else {
        if (!Api.SP.login || !Api.SP.isBind) {
            withContext(Dispatchers.Main) {
                suspendCoroutine<Unit> {
                    val dialog = LoginDialog(ActivityUtils.getTopActivity())
                    // Resumes whatever the dialog reports; the check that follows decides whether
                    // the user actually logged in.
                    dialog.resultCallback = { _ ->
                        it.resume(Unit)
                    }
                    dialog.show()
                }
            }
        }
        // Checked again because the login dialog may close without logging in. Money with null
        // data marks an unclaimed cash reward.
        if (!Api.SP.login || !Api.SP.isBind) {
            showToast("您取消登录，无法领取${
                price(moneyReward.amount)
            }元现金奖励，请登录后重试")
            return SignResultEntity(SignResultEntity.ResultType.Money, null)
        }
        val signResult = withContext(Dispatchers.IO) {
            // redNumber sends the sign day, the same value given as numerical to the reward
            // request.
            ApiNet.post<Boolean>("/pay/withdraw/signInWithdraw", mapOf("redNumber" to sign?.day))
        }
        // Anything but data true, including null after a failed request, shows the message and
        // returns Money with null data.
        if (signResult.data != true) {
            showToast(signResult.msg)
            return SignResultEntity(SignResultEntity.ResultType.Money, null)
        }
        showMoney(moneyReward.amount)
        // Holds the day-7 dialog back 1.5 s after the cash display.
        delay(1500)
    }

    // Reached only when neither branch returned early. A day-7 sign shows the dialog after either
    // the cash or the animation path.
    if (sign.day == 7) {
        // Opens the day-7 dialog with the extra true argument; a choice of 1 opens the
        // phone-charge page, and any other choice just continues.
        val r = withContext(Dispatchers.Main) {
            suspendCoroutine<Int> {
                val dialog = Sign7V2Dialog(ActivityUtils.getTopActivity(), sign, true)
                dialog.resultCallback = { choice ->
                    it.resume(choice)
                }
                dialog.show()
            }
        }
        if (r == 1) {
            // false.opt always returns its second argument, so the second address is the one
            // opened.
            FlutterMainActivity.startWeb(
                ActivityUtils.getTopActivity(),
                "我的话费",
                false.opt("https://th5.portal.example/app/ddk/#/pages/callCharge/index",
                    "https://h5.portal.example/app/ddk/#/pages/callCharge/index")
            )
        }
    }
    // Runs the jackpot flow with dialogs allowed, which also runs the withdraw flow first; its
    // LotteryResultM is discarded.
    lotteryCodeAlert(true)
    // MoneyDone only when a rewardType 3 entry was present and withdrawn.
    return if (moneyReward != null) {
        SignResultEntity(SignResultEntity.ResultType.MoneyDone, null)
    } else {
        SignResultEntity(SignResultEntity.ResultType.Normal, null)
    }
}

/**
 * Runs the withdraw flow, fetches jackpot progress and publishes it to BusHelper. When
 * showLotteryAlert is true and the bar is full, it shows a dialog and may play a reward video to
 * claim the jackpot. The returned scene is set only when the flow reaches the video.
 */
suspend fun lotteryCodeAlert(showLotteryAlert: Boolean): LotteryResultM {
    // The withdraw flow's Boolean result is ignored; the jackpot steps always follow, after any
    // withdraw dialogs have closed.
    launchWithdrawAction(context = ActivityUtils.getTopActivity())

    // Every exit returns this object; scene stays null unless the flow gets as far as the reward
    // video.
    val lotteryResult = LotteryResultM(null, 0)
    // With the switch off, no request is made and no dialog is shown, but the withdraw action
    // above has already run.
    if (!Api.SP.switchLottery) return lotteryResult
    // var because the progress is fetched again after a claim and replaces this value.
    var info = withContext(Dispatchers.IO) {
        if (!NetworkUtils.isConnected()) {
            // Every failure becomes code -1 with null data, so the check below treats no network,
            // a non-200 reply and an exception the same way.
            BaseEntity<LotteryInfoEntity>(-1, null, "当前网络不可用", false)
        } else {
            // No params: the progress request sends no body fields.
            val request = ApiNet.instance.createRequest("/reward/jackpot/getRewardToUser", null, "post")
            val call = ApiNet.instance.mClient.newCall(request)
            try {
                val response = call.execute()
                if (response.code() != 200) {
                    LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                    BaseEntity<LotteryInfoEntity>(-1, null, response.message() ?: "网络请求错误", false)
                } else {
                    val body = response.body()?.string() ?: ""
                    LogUtils.e(call.request().url(), call.request().headers(), body)
                    GsonUtils.fromJson<BaseEntity<LotteryInfoEntity>>(
                            body,
                            GsonUtils.getType(BaseEntity::class.java, LotteryInfoEntity::class.java)
                    )
                }
            } catch (e: Exception) {
                BaseEntity<LotteryInfoEntity>(-1, null, "网络请求错误", false)
            }
        }
    }
    // Progress is only pushed to the bus when the server returns code 0 with data.
    if (info.code != 0 || info.data == null) return lotteryResult

    // 设置头奖进度
    BusHelper.lotteryProgress = info.data

    // With alerts off, progress is still published to the bus, and the result goes back with scene
    // null.
    if (!showLotteryAlert) return lotteryResult
    // Missing fields fall back to a full bar of 3 and counts of 0.
    val progressMax = info.data?.progressMax ?: 3
    val progressBar = info.data?.progressBar ?: 0
    val lotteryNum = info.data?.lotteryNum ?: 0
    val todayRewardNum = info.data?.todayRewardNum ?: 0

    // Dialogs only appear when the bar is exactly full and hasAlert is still false.
    if (progressBar == progressMax && !hasAlert) {
        // 简约样式不弹框，否则按进度和开关选择头奖弹框或抽奖码弹框
        var dialogResult = 0
        // Example: max 3, bar 3, lotteryNum 1, todayRewardNum 2 and prizesSwitch on, so
        // LotteryEntityDialog is shown; with lotteryNum 2, LotteryCodeDialog is shown instead.
        if (!(Api.SP.simplifySwitchA || Api.SP.simplifySwitchB)) {
            // Here progressBar equals progressMax, so the first dialog is chosen only when
            // lotteryNum < todayRewardNum and prizesSwitch is on.
            dialogResult = if ((progressBar < progressMax || lotteryNum < todayRewardNum) && Api.SP.prizesSwitch) {
                withContext(Dispatchers.Main) {
                    // The coroutine waits until the dialog callback fires. A second resume would
                    // throw IllegalStateException, so the callback must fire exactly once.
                    suspendCoroutine<Int> { cont ->
                        LotteryEntityDialog(ActivityUtils.getTopActivity(), info.data!!).apply {
                            // The value the dialog reports becomes dialogResult, and values 0 and
                            // 2 end the flow below without an ad.
                            setResultCallback { cont.resume(it) }
                            show()
                        }
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    suspendCoroutine<Int> { cont ->
                        LotteryCodeDialog(ActivityUtils.getTopActivity(), info.data!!).apply {
                            setCallback { cont.resume(it) }
                            show()
                        }
                    }
                }
            }
        }

        // Once every code for today is used, hasAlert is set, so later calls skip the dialogs
        // while the bar stays full.
        if (progressBar >= progressMax && lotteryNum >= todayRewardNum) {
            // Example: bar 3 of 3 with lotteryNum 2 and todayRewardNum 2 sets the flag after the
            // dialog and returns without playing an ad.
            hasAlert = true
            return lotteryResult
        }
        // In the simplified style dialogResult stays 0, so the flow ends here with no ad shown.
        if (dialogResult == 0 || dialogResult == 2) return lotteryResult

        // The scene comes from MyUser.adConfig and may be null; it is passed to the reward video
        // and also returned to the caller.
        lotteryResult.scene = if (progressBar >= progressMax) MyUser.adConfig?.scene?.jackpot
        else MyUser.adConfig?.scene?.soonjackpot
        // 播放激励视频
        val adInfo = withContext(Dispatchers.IO) {
            // The ad callback must resume exactly once, or this call never returns.
            suspendCoroutine<TDADUtils.AdInfoM> { cont ->
                TDADUtils.openRewardVideoAd(lotteryResult.scene) {
                    cont.resume(it)
                }
            }
        }
        // The toast reflects Success, Cancel or Fail; only Success carries info, so Cancel and
        // Fail stop at the check below.
        showAdCallbackToast(adInfo.type)
        // Without ad info there is nothing to send as adId or price, so no reward is requested.
        if (adInfo.info == null) return lotteryResult
        // 领取头奖
        val rewardResult = withContext(Dispatchers.Default) {
            // Sends the shown ad's showId and ecpm under the same adId and adrecourcePrice keys
            // that signAction uses.
            val params = mapOf("adId" to adInfo.info.showId, "adrecourcePrice" to adInfo.info.ecpm)
            if (!NetworkUtils.isConnected()) {
                BaseEntity<RewardResultEntity>(-1, null, "当前网络不可用", false)
            } else {
                val request = ApiNet.instance.createRequest("/reward/jackpot/jackpotReward", params, "post")
                val call = ApiNet.instance.mClient.newCall(request)
                try {
                    val response = call.execute()
                    if (response.code() != 200) {
                        LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                        BaseEntity<RewardResultEntity>(-1, null, response.message() ?: "网络请求错误", false)
                    } else {
                        val body = response.body()?.string() ?: ""
                        LogUtils.e(call.request().url(), call.request().headers(), body)
                        GsonUtils.fromJson<BaseEntity<RewardResultEntity>>(
                                body,
                                GsonUtils.getType(BaseEntity::class.java, RewardResultEntity::class.java)
                        )
                    }
                } catch (e: Exception) {
                    BaseEntity<RewardResultEntity>(-1, null, "网络请求错误", false)
                }
            }
        }
        // A failed claim skips the animation, but progress is still fetched again afterwards.
        if (rewardResult.code == 0 && rewardResult.data != null) {
            // The animation finishes before progress is fetched again.
            withContext(Dispatchers.Main) {
                suspendCoroutine<Unit> { cont ->
                    AnimaUtils.start(
                            rewardResult.data?.allRed,
                            diamond = rewardResult.data?.allDiamond
                    ) {
                        cont.resume(Unit)
                    }
                }
            }
        }
        // Progress is read again after the claim so the bus shows the new state.
        info = withContext(Dispatchers.IO) {
            if (!NetworkUtils.isConnected()) {
                BaseEntity<LotteryInfoEntity>(-1, null, "当前网络不可用", false)
            } else {
                val request = ApiNet.instance.createRequest("/reward/jackpot/getRewardToUser", null, "post")
                val call = ApiNet.instance.mClient.newCall(request)
                try {
                    val response = call.execute()
                    if (response.code() != 200) {
                        LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                        BaseEntity<LotteryInfoEntity>(-1, null, response.message() ?: "网络请求错误", false)
                    } else {
                        val body = response.body()?.string() ?: ""
                        LogUtils.e(call.request().url(), call.request().headers(), body)
                        GsonUtils.fromJson<BaseEntity<LotteryInfoEntity>>(
                                body,
                                GsonUtils.getType(BaseEntity::class.java, LotteryInfoEntity::class.java)
                        )
                    }
                } catch (e: Exception) {
                    BaseEntity<LotteryInfoEntity>(-1, null, "网络请求错误", false)
                }
            }
        }
        // If the second fetch fails, the bus keeps the progress published earlier.
        if (info.code == 0 && info.data != null) {
            // 设置头奖进度
            BusHelper.lotteryProgress = info.data
        }
    }
    // Also reached when the bar is not full or hasAlert is already true, with scene still null.
    return lotteryResult
}

// Reports a user behaviour to the server in the background.
fun CoroutineScope.addUserBehavior(type: Int) {
    // Fire-and-forget: the launched job is not returned, and the server reply is dropped.
    launch {
        withContext(Dispatchers.IO) {
            // The blocking request is moved onto the IO dispatcher, so the receiver scope's own
            // dispatcher is never blocked.
            addUserBehaviorRequest(type)
        }
    }
}

//记录用户行为，阻塞
fun addUserBehaviorRequest(type: Int) = ApiNet.post<Any>(Api.App.behaviour, mapOf("type" to type))

// Fetches the latest app version and shows the upgrade dialog when the server returns one.
suspend fun checkVersion() {
    // Hand-built request on the IO dispatcher; every failure collapses into code -1 with null
    // data, which the check after this block turns into a silent return.
    val result: BaseEntity<AppVersionEntity> = withContext(Dispatchers.IO) {
        if (!NetworkUtils.isConnected()) {
            BaseEntity<AppVersionEntity>(-1, null, "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528", false)
        } else {
            val request = ApiNet.instance.createRequest("config/appVersion", null, "get")
            val call = ApiNet.instance.mClient.newCall(request)
            try {
                // execute() blocks the thread, which is why this runs on the IO dispatcher.
                val response = call.execute()
                if (response.code() != 200) {
                    LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                    BaseEntity<AppVersionEntity>(
                        -1,
                        null,
                        response.message() ?: "\u7f51\u7edc\u8bf7\u6c42\u9519\u8bef",
                        false
                    )
                } else {
                    val body = response.body()?.string() ?: ""
                    LogUtils.e(call.request().url(), call.request().headers(), body)
                    GsonUtils.fromJson<BaseEntity<AppVersionEntity>>(
                        body,
                        GsonUtils.getType(BaseEntity::class.java, AppVersionEntity::class.java)
                    )
                }
            } catch (e: Exception) {
                // Any exception thrown while executing the call, reading the body or parsing the
                // JSON becomes the same failure entity.
                BaseEntity<AppVersionEntity>(-1, null, "\u7f51\u7edc\u8bf7\u6c42\u9519\u8bef", false)
            }
        }
    }

    // Every failure branch above yields code -1 with null data, so offline, HTTP and parse errors
    // all end here without showing anything.
    if (result.code != 0 || result.data == null) {
        return
    }

    // The dialog is built and shown on the main thread.
    withContext(Dispatchers.Main) {
        // Suspends until the dialog reports the user's choice, so checkVersion does not return
        // while the dialog is open; if the callback never fires, the caller stays suspended.
        suspendCoroutine<Boolean> {
            UpgradeDialog(ActivityUtils.getTopActivity(), result.data!!).apply {
                // The Boolean choice resumes the coroutine, but it is discarded; checkVersion
                // returns Unit either way.
                setResultCallback { isSure -> it.resume(isSure) }
            }.show()
        }
    }
}

// Withdraw flow: loads the withdraw tabs, picks a withdrawable tab, confirms with the user,
// logs in if needed, submits the withdrawal and shows the outcome.
suspend fun launchWithdrawAction(context: Context): Boolean {
    //获取tab
    val tabData = withContext(Dispatchers.Default) {
        // Offline and HTTP failures produce a code -1 entity, so the code != 0 check below treats
        // every failure the same way.
        if (!NetworkUtils.isConnected()) {
            BaseEntity<List<TabItemEntity>>(-1, null, "当前网络不可用", false)
        } else {
            val request: Request = ApiNet.instance.createRequest("/pay/withdraw/tab", null, "post")
            val call: Call = ApiNet.instance.mClient.newCall(request)
            try {
                val response: Response = call.execute()
                if (response.code() != 200) {
                    LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                    BaseEntity<List<TabItemEntity>>(-1, null, response.message() ?: "网络请求错误", false)
                } else {
                    val body: ResponseBody? = response.body()
                    val json = body?.string() ?: ""
                    LogUtils.e(call.request().url(), call.request().headers(), json)
                    GsonUtils.fromJson<BaseEntity<List<TabItemEntity>>>(
                        json,
                        GsonUtils.getType(BaseEntity::class.java, GsonUtils.getListType(TabItemEntity::class.java))
                    )
                }
            } catch (e: Exception) {
                // Any exception from the call, the body read or parsing becomes code -1, so
                // nothing here escapes the coroutine.
                BaseEntity<List<TabItemEntity>>(-1, null, "网络请求错误", false)
            }
        }
    }
    // Any failure returns false before anything is shown to the user.
    if (tabData.code != 0) {
        return false
    }
    //拿到可提现的
    val tag = tabData.data?.firstOrNull { it.tabType == "CAN" && (it.amount ?: 0.0) != 0.0 }
    // A tab qualifies only if its type is "CAN" and its amount is non-null and non-zero. A null
    // amount counts as 0.0, so it is skipped.
    if (tag == null) {
        return false
    }

    // The confirm dialog uses the passed context, not the top activity, and a false choice returns
    // false with nothing submitted.
    withContext(Dispatchers.Main) {
        // Suspends until the dialog callback reports the user's choice. The callback must resume
        // exactly once, because a second resume throws IllegalStateException.
        suspendCoroutine<Boolean> { cont ->
            //展示提示
            EMWithdrawNowDialog(context, tag.amount).also { ds ->
                ds.callback = { cont.resume(it) }
                ds.show()
            }
        }
    }.let { if (!it) return false }

    //先登录
    if (!Api.SP.isBind || !Api.SP.login) loginAction(context).let {
        // Login runs only when not bound or not logged in, and a false result ends the flow before
        // any withdrawal is sent.
        if (!it) return false
    }

    //执行提现
    val loading = LoadingDialog(context)
    // Opened only after the user has confirmed and is logged in, just before the submit.
    loading.show()
    withContext(Dispatchers.Default) {
        // A tab without an id is submitted with configId 0.
        val params = mapOf("configId" to (tag.id ?: 0L))
        if (!NetworkUtils.isConnected()) {
            BaseEntity<WithdrawResultEntity>(-1, null, "当前网络不可用", false)
        } else {
            val request: Request = ApiNet.instance.createRequest("/pay/withdraw/withdraw", params, "post")
            val call: Call = ApiNet.instance.mClient.newCall(request)
            try {
                val response: Response = call.execute()
                if (response.code() != 200) {
                    LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                    BaseEntity<WithdrawResultEntity>(-1, null, response.message() ?: "网络请求错误", false)
                } else {
                    val body: ResponseBody? = response.body()
                    val json = body?.string() ?: ""
                    LogUtils.e(call.request().url(), call.request().headers(), json)
                    GsonUtils.fromJson<BaseEntity<WithdrawResultEntity>>(
                        json,
                        GsonUtils.getType(BaseEntity::class.java, WithdrawResultEntity::class.java)
                    )
                }
            } catch (e: Exception) {
                BaseEntity<WithdrawResultEntity>(-1, null, "网络请求错误", false)
            }
        }
    }.also {
        // Dismissed before any branch, so the loading dialog never stays open behind the result
        // dialogs or the early return.
        loading.dismiss()
        // A failed submit shows the server message and still returns true. Only failures before
        // the submit (no tabs, no withdrawable tab, user declines, login fails) return false.
        if (it.code != 0) {
            // Returns true even though nothing was paid out, so callers cannot tell this case from
            // a success.
            showToast(it.msg)
            //提现错误了
            return true
        }
        // Only an explicit isAudit == false counts as paid out. Null data or a null isAudit falls
        // through to the reason check and then the apply-success branch.
        if (it.data?.isAudit == false) {
            showToast("提现成功")
            PlayTool.playStart(price(tag.amount))
            // With withdrawCompleteSwitch on, the toast is the only feedback and no dialog is
            // awaited.
            if (!Api.SP.withdrawCompleteSwitch) {
                // With the switch off, the flow waits here until the success dialog is dismissed
                // by any means.
                withContext(Dispatchers.Main) {
                    suspendCoroutine<Unit> { cont ->
                        WithdrawSuccessDialog(context, tag.amount ?: 0.0).also { ws ->
                            ws.setOnDismissListener { cont.resume(Unit) }
                            ws.show()
                        }
                    }
                }
            }
        } else if (it.data?.reason == "检测账号存在异常，有疑问请联系客服" || it.data?.reason == "检测账号存在异常，本次提现失败") {
            // Only these two exact reason strings get a bare toast; any other reason, or null
            // data, goes to the apply-success branch.
            showToast(it.data?.reason ?: "")
        } else {
            // Same switch as above: off waits for the apply dialog to be dismissed, on shows only
            // a toast.
            if (!Api.SP.withdrawCompleteSwitch) {
                withContext(Dispatchers.Main) {
                    suspendCoroutine<Unit> { cont ->
                        WithdrawApplySuccessDialog(context).also { ws ->
                            ws.setOnDismissListener { cont.resume(Unit) }
                            ws.show()
                        }
                    }
                }
            } else {
                showToast("提现申请成功")
            }
        }
    }
    //重新获取列表
    withContext(Dispatchers.Default) {
        // Reached only when the submit returned code 0.
        if (!NetworkUtils.isConnected()) {
            BaseEntity<List<TabItemEntity>>(-1, null, "当前网络不可用", false)
        } else {
            val request: Request = ApiNet.instance.createRequest("/pay/withdraw/tab", null, "post")
            val call: Call = ApiNet.instance.mClient.newCall(request)
            try {
                val response: Response = call.execute()
                if (response.code() != 200) {
                    LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                    BaseEntity<List<TabItemEntity>>(-1, null, response.message() ?: "网络请求错误", false)
                } else {
                    val body: ResponseBody? = response.body()
                    val json = body?.string() ?: ""
                    LogUtils.e(call.request().url(), call.request().headers(), json)
                    GsonUtils.fromJson<BaseEntity<List<TabItemEntity>>>(
                        json,
                        GsonUtils.getType(BaseEntity::class.java, GsonUtils.getListType(TabItemEntity::class.java))
                    )
                }
            } catch (e: Exception) {
                BaseEntity<List<TabItemEntity>>(-1, null, "网络请求错误", false)
            }
        }
    }
    // After the second tab fetch, BusHelper is asked to reload the tab tags, and the flow reports
    // true.
    BusHelper.reloadTabTags()
    return true
}

/**
 * Returns true when the card check is off or the card is known to be handled. Otherwise it may log
 * in by phone, ask the server and offer the card page, and returns false in every such case where
 * the card is still unhandled.
 */
suspend fun cardCheckAction(context: Context): Boolean {
    // With the check switched off, every caller is allowed through without a request.
    if (!Api.SP.cardEstimateSwitch) {
        return true
    }
    // Captured once and reused both for login and for launching the card page.
    val topActivity = ActivityUtils.getTopActivity()
    // Without a phone binding, the user must log in first, and a failed or cancelled login returns
    // false.
    if (!Api.SP.isPhoneBind) {
        if (!LoginUtils.start(topActivity)) {
            return false
        }
        // Ask the server whether the card has been handled
        Api.SP.isHandleCard =
            withContext(Dispatchers.Default) {
                // Same request pattern as the other helpers, except the answer is reduced to a
                // Boolean and stored in Api.SP.isHandleCard.
                val entity: BaseEntity<Boolean> = if (!NetworkUtils.isConnected()) {
                    BaseEntity<Boolean>(-1, null, "当前网络不可用", false)
                } else {
                    val request: Request = ApiNet.instance.createRequest("/cps/handleCard/handleCard", null, "post")
                    val call: Call = ApiNet.instance.mClient.newCall(request)
                    try {
                        val response: Response = call.execute()
                        if (response.code() != 200) {
                            LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                            BaseEntity<Boolean>(-1, null, response.message() ?: "网络请求错误", false)
                        } else {
                            val body: ResponseBody? = response.body()
                            val json = body?.string() ?: ""
                            LogUtils.e(call.request().url(), call.request().headers(), json)
                            val parsed: BaseEntity<Boolean> = GsonUtils.fromJson(
                                json,
                                GsonUtils.getType(BaseEntity::class.java, Boolean::class.javaObjectType)
                            )
                            parsed
                        }
                    } catch (e: Exception) {
                        // Any failure, including a parse error, yields data false rather than
                        // propagating.
                        BaseEntity<Boolean>(-1, null, "网络请求错误", false)
                    }
                }
                // Offline, non-200, exception and null data all collapse to false, meaning "not
                // handled".
                entity.data ?: false
            }
        // Without a phone binding, a not-handled answer returns false here and never shows the
        // card dialog.
        if (!Api.SP.isHandleCard) {
            return false
        }
    }
    // A stored true takes the empty branch and falls through to return true without asking the
    // server.
    @Suppress("ControlFlowWithEmptyBody")
    if (Api.SP.isHandleCard) {
    } else {
        // Only reached when the phone was already bound and the stored flag is false, so the
        // server is asked again before prompting.
        Api.SP.isHandleCard =
            withContext(Dispatchers.Default) {
                val entity: BaseEntity<Boolean> = if (!NetworkUtils.isConnected()) {
                    BaseEntity<Boolean>(-1, null, "当前网络不可用", false)
                } else {
                    val request: Request = ApiNet.instance.createRequest("/cps/handleCard/handleCard", null, "post")
                    val call: Call = ApiNet.instance.mClient.newCall(request)
                    try {
                        val response: Response = call.execute()
                        if (response.code() != 200) {
                            LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                            BaseEntity<Boolean>(-1, null, response.message() ?: "网络请求错误", false)
                        } else {
                            val body: ResponseBody? = response.body()
                            val json = body?.string() ?: ""
                            LogUtils.e(call.request().url(), call.request().headers(), json)
                            val parsed: BaseEntity<Boolean> = GsonUtils.fromJson(
                                json,
                                GsonUtils.getType(BaseEntity::class.java, Boolean::class.javaObjectType)
                            )
                            parsed
                        }
                    } catch (e: Exception) {
                        BaseEntity<Boolean>(-1, null, "网络请求错误", false)
                    }
                }
                entity.data ?: false
            }
        // Still unhandled after the server check, so the user is offered the card page.
        if (!Api.SP.isHandleCard) {
            // The dialog is not cancelable, so this coroutine resumes only through the callback,
            // which passes the user's choice.
            val value = suspendCoroutine<Boolean> { continuation ->
                val dialog = CardDialog(context)
                dialog.callback = {
                    continuation.resume(it)
                    dialog.dismiss()
                }
                dialog.setCancelable(false)
                dialog.show()
            }
            // Accepting opens the card page, but isHandleCard is not updated here, so the next
            // call asks the server again.
            if (value) {
                // Ad ids per app flavor
                val releaseAdId = when ("ys") {
                    "zs" -> 1607
                    "zsq" -> 1608
                    "hsq" -> 1609
                    "ys" -> 1610
                    "cs" -> 1611
                    "hdd" -> 1612
                    "hs" -> 1613
                    "zhs" -> 1614
                    else -> 0
                }
                // The when subject is the fixed string "ys", so releaseAdId is 1610 and debugAdId
                // is 485.
                val debugAdId = when ("ys") {
                    "zs" -> 482
                    "zsq" -> 483
                    "hsq" -> 484
                    "ys" -> 485
                    "cs" -> 486
                    "hdd" -> 487
                    "hs" -> 488
                    "zhs" -> 489
                    else -> 0
                }
                // Api.isDebug selects the debug address with debugAdId, or else the release
                // address with releaseAdId.
                WebViewActivity.startActivity(
                    launchActivity = topActivity,
                    targetTitle = "办卡",
                    targetUrl = Api.isDebug.opt(
                        "http://h5-debug.example/caishenka/template/hsq/cooker/index.html?adid=$debugAdId&adPlatform=ks",
                        "https://h5.example/caishenka/template/hsq/cooker/index.html?adid=$releaseAdId&adPlatform=ks"
                    )
                )

                // Both choices return false, so a caller proceeds only when the card is already
                // handled or the check is switched off.
                return false
            } else {
                return false
            }
        }
    }
    // Reached when the stored or freshly fetched flag is true.
    return true
}

/**
 * Boolean ternary: true.opt(a, o) returns a, and false returns o. Both arguments are evaluated
 * before the call. Example: (isBind && login).opt(1, 0) gives 1 only when both are true.
 */
fun <T> Boolean.opt(a: T, o: T): T {
    return if (this) a else o
}
