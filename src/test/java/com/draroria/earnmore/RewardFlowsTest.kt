/*
 * Drives single reward flows under Robolectric and checks the user record that Backend keeps. The
 * flows are signing, the lottery, quick and Flutter withdraws, card checks and ad results. The
 * user is built up front and put into backend.users under its deviceId, and every request carries
 * that deviceId, so assertions can read the user fields directly. Suspend flows run in MainScope
 * through start(), hosted by a bare AppCompatActivity or a Flutter page. tap() waits for a dialog
 * of a given type to show and clicks one of its views, and a flow counts as finished once its job
 * completes.
 */
package com.draroria.earnmore

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.anythink.core.api.ATSDK
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.blankj.utilcode.util.Utils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.draroria.AppService
import com.draroria.earnmore.activity.SignActivity
import com.draroria.earnmore.dialog.CardDialog
import com.draroria.earnmore.dialog.CommonAlertDialog
import com.draroria.earnmore.dialog.EMWithdrawNowDialog
import com.draroria.earnmore.dialog.LoginDialog
import com.draroria.earnmore.dialog.LotteryBackDialog
import com.draroria.earnmore.dialog.LotteryEntityDialog
import com.draroria.earnmore.dialog.OtherWithdrawDialog
import com.draroria.earnmore.dialog.RedBagOverDialog
import com.draroria.earnmore.dialog.Sign7V2Dialog
import com.draroria.earnmore.dialog.WithdrawChanceDialog
import com.draroria.earnmore.dialog.WithdrawApplySuccessDialog
import com.draroria.earnmore.dialog.WithdrawSuccessDialog
import com.brararel.savemoney.entity.SMWithdrawInfoEntity
import com.draroria.earnmore.flutter.FlutterHandler
import com.draroria.earnmore.flutter.FlutterMainActivity
import com.draroria.earnmore.nativeWeb.WebViewActivity
import com.draroria.earnmore.otherViews.OtherWithdrawView
import com.draroria.earnmore.otherViews.RedBagView
import com.draroria.earnmore.otherViews.RoundRedBagView
import com.draroria.earnmore.tab.LiveFragment
import com.draroria.earnmore.tab.QuestionFragment
import com.draroria.earnmore.tab.WithdrawFragment
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.BusHelper
import com.draroria.earnmore.utils.RoundHandler
import com.draroria.earnmore.utils.hasAlert
import com.draroria.earnmore.utils.launchWithdrawAction
import com.draroria.earnmore.utils.lotteryCodeAlert
import com.draroria.earnmore.utils.price
import io.flutter.plugin.common.MethodCall
import java.time.Duration
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Reward, lottery, withdraw, card-check and ad flows against the backend and ad stand-ins. */
@RunWith(RobolectricTestRunner::class)
class RewardFlowsTest {
    private val backend = Backend()
    /**
     * The record is created before any request and registered in setUp, so the app and the
     * assertions share it.
     */
    private val user = Backend.User(1, "dev-rw", "")

    @Before
    fun setUp() {
        Utils.init(RuntimeEnvironment.getApplication())
        backend.start()
        // Registered under its deviceId, so requests that carry that header map to this object.
        backend.users[user.deviceId] = user
        Api.App.host = backend.baseUrl
        ApiNet.instance.headersCallback = { mapOf("deviceId" to user.deviceId) }
        ATSDK.init(RuntimeEnvironment.getApplication(), "app", "key")
        TDADUtils.instance.appHasInit = true
        Api.SP.switchLottery = false
        Api.SP.withdrawCashAdSwitch = false
        Api.SP.withdrawCompleteSwitch = false
        // hasAlert is top-level state shared by all tests, so it is reset before each one.
        hasAlert = false
    }

    @After
    fun tearDown() {
        backend.stop()
        // stubCloseEarly is static; if it were left true, every later reward video in the run
        // would close early.
        ATRewardVideoAd.stubCloseEarly = false
        //开关存在 SPUtils 里，别的测试类不该看到
        Api.SP.cardEstimateSwitch = false
        Api.SP.webCastSwitch = false
        Api.SP.withdrawActivitySwitch = false
        ApiNet.instance.headersCallback = null
    }

    /**
     * The theme is set on the instance before setup(), because AppCompat needs an AppCompat theme
     * when its views are created.
     */
    private fun host(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .apply { get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar) }.setup().get()

    /**
     * Each flow runs on the main dispatcher, so it advances only as the main looper runs.
     */
    private fun start(block: suspend CoroutineScope.() -> Unit): Job = MainScope().launch(block = block)

    //等到该类弹窗出现，点其中的 id
    private inline fun <reified D : Dialog> tap(id: Int): D {
        // Both the type and isShowing are checked, because getLatestDialog keeps returning a
        // dismissed dialog.
        runUntil { (ShadowDialog.getLatestDialog() as? D)?.isShowing == true }
        return (ShadowDialog.getLatestDialog() as D).also { it.findViewById<View>(id).performClick() }
    }

    private fun RecyclerView.click(position: Int) {
        runUntil { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * The text is read from the toast's view: the view itself when it is a TextView, otherwise its
     * android.R.id.message child, and null when there is no toast or no text.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.let { v ->
        (v as? TextView ?: v.findViewById(android.R.id.message))?.text?.toString()
    }

    @Test
    fun signDeclinedSendsNothingThenSignWithVideoDoublesTheReward() {
        host()
        // Closing the dialog ends the flow without a sign request, so signedDays stays empty.
        var job = start { AppService().homeSignDialog() }
        tap<Sign7V2Dialog>(R.id.iv_close)
        runUntil { job.isCompleted }
        assertTrue(user.signedDays.isEmpty())

        job = start { AppService().homeSignDialog() }
        tap<Sign7V2Dialog>(R.id.rlDoubleGet)
        // 之后的一键提现弹窗（余额已够 0.3 元档）关掉
        tap<EMWithdrawNowDialog>(R.id.iv_close)
        runUntil { job.isCompleted }
        assertEquals(setOf(1), user.signedDays)
        // Signing with the video doubles the reward to 0.6 red and also pays 200 diamonds.
        assertEquals(0.6, user.red, 1e-9)
        assertEquals(200.0, user.diamond, 1e-9)
        assertTrue(Api.SP.signState)
    }

    @Test
    fun signCashDayLogsInFirstAndWithdrawsTheCash() {
        Api.SP.login = false
        // Days 1 and 2 are done and the last sign was yesterday, so today is day 3.
        user.signedDays += setOf(1, 2)
        user.lastSignDate = LocalDate.now().minusDays(1)
        host()
        val job = start { AppService().homeSignDialog() }
        tap<Sign7V2Dialog>(R.id.rlDoubleGet)
        // The flow asks to log in first; tv_ok logs in, and the 0.3 goes out as a withdrawal with
        // id 0.
        tap<LoginDialog>(R.id.tv_ok)
        runUntil { job.isCompleted }
        assertEquals(listOf(0 to 0.3), user.withdrawals)

        // 签到页：不登录领不到现金，不弹签到成功；登录提到微信后，结果是领到的现金
        Api.SP.login = false
        // Two passes: the first closes the login dialog, the second accepts it. Before each pass,
        // day 3 is removed and the date is moved back, so the page offers the same sign again.
        for (login in listOf(false, true)) {
            user.signedDays -= 3
            user.lastSignDate = LocalDate.now().minusDays(1)
            val page = Robolectric.buildActivity(SignActivity::class.java).setup().get().findViewById<View>(R.id.fl_content)
            // The title shows 2 days, which confirms the reset took effect before the tap.
            runUntil { page.findViewById<TextView>(R.id.tv_sign_title)?.text == "已连续签到2天" }
            page.findViewById<View>(R.id.btn_sign).performClick()
            tap<LoginDialog>(if (login) R.id.tv_ok else R.id.iv_close)
            runUntil { page.findViewById<TextView>(R.id.tv_sign_title).text == "已连续签到3天" }
            // Two seconds of clock let a late result dialog show before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val result = ShadowDialog.getLatestDialog() as? CommonAlertDialog
            // With login, the result dialog shows 0.3元; without it, the latest dialog is not a
            // CommonAlertDialog, so the value is null.
            assertEquals(if (login) "0.3元" else null, result?.findViewById<TextView>(R.id.tvRedEnvelopeAmount)?.text?.toString())
        }
        // Only the logged-in pass adds a withdrawal, which gives two 0.3 entries together with the
        // one from the first part.
        assertEquals(listOf(0 to 0.3, 0 to 0.3), user.withdrawals)
    }

    @Test
    fun fullJackpotBarOffersACodeAndTheVideoRaisesTheBalance() {
        Api.SP.switchLottery = true
        Api.SP.prizesSwitch = true
        user.lotteryBar = 3
        host()
        val job = start { lotteryCodeAlert(true) }
        tap<LotteryEntityDialog>(R.id.tv_ok)
        runUntil { job.isCompleted }
        assertTrue(user.red > 0)
        // One lottery entry is recorded, and the shared progress bar goes back to 0.
        assertEquals(1, user.lotteryNum)
        assertEquals(0, BusHelper.lotteryProgress?.progressBar)
    }

    @Test
    fun flutterBackPressOffersTheLotteryAndClosingLeavesThePage() {
        Api.SP.switchLottery = true
        val activity = Robolectric.buildActivity(FlutterMainActivity::class.java).setup().get()
        // Messages sent on this messenger reach the page's method-channel handler as if they came
        // from Dart.
        val dart = activity.flutterEngine!!.dartExecutor.binaryMessenger
        dart.send("f_earn_more_method_channel", MethodCall("onBackPress", null))
        // iv_btn takes the watch option, and the page stays open.
        val dialog = tap<LotteryBackDialog>(R.id.iv_btn)
        //进度来自服务端：0/3，再看 3 次
        assertEquals("再看3次", dialog.findViewById<TextView>(R.id.tv_memo).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(!activity.isFinishing)
        dart.send("f_earn_more_method_channel", MethodCall("onBackPress", null))
        // Waits for a new LotteryBackDialog instance, not the first one.
        runUntil { ShadowDialog.getLatestDialog() !== dialog }
        tap<LotteryBackDialog>(R.id.iv_close)
        // Closing the second dialog finishes the page.
        runUntil { activity.isFinishing }
    }

    @Test
    fun otherWithdrawRedPacketsOpenAfterVideosThenTheActivityEnds() {
        Api.SP.showedSignDialog = true
        Api.SP.withdrawActivitySwitch = true
        Api.SP.isBind = true
        Api.SP.login = true
        Api.SP.subjectSwitch = true
        user.isBind = true
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        //首页答题页的信息流广告先上报一次
        runUntil { user.adShows == 1 }
        activity.showFragmentByTitle("提现")
        val page = activity.supportFragmentManager.fragments.filterIsInstance<WithdrawFragment>().single().requireView()
        // Position 2 is the entry that opens the red-packet dialog.
        page.findViewById<OtherWithdrawView>(R.id.otherWithdrawView).findViewById<RecyclerView>(R.id.rcv_other_withdraw).click(2)
        runUntil { ShadowDialog.getLatestDialog() is OtherWithdrawDialog }
        val grid = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rcv_red)
        val memo = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_other)
        assertEquals("每天赢无门槛提现机会", memo.text.toString())
        // Six packets, each opened through one video, so after packet i adShows passes i + 1; for
        // example, i = 0 waits for 2.
        for (i in 0 until 6) {
            grid.click(i)
            runUntil { backend.users.getValue(user.deviceId).adShows > i + 1 }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // After the sixth packet the over dialog appears, and its button closes it.
        tap<RedBagOverDialog>(R.id.tv_over_btn)
        assertEquals("今日机会已用完，明天再来", memo.text.toString())
        // Two of the packets paid out, as withdrawals with id 0 of 0.3 and 0.5.
        assertEquals(listOf(0 to 0.3, 0 to 0.5), user.withdrawals)
    }

    @Test
    fun quickWithdrawGoesToAuditAndARefusalShowsTheServersReason() {
        Api.SP.isBind = true
        Api.SP.login = true
        user.isBind = true
        //只剩 20 元档可提，超过 10 元要审核
        user.withdrawals += listOf(1 to 0.3, 2 to 1.0, 3 to 5.0)
        // Tiers 1 to 3 are already used, so only the 20.0 tier is left.
        user.red = 20.0
        host()
        var job = start { launchWithdrawAction(RuntimeEnvironment.getApplication()) }
        tap<EMWithdrawNowDialog>(R.id.rl_btn)
        // 20 is above the 10 limit, so the withdrawal goes to audit and the apply-success dialog
        // follows.
        tap<WithdrawApplySuccessDialog>(R.id.tv_ok)
        runUntil { job.isCompleted }
        assertEquals(4 to 20.0, user.withdrawals.last())

        //服务端拒绝（未登录）时提示服务端的原因
        user.isBind = false
        user.withdrawals.clear()
        user.red = 1.0
        job = start { launchWithdrawAction(RuntimeEnvironment.getApplication()) }
        tap<EMWithdrawNowDialog>(R.id.rl_btn)
        runUntil { job.isCompleted }
        assertEquals("请先登录", toast())
    }

    @Test
    fun flutterWithdrawThenChanceDialogPlaysTheContinueReward() {
        Api.SP.isBind = true
        Api.SP.login = true
        Api.SP.withdrawCompleteSwitch = true
        user.isBind = true
        user.red = 1.0
        val activity = Robolectric.buildActivity(FlutterMainActivity::class.java).setup().get()
        val dart = activity.flutterEngine!!.dartExecutor.binaryMessenger
        // withdrawMap carries item id 2 and amount 1.0; the reply is answered once the native side
        // finishes.
        val reply = dart.send("f_earn_more_method_channel", MethodCall("withdrawAction", mapOf("withdrawMap" to mapOf("id" to 2, "amount" to 1.0))))
        runUntil { reply.isAnswered }
        assertEquals(listOf(2 to 1.0), user.withdrawals)
        // With withdrawCompleteSwitch on, the chance dialog follows the withdrawal, and its button
        // plays the reward.
        tap<WithdrawChanceDialog>(R.id.iv_btn_bg)
        // The withdrawal took the 1.0, so any positive red comes from the reward.
        runUntil { user.red > 0 }
    }

    @Test
    fun chargeWithdrawPlaysTheHotAdAndMovesTheBalanceToPhoneCredit() {
        Api.SP.isBind = true
        Api.SP.login = true
        // With this switch on, an ad plays before the credit; the single adShows checked below is
        // that ad.
        Api.SP.withdrawCashAdSwitch = true
        user.red = 1.0
        val activity = Robolectric.buildActivity(FlutterMainActivity::class.java).setup().get()
        var done = false
        FlutterHandler(activity).gotoWithdraw(SMWithdrawInfoEntity.Item(1.0, 0.0, 0.0, 0.0, 2, true, 0, 0, 0, null, null), true) { done = true }
        tap<WithdrawSuccessDialog>(R.id.tv_ok)
        runUntil { done }
        // The whole 1.0 moves into change.
        assertEquals(1.0, user.change, 1e-9)
        assertEquals(1, user.adShows)
    }

    @Test
    fun cardCheckShowsTheCardDialogUntilTheCardIsHandled() {
        Api.SP.cardEstimateSwitch = true
        Api.SP.isPhoneBind = true
        Api.SP.isHandleCard = false
        val activity = host()
        //帧只随时钟走，跳动的按钮才看得出来
        ShadowChoreographer.setPaused(true)
        // A web link while the card is not handled shows CardDialog before any page opens.
        FlutterMainActivity.startWeb(activity, "页面", "https://h5.example/page")
        val button = tap<CardDialog>(R.id.ivCardButton).findViewById<View>(R.id.ivCardButton)
        //弹窗关了，按钮不再跳动
        assertEquals(1, List(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60)); button.scaleX }.toSet().size)
        runUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(WebViewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // nextStartedActivity removes the intent, so a null here means exactly one page was
        // started.
        assertTrue(shadowOf(activity).nextStartedActivity == null)

        // With the card handled on the record, the same link opens FlutterMainActivity without the
        // dialog.
        user.handleCard = true
        FlutterMainActivity.startWeb(activity, "页面", "https://h5.example/page")
        runUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(FlutterMainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun shownAdsAreReportedAndAMissingAdIsToldToTheUser() {
        val activity = host()
        val results = mutableListOf<TDADUtils.ResultType>()
        TDADUtils.openRewardVideoAd("b_main") { results += it.type }
        TDADUtils.openHalfIntersAd("b_story") { results += it.type }
        // Each shown ad reports once, so two successes bring adShows to 2.
        runUntil { results.size == 2 && user.adShows == 2 }
        assertEquals(listOf(TDADUtils.ResultType.Success, TDADUtils.ResultType.Success), results)

        //猜歌答题页的信息流广告由 SongNativeRender 渲染，展示后同样上报
        val quiz = QuestionFragment()
        // commitNow attaches the fragment synchronously, so its ad renders as the looper runs.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, quiz).commitNow()
        runUntil { user.adShows == 3 }
        val ad = quiz.requireView().findViewById<View>(R.id.native_ad_container)
        assertEquals("Stand-in native ad", ad.findViewById<TextView>(R.id.native_ad_title).text.toString())

        //视频没看完就关掉：没有奖励，结果是 Cancel
        ATRewardVideoAd.stubCloseEarly = true
        TDADUtils.openRewardVideoAd("b_main") { results += it.type }
        runUntil { results.size == 3 }
        // Closing early gives no reward and yields Cancel.
        assertEquals(TDADUtils.ResultType.Cancel, results.last())

        //SDK 未初始化：没有广告，签到流程照样提示
        TDADUtils.instance.appHasInit = false
        val job = start { AppService().homeSignDialog() }
        tap<Sign7V2Dialog>(R.id.rlDoubleGet)
        // The toast must equal the Fail result's message.
        runUntil { toast() == TDADUtils.ResultType.Fail.message }
        // The flow still goes on to the withdraw-now dialog.
        tap<EMWithdrawNowDialog>(R.id.iv_close)
        runUntil { job.isCompleted }
    }

    @Test
    fun liveRoundRedBagFillsAndATapClaimsIt() {
        Api.SP.webCastSwitch = true
        Api.SP.roundRedTime = 2
        Api.SP.showedSignDialog = true
        //别的测试没关的弹窗还记在计数里，计时会一直暂停
        RoundHandler.alertCoverCount = 0
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.showFragmentByTitle("直播")
        val live = activity.supportFragmentManager.fragments.filterIsInstance<LiveFragment>().single()
        // The live page's view is created after the switch, so view? is polled.
        runUntil { live.view?.findViewById<RoundRedBagView>(R.id.roundRedBagView) != null }
        val round = live.requireView().findViewById<RoundRedBagView>(R.id.roundRedBagView)
        val count = round.findViewById<TextView>(R.id.tv_round_red_count)
        // "1/3" means the first round has filled.
        runUntil { count.text == "1/3" }
        round.findViewById<View>(R.id.progress_home).performClick()
        val red = live.requireView().findViewById<RedBagView>(R.id.redBag)
        // The title must match price() applied to the record's balance, followed by "元".
        runUntil { user.red > 0 && red.title == "${price(user.red)}元" }
    }
}
