/*
 * Drives the withdrawal page. startCheck loads the chance, selects a tier, and either withdraws
 * straight away or shows the sign dialog at most once per launch; withdrawAction withdraws a given
 * tier or the selected one. withdraw runs its steps in order: optional reward video, login check,
 * request, then a success toast or dialog, page reload and tab tag refresh. It runs in its own
 * MainScope, which nothing here cancels.
 */
package com.draroria.earnmore.tab.withdraw

import com.brararel.factorypush.LoadingDialog
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.draroria.earnmore.dialog.Sign7MainDialog
import com.draroria.earnmore.dialog.WithdrawApplySuccessDialog
import com.draroria.earnmore.dialog.WithdrawSuccessDialog
import com.draroria.earnmore.entity.WithdrawChanceEntity
import com.draroria.earnmore.entity.WithdrawInfoEntity
import com.draroria.earnmore.entity.WithdrawResultEntity
import com.draroria.earnmore.otherViews.sign.showSignResult
import com.draroria.earnmore.otherViews.sign.signPending
import com.draroria.earnmore.tab.watchRewardVideo
import com.draroria.earnmore.utils.BusHelper
import com.draroria.earnmore.utils.MyUser
import com.draroria.earnmore.utils.PlayTool
import com.draroria.earnmore.utils.loginAction
import com.draroria.earnmore.utils.price
import com.draroria.earnmore.utils.showToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 提现：提现机会、档位选择、发起提现
 */
class WithdrawPresenter(private val view: IWithdrawView) : CoroutineScope by MainScope() {

    private var chance: WithdrawChanceEntity? = null

    /**
     * True only when chance data has loaded and chance equals 1.
     */
    fun hasChance() = chance?.chance == 1

    /**
     * 加载提现机会并选中档位。index（红包档位在前、钻石在后）指定档位时直接提现；
     * 否则选中顶部可提的档位；今日还没签到、本次启动还没弹过签到就弹出提现页的签到弹窗
     */
    fun startCheck(index: Int = -1) {
        launch {
            chance = withContext(Dispatchers.IO) { ApiNet.post<WithdrawChanceEntity>(Api.App.chanceWithdraw) }.data
            view.withdrawChance(chance)
            val items = view.getRedList() + view.getDiamondList()
            // index counts red tiers first, then diamond tiers; with 3 red tiers, index 3 is the
            // first diamond tier. An out-of-range index or -1 falls back to the tier whose id
            // matches the tab item.
            val item = items.getOrNull(index) ?: items.firstOrNull { it.id == view.getTabItem()?.id?.toInt() }
            item?.let { view.refreshItemInfo(it) }
            if (index >= 0) {
                // With an index, withdraw is called even when no tier was found, and it then shows
                // the select prompt.
                withdraw(item)
            } else if (!Api.SP.showedSignDialog && signPending()) {
                // The flag is set before the dialog shows, so the dialog appears at most once even
                // if it is dismissed.
                Api.SP.showedSignDialog = true
                Sign7MainDialog(view.getMyContext(), MyUser.adConfig?.scene?.sign, "withdraw").apply {
                    callback = { isSuccess, reward, tomorrow, _ ->
                        if (isSuccess && reward != null && tomorrow != null) {
                            // After a successful sign, the page reloads before the result dialog.
                            view.initData(false)
                            showSignResult(view.getMyContext(), tomorrow, reward)
                        }
                    }
                }.show()
            }
        }
    }

    /**
     * 提现传入的档位，为空时提现选中的档位
     */
    fun withdrawAction(item: WithdrawInfoEntity.Item?) {
        // With no tier given, the selected tier across both lists is used.
        launch { withdraw(item ?: (view.getRedList() + view.getDiamondList()).firstOrNull { it.isSelected }) }
    }

    private suspend fun withdraw(item: WithdrawInfoEntity.Item?) {
        if (item == null) return showToast("请选择提现金额")
        // 提现激励广告
        if (Api.SP.withdrawCashAdSwitch && watchRewardVideo(MyUser.adConfig?.scene?.withdraw) == null) return
        // Login runs only when the user is not bound or not logged in; a refused login stops here.
        if ((!Api.SP.isBind || !Api.SP.login) && !loginAction(view.getMyContext())) return showToast("提现需要进行登录")
        view.refreshUserInfo()
        val loading = LoadingDialog(view.getMyContext())
        loading.show()
        val result = withContext(Dispatchers.IO) {
            ApiNet.post<WithdrawResultEntity>(Api.App.withdraw, mapOf("configId" to item.id))
        }
        // Dismissed before the code check, so the loading dialog never stays up on an error.
        loading.dismiss()
        if (result.code != 0) return showToast(result.msg)
        // isAudit false means an immediate payout; true or missing is handled as an application.
        if (result.data?.isAudit == false) {
            PlayTool.playStart(price(item.amount))
            // The completion switch chooses a toast over the success dialog.
            if (Api.SP.withdrawCompleteSwitch) showToast("提现成功")
            else WithdrawSuccessDialog(view.getMyContext(), item.amount ?: 0.0).show()
        } else {
            if (Api.SP.withdrawCompleteSwitch) showToast("提现申请成功")
            else WithdrawApplySuccessDialog(view.getMyContext()).show()
        }
        // The page and tab tags refresh only after a successful request.
        view.initData(false)
        BusHelper.refreshTabTags()
    }
}
