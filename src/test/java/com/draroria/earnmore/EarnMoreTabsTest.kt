package com.draroria.earnmore

import android.os.Looper
import android.view.View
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
import com.draroria.earnmore.dialog.DiamondAdGuideDialog
import com.draroria.earnmore.dialog.Sign7MainDialogNew
import com.draroria.earnmore.dialog.VideoDiamondDialog
import com.draroria.earnmore.otherViews.AnswerView
import com.draroria.earnmore.otherViews.TabItemView
import com.draroria.earnmore.otherViews.WithdrawEverydayButton
import com.draroria.earnmore.otherViews.WithdrawSectionView
import com.draroria.earnmore.tab.HomeFragment
import com.draroria.earnmore.tab.QuestionFragment
import com.draroria.earnmore.tab.SignFragment
import com.draroria.earnmore.tab.TaskFragment
import com.draroria.earnmore.tab.WithdrawFragment
import com.draroria.earnmore.tdad.TDADUtils
import java.time.Duration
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
import org.robolectric.shadows.ShadowDialog

/** The earn-more host and its tabs against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class EarnMoreTabsTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        // utilcode keeps the first test's Application; its top activity must be this test's
        Utils.init(RuntimeEnvironment.getApplication())
        backend.start()
        Api.App.host = backend.baseUrl
        ApiNet.instance.headersCallback = { mapOf("deviceId" to "dev-em") }
        Api.SP.subjectSwitch = true
        Api.SP.videoSwitch = true
        Api.SP.showedSignDialog = true
        ATSDK.init(RuntimeEnvironment.getApplication(), "app", "key")
        TDADUtils.instance.appHasInit = true
    }

    @After
    fun tearDown() {
        backend.stop()
        ApiNet.instance.headersCallback = null
    }

    //主线程连同假时钟一起推进，动画和 delay 才能走完
    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    private fun user() = backend.users.getValue("dev-em")

    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        runUntil { backend.users.isNotEmpty() }
    }

    private inline fun <reified F : Fragment> MainActivity.tab(): F =
        supportFragmentManager.fragments.filterIsInstance<F>().single()

    private fun RecyclerView.click(position: Int) {
        runUntil { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun quizTabAnswersAndCountsTowardsTheDailyWithdraw() {
        Api.SP.showedSignDialog = false
        val activity = main()
        val tabs = activity.findViewById<LinearLayout>(R.id.ll_main_tab)
        assertEquals(listOf("首页", "任务", "视频", "提现"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TabItemView).title })
        runUntil { ShadowDialog.getLatestDialog() is Sign7MainDialogNew }

        val quiz = activity.tab<QuestionFragment>().requireView()
        val title = quiz.findViewById<TextView>(R.id.tv_question_title)
        runUntil { title.text.startsWith("第1题") }
        val answer = quiz.findViewById<AnswerView>(R.id.answer_0)
        assertEquals("稻香", answer.text.toString())
        answer.performClick()
        // 答对后是翻倍引导，放弃翻倍
        runUntil { activity.findViewById<View>(R.id.tv_bottom) != null }
        assertEquals(AnswerView.Type.Right, answer.type)
        activity.findViewById<View>(R.id.tv_bottom).performClick()
        runUntil { title.text.startsWith("第2题") }
        val everyday = quiz.findViewById<WithdrawEverydayButton>(R.id.withdraw_everyday_button)
        runUntil { everyday.tvCount.text == "1" }
        assertEquals(0.01, user().red, 1e-9)
    }

    @Test
    fun taskTabWatchesAVideoForDiamonds() {
        val activity = main()
        activity.showFragmentByTitle("任务")
        val task = activity.tab<TaskFragment>()
        val list = task.requireView().findViewById<RecyclerView>(R.id.rcv_task)
        // 每日必赚卡片、看视频一行、三个每日任务
        runUntil { list.adapter!!.itemCount == 5 }
        task.watchVideoAction()
        runUntil { task.diamondBag.title == "100" }
        assertEquals(100.0, user().diamond, 1e-9)
    }

    @Test
    fun withdrawTabWithdrawsTheSelectedItem() {
        Api.SP.isBind = true
        Api.SP.login = true
        Api.SP.withdrawCashAdSwitch = false
        Api.SP.withdrawCompleteSwitch = true
        val activity = main()
        user().isBind = true
        user().red = 1.0
        activity.showFragmentByTitle("提现")
        val page = activity.tab<WithdrawFragment>().requireView()
        val grid = page.findViewById<WithdrawSectionView>(R.id.withdraw_section_red).findViewById<RecyclerView>(R.id.rcv_section)
        runUntil { grid.adapter?.itemCount == 4 }
        grid.click(1)
        page.findViewById<View>(R.id.rl_withdraw_btn).performClick()
        runUntil { user().withdrawals.isNotEmpty() }
        assertEquals(2 to 1.0, user().withdrawals.single())
        assertEquals(0.0, user().red, 1e-9)
    }

    @Test
    fun signPageSignsTodayWithoutTheVideo() {
        val activity = Robolectric.buildActivity(SignActivity::class.java).setup().get()
        val sign = activity.supportFragmentManager.fragments.filterIsInstance<SignFragment>().single().requireView()
        runUntil { sign.findViewById<RecyclerView>(R.id.rcv_sign).adapter?.itemCount == 7 }
        assertEquals("已连续签到0天", sign.findViewById<TextView>(R.id.tv_sign_title).text.toString())
        sign.findViewById<View>(R.id.tv_sign_only).performClick()
        runUntil { backend.users.isNotEmpty() && user().signedDays.isNotEmpty() }
        assertEquals(setOf(1), user().signedDays)
        assertEquals(0.3, user().red, 1e-9)
    }

    @Test
    fun homeBoxGivesDiamondsAfterTheVideo() {
        Api.SP.subjectSwitch = false
        val activity = main()
        activity.tab<HomeFragment>().requireView().findViewById<View>(R.id.box_home).performClick()
        val dialog = ShadowDialog.getLatestDialog() as VideoDiamondDialog
        dialog.findViewById<View>(R.id.rl_cv_btn).performClick()
        runUntil { ShadowDialog.getLatestDialog() is DiamondAdGuideDialog }
        assertEquals(50.0, user().diamond, 1e-9)
        assertTrue(!dialog.isShowing)
    }
}
