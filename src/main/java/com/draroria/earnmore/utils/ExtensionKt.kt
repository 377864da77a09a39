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
                dialog.setResultCallback { ky ->
                    it.resume(ky)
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
    if (invokeResult.code != 0) {
        showToast(invokeResult.msg)
        return SignResultEntity(SignResultEntity.ResultType.None, null)
    }
    // Set as soon as the reward call succeeds, so it stays set even if the withdrawal below fails
    // or login is cancelled.
    Api.SP.setSignState(true)

    val invokeData = invokeResult.data
    val moneyReward = invokeData?.firstOrNull { it.rewardType == 3 }
    if (moneyReward == null) {
        // The balance is fetched before the animation, and the titles are set only after the
        // animation's completion callback.
        val homeEntity = withContext(Dispatchers.IO) {
            ApiNet.post<HomeInfoEntity>("/user/user/getIndexUser").data
        }
        withContext(Dispatchers.Main) {
            suspendCoroutine<Unit> {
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
        redBagView?.setTitle("${homeEntity?.redPacketBalance.price()}元")
        diamondView?.setTitle(homeEntity?.diamondBalance.price())
    } else {
        if (!Api.SP.login || !Api.SP.isBind) {
            withContext(Dispatchers.Main) {
                suspendCoroutine<Unit> {
                    val dialog = LoginDialog(ActivityUtils.getTopActivity())
                    dialog.setResultCallback {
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
                moneyReward.amount.price()
            }元现金奖励，请登录后重试")
            return SignResultEntity(SignResultEntity.ResultType.Money, null)
        }
        val signResult = withContext(Dispatchers.IO) {
            ApiNet.post<Boolean>("/pay/withdraw/signInWithdraw", mapOf("redNumber" to sign?.day))
        }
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
        val r = withContext(Dispatchers.Main) {
            suspendCoroutine<Int> {
                val dialog = Sign7V2Dialog(ActivityUtils.getTopActivity(), sign, true)
                dialog.setResultCallback { ky ->
                    it.resume(ky)
                }
                dialog.show()
            }
        }
        if (r == 1) {
            FlutterMainActivity.startWeb(
                ActivityUtils.getTopActivity(),
                "我的话费",
                false.opt("https://th5.portal.example/app/ddk/#/pages/callCharge/index",
                    "https://h5.portal.example/app/ddk/#/pages/callCharge/index")
            )
        }
    }
    lotteryCodeAlert(true)
    // MoneyDone only when a rewardType 3 entry was present and withdrawn.
    return if (moneyReward != null) {
        SignResultEntity(SignResultEntity.ResultType.MoneyDone, null)
    } else {
        SignResultEntity(SignResultEntity.ResultType.Normal, null)
    }
}
