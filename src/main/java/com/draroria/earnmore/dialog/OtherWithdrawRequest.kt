/*
 * Request helpers for the no-threshold withdraw activity. A red packet goes through these steps:
 * watchWithdrawVideo plays a rewarded ad on the main thread, openRedBag sends the ad result with
 * the packet's position, and for a won packet doGotoPick ensures login, calls withdrawRedBag and
 * closes the dialog. fetchData, openRedBag and withdrawRedBag block, so they need a background
 * context. openOverAlertResult builds the end-of-activity callback that jumps to tab 0 when its
 * button is chosen.
 */
package com.draroria.earnmore.dialog

import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.draroria.earnmore.entity.OtherWithdrawEntity
import com.draroria.earnmore.entity.WithdrawSucceedUserEntity
import com.draroria.earnmore.tab.adParams
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.BusHelper
import com.draroria.earnmore.utils.MyUser
import com.draroria.earnmore.utils.PlayTool
import com.draroria.earnmore.utils.loginAction
import com.draroria.earnmore.utils.price
import com.draroria.earnmore.utils.showMoney
import com.draroria.earnmore.utils.showToast
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 无门槛提现活动：今天的红包按位置 position 区分

fun fetchData() = ApiNet.post<WithdrawSucceedUserEntity>(Api.App.withdrawalSucceedUser)

/**
 * 开红包前的激励视频
 */
suspend fun watchWithdrawVideo() = withContext(Dispatchers.Main) {
    // suspendCoroutine turns the ad callback into a return value. The callback must fire exactly
    // once: resuming twice throws, and never resuming leaves the caller suspended.
    suspendCoroutine<TDADUtils.AdInfoM> { c -> TDADUtils.openRewardVideoAd(MyUser.adConfig?.scene?.withdraw) { c.resume(it) } }
}

/**
 * 看完视频开红包，data.amount 为 0 表示没抽中
 */
fun openRedBag(info: TDADUtils.AdInfoM, position: Int) =
    ApiNet.post<OtherWithdrawEntity.Day>(Api.App.withdrawalActivityVideo, adParams(info.info) + ("position" to position))

/**
 * 抽中后提现到微信需要登录
 */
suspend fun hasLogin(dialog: OtherWithdrawDialog, item: OtherWithdrawEntity.Day): Boolean {
    // Shows a toast with the amount before the login flow; the Boolean returned is loginAction's
    // result.
    showToast("登录后${price(item.amount)}元即可提现到微信")
    return loginAction(dialog.context)
}

/**
 * 抽中的红包提现到微信
 */
fun withdrawRedBag(position: Int) = ApiNet.post<Boolean>(Api.App.activityWithdraw, mapOf("position" to position))

/**
 * 点击"点击提现"的红包：登录后提现，成功后关闭弹窗
 */
suspend fun doGotoPick(item: OtherWithdrawEntity.Day, dialog: OtherWithdrawDialog, position: Int) {
    // Login is needed when either flag is false. If hasLogin then returns false, nothing is
    // requested.
    if ((!Api.SP.isBind || !Api.SP.login) && !hasLogin(dialog, item)) return
    val result = withContext(Dispatchers.IO) { withdrawRedBag(position) }
    // Any result other than data == true, including null, shows the message and keeps the dialog
    // open.
    if (result.data != true) return showToast(result.msg)
    // The item is updated in place to type 3 before the sound and amount feedback.
    item.withdrawalActivityToReceiveType = 3
    PlayTool.playStart(price(item.amount))
    showMoney(item.amount)
    // Dismissed only after a successful withdrawal.
    dialog.dismiss()
}

/**
 * 活动结束弹窗：点按钮去首页继续赚钱
 */
@Suppress("UNUSED_PARAMETER")
fun openOverAlertResult(dialog: RedBagOverDialog): (Boolean) -> Unit = { if (it) BusHelper.showFragmentByIndex(0) }
