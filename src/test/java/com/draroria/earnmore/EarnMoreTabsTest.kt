/*
 * Drives MainActivity and SignActivity under Robolectric while Backend answers the app's requests,
 * then checks both the screen and the per-device user record that Backend keeps. setUp points
 * Api.App.host at Backend and sends a fixed deviceId header, so every request maps to one user
 * record that user() reads. It also sets the shared SP switches and TDADUtils.instance.appHasInit.
 * tearDown stops Backend and clears the header and the switches. main() builds the host activity
 * and waits for the first user and, when the quiz is on, for its first ad report; tests then click
 * views and poll with runUntil until a title, badge or balance changes.
 */
package com.draroria.earnmore

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.anythink.core.api.ATSDK
import com.blankj.utilcode.util.Utils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.draroria.earnmore.activity.SignActivity
import com.draroria.earnmore.dialog.CommonAlertDialog
import com.draroria.earnmore.dialog.DiamondAdGuideDialog
import com.draroria.earnmore.dialog.EMWithdrawNowDialog
import com.draroria.earnmore.dialog.InputDialog
import com.draroria.earnmore.dialog.LoginDialog
import com.draroria.earnmore.dialog.Sign7MainDialogNew
import com.draroria.earnmore.dialog.TaskAwardDialog
import com.draroria.earnmore.dialog.VideoDiamondDialog
import com.draroria.earnmore.otherViews.AnswerView
import com.draroria.earnmore.otherViews.OtherWithdrawView
import com.draroria.earnmore.otherViews.RedBagView
import com.draroria.earnmore.otherViews.TabItemView
import com.draroria.earnmore.otherViews.WithdrawEverydayButton
import com.draroria.earnmore.otherViews.WithdrawSectionView
import com.draroria.earnmore.tab.HomeFragment
import com.draroria.earnmore.tab.LiveFragment
import com.draroria.earnmore.tab.NovelAndTubeFragment
import com.draroria.earnmore.tab.QuestionFragment
import com.draroria.earnmore.tab.SignFragment
import com.draroria.earnmore.tab.TaskFragment
import com.draroria.earnmore.tab.WithdrawFragment
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.BusHelper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** The earn-more host and its tabs against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class EarnMoreTabsTest {
    /**
     * JUnit creates a new instance for each test, so each test constructs its own Backend.
     */
    private val backend = Backend()

    @Before
    fun setUp() {
        // utilcode keeps the first test's Application; its top activity must be this test's
        Utils.init(RuntimeEnvironment.getApplication())
        backend.start()
        // From here on, requests go to Backend's base URL.
        Api.App.host = backend.baseUrl
        // Every request carries deviceId dev-em, which is the key user() looks up in
        // backend.users.
        ApiNet.instance.headersCallback = { mapOf("deviceId" to "dev-em") }
        Api.SP.subjectSwitch = true
        Api.SP.videoSwitch = true
        // Tests that want the sign dialog set this back to false, as the quiz test does before it
        // waits for Sign7MainDialogNew.
        Api.SP.showedSignDialog = true
        // Called in setUp as well as in tearDown, because these values live in SP and another test
        // class may have left them set.
        resetSettings()
        ATSDK.init(RuntimeEnvironment.getApplication(), "app", "key")
        TDADUtils.instance.appHasInit = true
    }

    @After
    fun tearDown() {
        backend.stop()
        // Cleared so that the dev-em header does not follow later tests that use the same
        // ApiNet.instance.
        ApiNet.instance.headersCallback = null
        resetSettings()
    }

    //设置存在 SP 里，会留给后面的测试
    private fun resetSettings() {
        Api.SP.login = false
        Api.SP.isBind = false
        Api.SP.webCastSwitch = false
        Api.SP.ksContentSwitch = false
        Api.SP.contentHalfScreeAdSwitch = false
        Api.SP.withdrawActivitySwitch = false
        // This goes back to true so the live tab shows its cover again; the live test asserts that
        // the tap turns it false.
        Api.SP.firstInLive = true
    }

    //主线程连同假时钟一起推进，动画和 delay 才能走完

    private fun user() = backend.users.getValue("dev-em")

    /**
     * setup() creates, starts and resumes MainActivity. The first wait ends once Backend has
     * recorded any user, so user() no longer fails in getValue.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        runUntil { backend.users.isNotEmpty() }
        //答题页的信息流广告展示并上报后再继续
        runUntil { !Api.SP.subjectSwitch || user().adShows > 0 }
    }

    /**
     * single() fails the test when the fragment type is missing or has been added twice.
     */
    private inline fun <reified F : Fragment> MainActivity.tab(): F =
        supportFragmentManager.fragments.filterIsInstance<F>().single()

    /**
     * Scrolls first because RecyclerView binds holders only for rows in view; the holder is then
     * looked up again after the wait.
     */
    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        runUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    //下一个打开的页面（Flutter 页的路由在 intent 里）
    private fun nextPage(): String {
        var intent: Intent? = null
        // Takes the next intent started through the Application. Each call removes it from
        // Robolectric's queue, so a second nextPage() waits for a newer start.
        runUntil { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; intent != null }
        // toUri(0) puts the component and the extras into one string, so callers check for a route
        // name with contains.
        return intent!!.toUri(0)
    }

    /**
     * Unlike row, this does not scroll, so the position has to come into view without help.
     */
    private fun RecyclerView.click(position: Int) {
        runUntil { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    //每 60 ms 看一次缩放（帧只随时钟走时）：动画停了才一直不变
    private fun View.scaleSteps() = List(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60)); scaleX }

    @Test
    fun quizTabAnswersAndCountsTowardsTheDailyWithdraw() {
        // Set to false so this run shows the sign dialog, which the test waits for below.
        Api.SP.showedSignDialog = false
        val activity = main()
        val tabs = activity.findViewById<LinearLayout>(R.id.ll_main_tab)
        // Checks the tab order on the bar, read from each TabItemView's title; there is no "直播"
        // tab while webCastSwitch is off.
        assertEquals(listOf("首页", "任务", "视频", "提现"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TabItemView).title })
        runUntil { ShadowDialog.getLatestDialog() is Sign7MainDialogNew }

        val quiz = activity.tab<QuestionFragment>().requireView()
        val title = quiz.findViewById<TextView>(R.id.tv_question_title)
        // Waits until the first question has loaded before reading the answer views.
        runUntil { title.text.startsWith("第1题") }
        val answer = quiz.findViewById<AnswerView>(R.id.answer_0)
        assertEquals("稻香", answer.text.toString())
        answer.performClick()
        // 答对后是翻倍引导，放弃翻倍
        runUntil { activity.findViewById<View>(R.id.tv_bottom) != null }
        // The answer view is marked Right before the follow-up step is dismissed.
        assertEquals(AnswerView.Type.Right, answer.type)
        activity.findViewById<View>(R.id.tv_bottom).performClick()
        runUntil { title.text.startsWith("第2题") }
        val everyday = quiz.findViewById<WithdrawEverydayButton>(R.id.withdraw_everyday_button)
        // The daily-withdraw counter reads "1" once the first question has been answered.
        runUntil { everyday.tvCount.text == "1" }
        // A right answer without doubling pays 0.01. Balances are doubles, so they are compared
        // within 1e-9.
        assertEquals(0.01, user().red, 1e-9)
    }

    @Test
    fun quizWrongAnswerRevivesWithTheVideo() {
        val activity = main()
        val quiz = activity.tab<QuestionFragment>().requireView()
        runUntil { quiz.findViewById<TextView>(R.id.tv_question_title).text.startsWith("第1题") }
        val wrong = quiz.findViewById<AnswerView>(R.id.answer_1)
        wrong.performClick()
        runUntil { activity.findViewById<View>(R.id.rl_cv_btn) != null }
        // A wrong answer marks the view as Error and offers the revive button instead of moving
        // on.
        assertEquals(AnswerView.Type.Error, wrong.type)
        assertEquals("马上复活", activity.findViewById<TextView>(R.id.tv_btn_title).text.toString())
        // The tag promises 0.02, twice the 0.01 that a plain right answer pays in the quiz test.
        assertEquals("最高得0.02元", activity.findViewById<TextView>(R.id.tv_btn_tag).text.toString())
        // 复活：看完视频算答对，得翻倍奖励
        activity.findViewById<View>(R.id.rl_cv_btn).performClick()
        val everyday = quiz.findViewById<WithdrawEverydayButton>(R.id.withdraw_everyday_button)
        // Both must hold: the revive counts as an answered question as well as paying out.
        runUntil { user().red > 0 && everyday.tvCount.text == "1" }
        // The revive pays the doubled 0.02.
        assertEquals(0.02, user().red, 1e-9)
    }

    @Test
    fun taskTabWatchesAVideoForDiamonds() {
        val activity = main()
        activity.showFragmentByTitle("任务")
        val task = activity.tab<TaskFragment>()
        val list = task.requireView().findViewById<RecyclerView>(R.id.rcv_task)
        // 每日必赚卡片、看视频一行、三个每日任务
        runUntil { list.adapter!!.itemCount == 5 }
        // 看满 5 次视频，"看5次视频"（第 4 行）可领取，看视频翻倍领 0.4 元
        for (n in 1..5) {
            // Each watch adds 100 diamonds, so after round n the bag title reads n*100, from 100
            // up to 500, which matches the 500.0 asserted below.
            task.watchVideoAction()
            runUntil { task.diamondBag.title == "${n * 100}" }
        }
        assertEquals(500.0, user().diamond, 1e-9)
        // row() is called again before the click, because a rebind can give the row a new
        // itemView.
        runUntil { list.row(4).findViewById<View>(R.id.cd_btn_finish).visibility == View.VISIBLE }
        list.row(4).findViewById<View>(R.id.cd_btn_finish).performClick()
        // 服务端要求看视频：没有"直接领取"
        val award = ShadowDialog.getLatestDialog() as TaskAwardDialog
        // tv_cancel is GONE because the user record still has watchVideo on; it is switched off
        // further down.
        assertEquals(View.GONE, award.findViewById<View>(R.id.tv_cancel).visibility)
        award.findViewById<View>(R.id.tv_ok).performClick()
        runUntil { task.redBag.title == "0.4元" }
        // The red balance started at 0, so the whole 0.4 comes from this task.
        assertEquals(0.4, user().red, 1e-9)
        // 答题 5 次（同答题页的请求），不要求看视频时"答题5次"（第 3 行）直接领取 0.05 元
        repeat(5) { ApiNet.post<Any>(Api.App.subjectReward, mapOf("subjectId" to it % 4 + 1, "answer" to -1)) }
        // Only the record changes here; initData reloads the list, so the next award dialog
        // reflects the change.
        user().watchVideo = false
        task.initData()
        // Row 3 is unlocked by the five subjectReward posts above.
        runUntil { list.row(3).findViewById<View>(R.id.cd_btn_finish).visibility == View.VISIBLE }
        list.row(3).findViewById<View>(R.id.cd_btn_finish).performClick()
        // The latest dialog is now the award dialog for row 3, which replaced the one for row 4.
        val direct = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel)
        assertEquals(View.VISIBLE, direct.visibility)
        direct.performClick()
        // 0.4 + 0.05 = 0.45, so the red bag shows the sum of both awards.
        runUntil { task.redBag.title == "0.45元" }
        task.requireView().findViewById<View>(R.id.tvEntre).performClick()
        // The URI of the started page has to name the callCharge route.
        assertTrue(nextPage().contains("callCharge"))
    }

    @Test
    fun taskCardPulsesOnlyWhileOnTheWindow() {
        val activity = main()
        activity.showFragmentByTitle("任务")
        val task = activity.tab<TaskFragment>()
        val list = task.requireView().findViewById<RecyclerView>(R.id.rcv_task)
        runUntil { list.adapter!!.itemCount == 5 }
        val button = list.row(0).findViewById<View>(R.id.rlTaskButton)
        val page = list.parent as ViewGroup
        // The index is kept so the list returns to the same slot in its parent.
        val at = page.indexOfChild(list)
        //刷新后卡片的按钮重新开始跳动；列表离开窗口时停下，回来再跳
        ShadowChoreographer.setPaused(true)
        // With the choreographer paused, animation frames step only when scaleSteps advances the
        // looper clock.
        task.refreshData()
        page.removeView(list)
        // One distinct scale over four 60 ms samples means the pulse is not running while the list
        // is detached.
        assertEquals(1, button.scaleSteps().toSet().size)
        page.addView(list, at)
        // More than one value over the same 240 ms means the pulse restarted after the list was
        // reattached.
        assertTrue(button.scaleSteps().toSet().size > 1)
    }

    @Test
    fun tabBarSwitchesTabsAndTagsTheWithdrawTab() {
        val activity = main()
        val tabs = activity.findViewById<LinearLayout>(R.id.ll_main_tab)
        // Index 3 is the withdraw tab, in the bar order checked by the quiz test.
        val withdrawTab = tabs.getChildAt(3) as TabItemView
        tabs.getChildAt(1).performClick()
        assertTrue(activity.tab<TaskFragment>().isVisible && (tabs.getChildAt(1) as TabItemView).isCurrent)
        BusHelper.showFragmentByTitle("提现")
        // Switching hides the task fragment instead of removing it, which tab() depends on because
        // it searches all added fragments.
        assertTrue(activity.tab<WithdrawFragment>().isVisible && activity.tab<TaskFragment>().isHidden && withdrawTab.isCurrent)
        BusHelper.showFragmentByIndex(0)
        // Index 0 is QuestionFragment because setUp turns on subjectSwitch.
        assertTrue(activity.tab<QuestionFragment>().isVisible && !withdrawTab.isCurrent)
        // 余额够两个档位：标签显示 2
        user().red = 1.0
        // Asks for the recount after the balance on the record changed to 1.0.
        BusHelper.refreshTabTags()
        runUntil { withdrawTab.badge == 2 }
    }

    @Test
    fun liveTabShowsTheWidgetCoverOnceAndBagsLeadToWithdraw() {
        // With this switch off, the bar has no "直播" tab, as the list in the quiz test shows.
        Api.SP.webCastSwitch = true
        val activity = main()
        user().red = 1.23
        // Set after main() so that user() exists; the bags must then show these values.
        user().diamond = 456.0
        activity.showFragmentByTitle("直播")
        val live = activity.tab<LiveFragment>()
        val page = live.requireView()
        // Waits until the child fragment in fl_content_live is visible before the bags are read.
        runUntil { live.childFragmentManager.findFragmentById(R.id.fl_content_live)?.isVisible == true }
        // 两个袋子从第一次进入起就显示账户余额
        val red = page.findViewById<RedBagView>(R.id.redBag)
        val diamond = page.findViewById<RedBagView>(R.id.diamondBag)
        // 456.0 is shown as "456", and 1.23 as "1.23元".
        runUntil { red.title == "1.23元" && diamond.title == "456" }
        val cover = page.findViewById<View>(R.id.fl_cover)
        assertEquals(View.VISIBLE, cover.visibility)
        page.findViewById<View>(R.id.llFirstIn).performClick()
        // The cover hides at once on the tap, and firstInLive is cleared, so it appears only on
        // the first visit.
        assertEquals(View.GONE, cover.visibility)
        assertFalse(Api.SP.firstInLive)
        // Exactly [1] means the first-in tap was reported to Backend once.
        runUntil { user().behaviours == listOf(1) }
        page.findViewById<View>(R.id.redBag).performClick()
        // The red bag switches to the withdraw tab and hides the live tab.
        assertTrue(activity.tab<WithdrawFragment>().isVisible && live.isHidden)
        // 回到直播页再刷新两个余额
        user().diamond = 789.0
        activity.showFragmentByTitle("直播")
        // Coming back refetches the balances, so the new 789 diamonds show.
        runUntil { red.title == "1.23元" && diamond.title == "789" }
    }

    @Test
    fun videoTabSwitchesBetweenShortVideoAndNovelWithTheHalfScreenAd() {
        // adShows is 1 after main(), from the quiz page's ad; with this switch on, each switch
        // between video and novel below adds one, giving 2 and then 3.
        Api.SP.contentHalfScreeAdSwitch = true
        val activity = main()
        activity.showFragmentByTitle("视频")
        val page = activity.tab<NovelAndTubeFragment>()
        val fm = page.childFragmentManager
        // The short-video child is shown first.
        runUntil { fm.findFragmentByTag("tube_kawa")?.isVisible == true }
        page.requireView().findViewById<View>(R.id.tv_novel).performClick()
        runUntil { fm.findFragmentByTag("novel_kawa")?.isVisible == true && user().adShows == 2 }
        // The inactive child is hidden rather than removed, so it can still be found by tag.
        assertTrue(fm.findFragmentByTag("tube_kawa")!!.isHidden)
        page.requireView().findViewById<View>(R.id.tv_video).performClick()
        runUntil { fm.findFragmentByTag("tube_kawa")?.isVisible == true && user().adShows == 3 }
        assertTrue(fm.findFragmentByTag("novel_kawa")!!.isHidden)
    }

    @Test
    fun withdrawTabWithdrawsTheSelectedItem() {
        Api.SP.isBind = true
        Api.SP.login = true
        Api.SP.withdrawCashAdSwitch = false
        Api.SP.withdrawCompleteSwitch = true
        val activity = main()
        // isBind is set on the record as well as in SP, so the app and Backend agree that the
        // account is bound.
        user().isBind = true
        user().red = 1.0
        activity.showFragmentByTitle("提现")
        val page = activity.tab<WithdrawFragment>().requireView()
        val grid = page.findViewById<WithdrawSectionView>(R.id.withdraw_section_red).findViewById<RecyclerView>(R.id.rcv_section)
        // The red section lists four items once loaded.
        runUntil { grid.adapter?.itemCount == 4 }
        //等页面自己的提现机会检查回来（它会重选档位），再像用户一样选档位
        Thread.sleep(1500)
        // Runs whatever arrived during the sleep, so the page's own reselect happens before the
        // user's choice.
        shadowOf(Looper.getMainLooper()).idle()
        // Position 1 is the item that pays out as id 2 with 1.0, matching the pair asserted below.
        grid.click(1)
        page.findViewById<View>(R.id.rl_withdraw_btn).performClick()
        runUntil { user().withdrawals.isNotEmpty() }
        // Withdrawals are stored as id-to-amount pairs.
        assertEquals(2 to 1.0, user().withdrawals.single())
        // The whole 1.0 red balance was taken.
        assertEquals(0.0, user().red, 1e-9)
        // 钻石区的档位从钻石余额提
        user().diamond = 6000.0
        // initData(false) reloads the page, so the level and the diamond items follow the new 6000
        // balance.
        activity.tab<WithdrawFragment>().initData(false)
        val diamonds = page.findViewById<WithdrawSectionView>(R.id.withdraw_section_diamond).findViewById<RecyclerView>(R.id.rcv_section)
        runUntil { page.findViewById<TextView>(R.id.tv_level).text == "等级：1" && diamonds.adapter?.itemCount == 2 }
        diamonds.click(0)
        page.findViewById<View>(R.id.rl_withdraw_btn).performClick()
        runUntil { user().withdrawals.size == 2 }
        // Item 11 pays 0.5 and takes diamonds: 6000 - 1000 left means it costs 5000.
        assertEquals(11 to 0.5, user().withdrawals.last())
        assertEquals(1000.0, user().diamond, 1e-9)
        // The diamond withdrawal leaves the red balance untouched at 0.
        assertEquals(0.0, user().red, 1e-9)
    }

    @Test
    fun withdrawTabOpensItsSideEntriesAndLogsIn() {
        Api.SP.withdrawActivitySwitch = true
        val activity = main()
        activity.showFragmentByTitle("提现")
        val page = activity.tab<WithdrawFragment>().requireView()
        val other = page.findViewById<OtherWithdrawView>(R.id.otherWithdrawView)
        runUntil { other.dataList.firstOrNull()?.withdrawalActivityToReceiveType == 0 }
        // Two entries with receive type 0, followed by three with type 2.
        assertEquals(listOf(0, 0, 2, 2, 2), other.dataList.map { it.withdrawalActivityToReceiveType })
        // Eleven taps on the title open an InputDialog, which is dismissed straight away.
        repeat(11) { page.findViewById<View>(R.id.tv_title).performClick() }
        (ShadowDialog.getLatestDialog() as InputDialog).dismiss()
        page.findViewById<View>(R.id.iv_settings).performClick()
        // The settings icon opens the page whose URI names settings.
        assertTrue(nextPage().contains("settings"))
        page.findViewById<View>(R.id.tv_user_name).performClick()
        (ShadowDialog.getLatestDialog() as LoginDialog).findViewById<View>(R.id.tv_ok).performClick()
        val name = page.findViewById<TextView>(R.id.tv_user_name)
        // After login the name reads "用户" followed by the userId from the record.
        runUntil { name.text == "用户${user().userId}" }
        // Login both sets the SP flag and binds the record on Backend.
        assertTrue(Api.SP.login && user().isBind)
        page.findViewById<View>(R.id.iv_records).performClick()
        // The records icon opens the withdraw_record page.
        assertTrue(nextPage().contains("withdraw_record"))
    }

    @Test
    fun signPageSignsTodayWithoutTheVideo() {
        // Built on its own, without main(); user() is read only after the sign request has reached
        // Backend.
        val activity = Robolectric.buildActivity(SignActivity::class.java).setup().get()
        val sign = activity.supportFragmentManager.fragments.filterIsInstance<SignFragment>().single().requireView()
        // The sign grid holds seven days.
        runUntil { sign.findViewById<RecyclerView>(R.id.rcv_sign).adapter?.itemCount == 7 }
        assertEquals("已连续签到0天", sign.findViewById<TextView>(R.id.tv_sign_title).text.toString())
        // tv_sign_only signs without the video.
        sign.findViewById<View>(R.id.tv_sign_only).performClick()
        // 余额够提现，先问是否立即提现：关掉
        runUntil { ShadowDialog.getLatestDialog() is EMWithdrawNowDialog }
        // Day 1 is recorded with 0.3, half the 0.6 that signing with the video gives in
        // RewardFlowsTest.
        assertEquals(setOf(1), user().signedDays)
        assertEquals(0.3, user().red, 1e-9)
        // Closing the withdraw-now dialog leads to the CommonAlertDialog, which is dismissed too.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_close).performClick()
        runUntil { ShadowDialog.getLatestDialog() is CommonAlertDialog }
        ShadowDialog.getLatestDialog().dismiss()
        runUntil { sign.findViewById<TextView>(R.id.tv_sign_title).text == "已连续签到1天" }
        // 今天已签：再点不再领
        sign.findViewById<View>(R.id.btn_sign).performClick()
        // One second of clock lets any request from the second tap finish before the unchanged
        // balance is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0.3, user().red, 1e-9)
    }

    @Test
    fun withdrawTabShowsTheActivityAgainOnceTheSwitchIsOn() {
        val activity = main()
        activity.showFragmentByTitle("提现")
        val withdraw = activity.tab<WithdrawFragment>()
        val other = withdraw.requireView().findViewById<OtherWithdrawView>(R.id.otherWithdrawView)
        // With withdrawActivitySwitch off from resetSettings, the view hides itself.
        runUntil { other.visibility == View.GONE }
        Api.SP.withdrawActivitySwitch = true
        // initData(false) refetches, so the switch takes effect without reopening the tab.
        withdraw.initData(false)
        runUntil { other.dataList.isNotEmpty() }
        // Once data has arrived, the view is visible again.
        assertEquals(View.VISIBLE, other.visibility)
    }

    @Test
    fun homeBoxGivesDiamondsAfterTheVideo() {
        // With the quiz off, tab 0 is HomeFragment, and main()'s second wait passes at once.
        Api.SP.subjectSwitch = false
        // This switch gives the home page its content child in fl_home_content.
        Api.SP.ksContentSwitch = true
        val activity = main()
        assertTrue(activity.tab<HomeFragment>().childFragmentManager.findFragmentById(R.id.fl_home_content) != null)
        activity.tab<HomeFragment>().requireView().findViewById<View>(R.id.box_home).performClick()
        // The click shows VideoDiamondDialog at once; the cast fails if another dialog is the
        // latest.
        val dialog = ShadowDialog.getLatestDialog() as VideoDiamondDialog
        dialog.findViewById<View>(R.id.rl_cv_btn).performClick()
        runUntil { ShadowDialog.getLatestDialog() is DiamondAdGuideDialog }
        // The box video pays 50 diamonds, and the video dialog is closed by the time the guide
        // dialog appears.
        assertEquals(50.0, user().diamond, 1e-9)
        assertTrue(!dialog.isShowing)
    }
}
