/*
 * Backs the limited-time full-amount withdraw dialog. requestLimitInfo is a blocking fetch of the
 * progress data. onLimitClick runs login, then a rewarded video, then the goWithdraw request, in
 * that order. It either closes the dialog after showing the paid amount or has the dialog reload
 * its progress.
 */
package com.draroria.earnmore.dialog

import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.draroria.earnmore.entity.LimitRewardInfoEntity
import com.draroria.earnmore.tab.adParams
import com.draroria.earnmore.tab.watchRewardVideo
import com.draroria.earnmore.utils.MyUser
import com.draroria.earnmore.utils.PlayTool
import com.draroria.earnmore.utils.loginAction
import com.draroria.earnmore.utils.price
import com.draroria.earnmore.utils.showMoney
import com.draroria.earnmore.utils.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 限时满额提现的进度：答题抽中的红包、三档门槛和剩余毫秒
 */
@Suppress("UNUSED_PARAMETER")
fun requestLimitInfo(dialog: QuestionLimitDialog) = ApiNet.post<LimitRewardInfoEntity>(Api.App.daywithdrawPreview)

/**
 * 去提现：提现到微信需先登录。看完激励视频增加进度，满门槛时服务端提现并返回金额，否则刷新进度
 */
suspend fun onLimitClick(dialog: QuestionLimitDialog) {
    // Login is required when either flag is false, and a failed login stops with a toast.
    if ((!Api.SP.isBind || !Api.SP.login) && !loginAction(dialog.context)) return showToast("提现需要进行登录")
    // A null ad result ends the flow silently, with no request and the dialog left open.
    val info = watchRewardVideo(MyUser.adConfig?.scene?.withdraw) ?: return
    val result = withContext(Dispatchers.IO) { ApiNet.post<Double>(Api.App.goWithdraw, adParams(info)) }
    val amount = result.data
    // Failure means a non-zero code or a missing amount. The dialog then reloads its progress
    // instead of closing.
    if (result.code != 0 || amount == null) {
        showToast(result.msg)
        dialog.requestForData()
        return
    }
    // Success plays the sound, shows the amount, then closes the dialog.
    PlayTool.playStart(price(amount))
    showMoney(amount)
    dialog.dismiss()
}
