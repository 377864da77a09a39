/*
 * Hosts the bottom-tab shell. Tabs are registered in order into three parallel lists (titles,
 * fragments and tab views) that share one index. Every way of navigating (by title, by index, by
 * shortcut intent or by EventBus event) ends in showFragmentByIndex. Which tabs exist depends on
 * switches read in onCreate, so indexes after the second tab vary, and lookup by title is the
 * stable route. After the first tab is shown, the activity requests the withdraw tab's badge and
 * header data. It also may show the sign-in dialog, which is skipped while showedSignDialog is
 * true.
 */
package com.draroria.earnmore

import android.content.Intent
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.draroria.earnmore.base.BaseActivity
import com.draroria.earnmore.dialog.Sign7MainDialogNew
import com.draroria.earnmore.entity.EventEntity
import com.draroria.earnmore.entity.TabItemEntity
import com.draroria.earnmore.otherViews.TabItemView
import com.draroria.earnmore.otherViews.sign.showSignResult
import com.draroria.earnmore.otherViews.sign.signPending
import com.draroria.earnmore.tab.HomeFragment
import com.draroria.earnmore.tab.LiveFragment
import com.draroria.earnmore.tab.NovelAndTubeFragment
import com.draroria.earnmore.tab.QuestionFragment
import com.draroria.earnmore.tab.TaskFragment
import com.draroria.earnmore.tab.WithdrawFragment
import com.draroria.earnmore.utils.MyUser
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsScene
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 赚钱主页：底部 tab（首页/答题、任务、直播、视频、提现）。
 * BusHelper 通过 EventBus 切换 tab、刷新提现 tab 的标签；快捷方式的 shortcut_name 为要打开的 tab
 */
class MainActivity : BaseActivity() {

    private val titles = mutableListOf<String>()
    private val fragments = mutableListOf<Fragment>()
    private val tabViews = mutableListOf<TabItemView>()
    /**
     * -1 means nothing has been shown yet, so the first showFragmentByIndex(0) passes the
     * same-index check.
     */
    private var currentIndex = -1

    override fun getLayoutId() = R.layout.activity_main

    override fun onCreate() {
        // The first tab is the question page or the home page depending on subjectSwitch. Only
        // HomeFragment gets a preloaded content page, and only when ksContentSwitch is on.
        addTab("首页", if (Api.SP.subjectSwitch) QuestionFragment() else HomeFragment().apply {
            if (Api.SP.ksContentSwitch) mKsContentPage = KsAdSDK.getLoadManager().loadContentPage(KsScene.Builder(9170000711L).build())
        })
        addTab("任务", TaskFragment())
        // Optional tabs shift later indexes: with both switches off, 提现 is index 2; with both on,
        // it is 4.
        if (Api.SP.webCastSwitch) addTab("直播", LiveFragment())
        if (Api.SP.videoSwitch) addTab("视频", NovelAndTubeFragment())
        addTab("提现", WithdrawFragment())
        // Registration here must stay paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        // The first tab is shown before the intent is handled, so a shortcut then switches away
        // from an already visible first tab.
        showFragmentByIndex(0)
        openByIntent(intent)
        refreshTabTags()
        // Launched on the activity's MainScope, so the check is cancelled if the activity is
        // destroyed first.
        launch {
            // 今天还没签到、本次启动还没弹过就弹出首页签到
            if (Api.SP.showedSignDialog || !signPending()) return@launch
            // The flag is set before the dialog is shown, so the dialog is skipped later even if
            // the user closes it without signing in.
            Api.SP.showedSignDialog = true
            Sign7MainDialogNew(this@MainActivity, MyUser.adConfig?.scene?.sign, "", 0).apply {
                callback = { isSuccess, reward, tomorrow, _ ->
                    if (isSuccess && reward != null && tomorrow != null) {
                        showSignResult(this@MainActivity, tomorrow, reward) { showFragmentByTitle("提现") }
                    }
                }
            }.show()
        }
    }

    private fun addTab(title: String, fragment: Fragment) {
        // The index is captured before adding, so it equals this tab's position in all three
        // lists, and the click listener keeps it.
        val index = titles.size
        titles.add(title)
        fragments.add(fragment)
        TabItemView(this).apply {
            this.title = title
            setOnClickListener { showFragmentByIndex(index) }
            tabViews.add(this)
            // Width 0 with weight 1 splits the bar evenly among however many tabs were added.
            this@MainActivity.findViewById<LinearLayout>(R.id.ll_main_tab).addView(this, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the new shortcut extra.
        setIntent(intent)
        openByIntent(intent)
    }

    private fun openByIntent(intent: Intent?) {
        // An unknown title gives indexOf -1, which showFragmentByIndex ignores.
        intent?.getStringExtra("shortcut_name")?.let { showFragmentByTitle(it) }
    }

    fun showFragmentByTitle(title: String) = showFragmentByIndex(titles.indexOf(title))

    fun showFragmentByIndex(index: Int) {
        // Re-selecting the current tab does nothing, including no initData refresh. Out-of-range
        // indexes such as -1 are ignored.
        if (index == currentIndex || index !in fragments.indices) return
        val fragment = fragments[index]
        val ft = supportFragmentManager.beginTransaction()
        // Hides every added fragment, then adds the target only on its first visit, so each
        // fragment enters the container once and is kept afterwards.
        fragments.filter { it.isAdded }.forEach { ft.hide(it) }
        if (!fragment.isAdded) ft.add(R.id.fl_main_content, fragment)
        // Commits synchronously and is allowed after onSaveInstanceState, so event or shortcut
        // driven switches do not throw in that state.
        ft.show(fragment).commitNowAllowingStateLoss()
        tabViews.forEachIndexed { i, v -> v.isCurrent = i == index }
        // Tab highlighting and currentIndex are updated only after the transaction, so both always
        // match the visible fragment.
        currentIndex = index
        // Each visit refreshes the shown page. WithdrawFragment receives true; the other two take
        // no argument.
        when (fragment) {
            is TaskFragment -> fragment.initData()
            is WithdrawFragment -> fragment.initData(true)
            is HomeFragment -> fragment.initData()
        }
    }

    /**
     * 提现 tab 的标签：今日可提的档位数；可提的档位交给提现页顶部展示
     */
    fun refreshTabTags() {
        // The request runs on IO. If data is null, both the badge and the withdraw header stay
        // unchanged.
        launch {
            val tabs = withContext(Dispatchers.IO) { ApiNet.postList<TabItemEntity>(Api.App.tomorrowWithdraw) }.data ?: return@launch
            // A tier counts as withdrawable only with type CAN and a positive amount. A null
            // amount is treated as 0.0 and excluded.
            val can = tabs.filter { it.tabType == "CAN" && (it.amount ?: 0.0) > 0.0 }
            (fragments.firstOrNull { it is WithdrawFragment } as? WithdrawFragment)?.setTabItemEntity(can.firstOrNull() ?: tabs.firstOrNull())
            // The badge is the count of qualifying tiers; for example, CAN tiers of 0.3 and 0.0
            // give a badge of 1. With no qualifying tier, the header gets the first tier overall.
            // Without a 提现 tab, getOrNull(-1) makes this a no-op.
            tabViews.getOrNull(titles.indexOf("提现"))?.badge = can.size
        }
    }

    /**
     * Delivered on the main thread because every branch touches views or fragment transactions. A
     * value of the wrong type makes the branch return without action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveEvent(event: EventEntity) {
        when (event.event) {
            "FRAGMENT_BY_INDEX" -> showFragmentByIndex(event.value as? Int ?: return)
            "FRAGMENT_BY_TITLE" -> showFragmentByTitle(event.value as? String ?: return)
            "REFRESH_TAB_TAGS" -> refreshTabTags()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
    }
}
