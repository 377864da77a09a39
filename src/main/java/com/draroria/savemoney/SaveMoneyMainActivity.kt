/*
 * Runs the save-money main screen: a bottom TabLayout whose tabs swap fragments inside one
 * container, plus a per-second countdown, push verification, ad preloading and an EventBus
 * receiver. setupTabLayout fills three parallel lists (tab views, fragments and analytics event
 * names), and storeToRemovePage prunes them before the tabs are attached. All three must stay
 * index-aligned, because a selected tab's position indexes all of them. A tab selection goes
 * through the listener into showFragmentByIndex, except for the blind-box and prize tabs, which
 * may open web pages and move the selection back to currentIndex. modifyMagicTab later rewrites
 * the blind-box tab's icon, title and target URL from a server response.
 */
package com.draroria.savemoney

import android.app.Activity
import android.util.Log
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.google.android.material.tabs.TabLayout
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseActivity
import com.draroria.earnmore.entity.EventEntity
import com.draroria.earnmore.flutter.FlutterMainActivity
import com.draroria.earnmore.otherViews.EMTabItemView
import com.draroria.earnmore.otherViews.EMTabPriceView
import com.draroria.earnmore.tab.HomeFragment
import com.draroria.earnmore.tab.QuestionFragment
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.opt
import com.draroria.earnmore.utils.showToast
import com.draroria.earnmore.utils.startOutWeb
import com.brararel.factorypush.FactoryPush
import com.brararel.kwnet.Api
import com.brararel.savemoney.SaveMoneyFragment
import com.brararel.savemoney.entity.SMHomeIconEntity
import com.brararel.savemoney.equity.EquityFragment
import com.brararel.savemoney.mine.SMMineFragment
import com.brararel.savemoney.mobileCharge.SMMobileChargeFragment
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsContentPage
import com.kwad.sdk.api.KsScene
import java.util.Objects
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SaveMoneyMainActivity : BaseActivity() {
    private lateinit var mTabLayout: TabLayout
    /**
     * Tab views in display order; the view at position i belongs to fragmentList[i] and
     * mUMEventList[i].
     */
    private val tabList: MutableList<EMTabItemView> = mutableListOf()
    private val fragmentList: MutableList<Fragment> = mutableListOf()
    private var mContentPage: KsContentPage? = null
    /**
     * Starts at -1 so the first showFragmentByIndex call never returns early; it is also the
     * position a redirecting tab selects again.
     */
    private var currentIndex = -1

    companion object {
        const val tabHome = "首页"
        const val tabMakeMoney = "赚钱"
        const val tabCharge = "送话费"
        /**
         * Mutable, unlike the other titles, because modifyMagicTab replaces it with the server
         * title; every text comparison against the blind-box tab uses the current value. Being in
         * the companion object, a replaced title stays in place for later instances of this
         * activity in the same process.
         */
        private var tabBlindBox = "抽华为"
        const val tabMine = "我的"
        const val tabPrice = "瓜分大奖"
        const val tabEquity = "尊享特权"
        /**
         * Lives in the companion object, so it outlives the activity; it lets repeated login
         * events refresh the fragments only once until LOGOUT clears it.
         */
        private var isPhoneBind: Boolean = false
    }

    private var smTimer: Timer? = null
    /**
     * Analytics event names sent through InitUtils.sendEvent, looked up by the selected tab's
     * position.
     */
    private val mUMEventList: MutableList<String> = mutableListOf()
    /**
     * Created only when the prize tab is added; storeToRemovePage uses null to skip removing that
     * tab.
     */
    private var emptyFragmentPrice: Fragment? = null

    /**
     * Placeholder content for the blind-box tab, shown only when skipType keeps that tab selected.
     */
    private val emptyFragmentBlindBox: Fragment = Fragment()

    //前后台监听器，销毁时注销
    private lateinit var appStatusListener: Utils.OnAppStatusChangedListener

    /**
     * 盲盒修改信息
     */
    private var blindBoxModifyInfo: List<SMHomeIconEntity>? = null

    /**
     * Debug and release builds use different hosts; modifyMagicTab overwrites this with a
     * non-empty skipUrl from the server.
     */
    private var tabBlindBoxUrl: String =
        Api.isDebug.opt(
            "https://th5.app.example/h5/#/pages/magic/index?channelCode=LJSH_TAB",
            "https://h5.app.example/h5/#/pages/magic/index?channelCode=LJSH_TAB"
        )

    override fun getLayoutId(): Int {
        return R.layout.activity_save_mone_main
    }

    override fun onCreate() {
        mTabLayout = findViewById(R.id.tab_layout_save_money)
        setupTabLayout()

        if (Api.SP.rebateSwitch) {
            // 秒杀倒计时每秒递减，归零后重置为一天
            smTimer = Timer()
            // Fires at once and then every 1000 ms on the Timer's own thread. Example: a stored 1
            // becomes 0; the next tick reads 0, resets it to 86400 and stores 86399.
            smTimer?.schedule(object : TimerTask() {
                override fun run() {
                    var time = Api.SP.smTime
                    if (time <= 0) {
                        time = 86400
                    }
                    time--
                    Api.SP.smTime = time
                    // rebateTask receives the value just stored, launched as a coroutine of the
                    // activity's scope rather than run inline on the timer thread.
                    launch { rebateTask(this@SaveMoneyMainActivity, time) }
                }
            }, 0, 1000)
        }

        // Push verification runs asynchronously; the pre-start step is attempted only after a
        // successful init, otherwise the init message, if any, is shown as a toast.
        launch {
            val verifyInitEntity = FactoryPush.verifyInit(this@SaveMoneyMainActivity)
            if (verifyInitEntity.isSuccess == true) {
                FactoryPush.verifyPreStart(this@SaveMoneyMainActivity)
            } else {
                // 初始化错误
                verifyInitEntity.message?.let { showToast(it) }
            }
        }

        // Registered after setupTabLayout, so a sticky EventEntity delivered at registration
        // already finds the tab and fragment lists filled.
        EventBus.getDefault().register(this)

        TDADUtils.loadRewardVideoAd()
        TDADUtils.loadHalfIntersAd()

        // 注册app前后台监听器
        AppUtils.registerAppStatusChangedListener(object : Utils.OnAppStatusChangedListener {
            override fun onForeground(activity: Activity?) {
                // 回到前台：重新识别剪贴板商品、检查返现
                EventBus.getDefault().post(EventEntity("APP_RELAUNCH"))
            }

            override fun onBackground(activity: Activity?) {}
        }.also { appStatusListener = it })
    }

    private fun setupTabLayout() {
        EMTabItemView(this).apply {
            selectIconUrl = getString(R.string.icon_sm_tab_home_y)
            iconUrl = getString(R.string.icon_sm_tab_home_n)
            text = tabHome
            // Only the home tab starts marked current, which matches the fragment shown by the
            // initial showFragmentByIndex(0).
            current = true
            tabList.add(this)
        }
        fragmentList.add(SaveMoneyFragment())
        mUMEventList.add("home_fanli_open")

        //  赚钱tab
        EMTabItemView(this).apply {
            selectIconUrl = getString(R.string.icon_sm_tab_live_y)
            iconUrl = getString(R.string.icon_sm_tab_live_n)
            text = tabMakeMoney
            current = false
            tabList.add(this)
        }
        mUMEventList.add("zhuanqian_tab_open")
        // Both branches add exactly one fragment, so the make-money slot stays aligned with its
        // tab view and event name.
        if (Api.SP.subjectSwitch) {
            fragmentList.add(QuestionFragment())
        } else {
            // 初始化快手内容页面
            if (Api.SP.ksContentSwitch) {
                // The content page is loaded only under this switch; otherwise HomeFragment
                // receives a null page.
                mContentPage = KsAdSDK.getLoadManager()
                    .loadContentPage(KsScene.Builder(9170000711L).build())
            }
            fragmentList.add(HomeFragment().apply { mKsContentPage = mContentPage })
        }
        // 送话费
        EMTabItemView(this).apply {
            selectIconUrl = getString(R.string.icon_sm_tab_money_y)
            iconUrl = getString(R.string.icon_sm_tab_money_n)
            text = tabCharge
            current = false
            tabList.add(this)
        }
        mUMEventList.add("live_tab")
        fragmentList.add(SMMobileChargeFragment())



        // 尊享特权
        if (Api.SP.privilegeTabSwitch) {
            EMTabItemView(this).apply {
                selectIconUrl = getString(R.string.icon_equity_y)
                iconUrl = getString(R.string.icon_equity_n)
                text = tabEquity
                current = false
                tabList.add(this)
            }
            mUMEventList.add("tabEquity")
            fragmentList.add(EquityFragment())
        }

        // 瓜分大奖
        if (Api.SP.switchLottery && !Api.SP.simplifySwitchB) {
            emptyFragmentPrice = Fragment()
            EMTabPriceView(this).apply {
                text = tabPrice
                current = false
                tabList.add(this)
            }
            fragmentList.add(emptyFragmentPrice!!)
            mUMEventList.add("jiangchi_click")
        }

        // 盲盒
        EMTabItemView(this).apply {
            selectIconUrl = getString(R.string.icon_sm_tab_box_y)
            iconUrl = getString(R.string.icon_sm_tab_box_n)
            text = tabBlindBox
            current = false
            tabList.add(this)
        }
        fragmentList.add(emptyFragmentBlindBox)
        mUMEventList.add("moligou_tab_open")

        // 我的
        EMTabItemView(this).apply {
            selectIconUrl = getString(R.string.icon_sm_tab_mine_y)
            iconUrl = getString(R.string.icon_sm_tab_mine_n)
            text = tabMine
            current = false
            tabList.add(this)
        }
        fragmentList.add(SMMineFragment())
        mUMEventList.add("mine_tab_open")

        // 框架隐藏赚钱tab 送话费 抽华为
        storeToRemovePage()

        // 修改 抽华为接口
        modifyMagicTab()

        // Each view becomes a tab's custom view; the listener later maps a tab back to its
        // position with tabList.indexOf.
        tabList.forEachIndexed { _, homeTabInfo ->
            val newTab: TabLayout.Tab = mTabLayout.newTab()
            newTab.customView = homeTabInfo
            mTabLayout.addTab(newTab)
        }
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val homeTabInfo = tab?.customView as? EMTabItemView ?: return
                val findIndex = tabList.indexOf(homeTabInfo)
                // findIndex also indexes fragmentList below, so every entry in tabList needs
                // matching entries at the same position in both other lists.
                InitUtils.sendEvent(mUMEventList[findIndex])
                if (homeTabInfo.text == tabBlindBox) {
                    // 盲盒；跳转
                    val skipType = blindBoxModifyInfo?.lastOrNull()?.configVOList?.lastOrNull()?.skipType ?: 0
                    // A redirect puts the selection back on the previous tab. The nested
                    // onTabSelected returns early in showFragmentByIndex, because currentIndex is
                    // unchanged. Any other skipType keeps this tab and shows its placeholder.
                    if (skipType == 0 || skipType == 1) {
                        mTabLayout.selectTab(mTabLayout.getTabAt(currentIndex))
                    }
                    if (skipType == 0) {
                        FlutterMainActivity.startWeb(this@SaveMoneyMainActivity, homeTabInfo.text ?:"", tabBlindBoxUrl, false)
                        return
                    } else if (skipType == 1) {
                        startOutWeb(this@SaveMoneyMainActivity, tabBlindBoxUrl, false)
                        return
                    }
                }
                if (homeTabInfo.text == tabPrice) {
                    // The prize tab never stays selected: the previous tab is selected again,
                    // which returns early in showFragmentByIndex, and the reward page opens.
                    mTabLayout.selectTab(mTabLayout.getTabAt(currentIndex))
                    // 瓜分奖池；跳转
                    FlutterMainActivity.startWeb(this@SaveMoneyMainActivity, "瓜分奖池", Api.H5.reward)
                } else {
                    // Marked current here and cleared in onTabUnselected, so exactly the selected
                    // view shows its selected icon.
                    homeTabInfo.current = true
                    showFragmentByIndex(findIndex)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val homeTabInfo = tab?.customView as? EMTabItemView
                homeTabInfo?.current = false
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // The charge tab may have been removed by storeToRemovePage. gotoIndex shows its fragment
        // through the listener; the other branch shows fragment 0 directly, without any selection
        // change.
        if (Api.SP.isNewDevice && tabList.any { it.text == tabCharge }) {
            gotoIndex(tabCharge)
        } else {
            showFragmentByIndex(0)
        }
    }

    override fun onResume() {
        super.onResume()
        // While PayUtils reports a payment in progress, the resume broadcast is skipped; otherwise
        // listeners receive an event such as SaveMoneyMainActivity_onResume.
        if (!PayUtils.isPaying()) {
            LogUtils.d("mrwang", this.javaClass.simpleName + "_onResume")
            EventBus.getDefault().post(EventEntity(this.javaClass.simpleName + "_onResume"))
        }
    }


    /**
     * @describe 通过位置显示碎片
     * @value index 就是元素位置的下标 从0开始
     */
    private fun showFragmentByIndex(index: Int) {
        // Selecting the position already shown does nothing, including the nested selection caused
        // by a redirect.
        if (currentIndex == index) return
        val nowFragment = fragmentList[index]
        var ft = supportFragmentManager.beginTransaction()
        // Every visible added fragment is hidden first, so at most one fragment stays visible in
        // the container.
        fragmentList.forEach {
            if (it.isAdded && it.isHidden.not()) {
                ft.hide(it)
            }
        }
        if (!nowFragment.isAdded) {
            ft.add(R.id.fl_save_money_content, nowFragment)
        }
        ft.show(nowFragment)
        // Commits synchronously, so the initData calls below run on a fragment that is already
        // added; allowing state loss lets the switch happen even after state was saved.
        ft.commitNowAllowingStateLoss()
        // Mine and Home fragments reload their data each time they are switched to, not only when
        // first added.
        if (nowFragment is SMMineFragment) {
            nowFragment.initData()
        }
        if (nowFragment is HomeFragment) {
            nowFragment.initData()
        }
        currentIndex = index
    }

    /**
     * @describe 跳转至指定tab
     * @value tabName 指定元素的内容 通过查找修改
     */
    fun gotoIndex(tabName: String) {
        // Matches on the tab's current text, so after a rename the new blind-box title must be
        // passed; a name with no tab selects nothing. The selection goes through the listener,
        // which shows the fragment.
        val findItem = tabList.firstOrNull { it.text == tabName }
        val findItemIndex = tabList.indexOfFirst { it.text == tabName }
        if (findItem != null) {
            if (findItemIndex >= 0) {
                mTabLayout.selectTab(mTabLayout.getTabAt(findItemIndex), true)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The countdown timer thread is stopped here, so it no longer writes Api.SP.smTime or
        // launches rebateTask after the activity is gone.
        smTimer?.cancel()
        smTimer = null
        EventBus.getDefault().unregister(this)
        AppUtils.unregisterAppStatusChangedListener(appStatusListener)
    }

    private fun showFragmentByTitle(title: String) {
        // Scans the TabLayout's custom views rather than tabList and selects the first tab whose
        // text equals title; with no match the selection stays as it is.
        val count = mTabLayout.getTabCount()
        if (count > 0) {
            var i = 0
            while (i < count) {
                val tab: TabLayout.Tab? = mTabLayout.getTabAt(i)
                val view: EMTabItemView? = tab?.customView as? EMTabItemView
                if (view?.text == title) {
                    mTabLayout.selectTab(mTabLayout.getTabAt(i))
                    break // 找到后直接退出循环
                }
                i++
            }
        }
    }


    /**
     * 事件接受
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    fun receiveEvent(event: EventEntity) {
        // ThreadMode.POSTING runs this on the poster's thread; being sticky, the latest sticky
        // EventEntity is also delivered when registration happens in onCreate.
        when (event.event) {
            "LOGIN", "SM_MOBILE_LOGIN" -> {
                // SM_MOBILE_LOGIN 只有 0 是登录成功（1 切换一键登录，-1 短信页关闭）
                if (event.event == "SM_MOBILE_LOGIN" && event.value != 0) return
                // A second login event before LOGOUT is ignored, so the fragments are refreshed
                // only once per login.
                if (isPhoneBind) return
                isPhoneBind = true
                Log.e("mrwang", "EventEntity.LOGIN")
                fragmentList.forEach {
                    when (it) {
                        is SMMineFragment -> {
                            it.initData()
                            it.refreshUserInfo()
                        }
                        is SMMobileChargeFragment -> it.refreshMobile()
                        is EquityFragment -> {
                            // On login the equity fragment is only flagged for a later refresh,
                            // while LOGOUT calls its refreshData directly.
                            it.needRefresh = true
                        }
                    }
                }
            }
            "LOGOUT" -> {
                isPhoneBind = false
                // 退出登录 首页返回
                gotoIndex(tabHome)
                Log.e("mrwang", "EventEntity.LOGOUT")
                fragmentList.forEach {
                    when (it) {
                        is SMMineFragment -> {
                            it.initData()
                        }
                        is SMMobileChargeFragment -> it.refreshMobile()
                        is EquityFragment -> {
                            it.refreshData()
                        }
                    }
                }
            }
            "WX_LOGIN" -> {
                val fragment = fragmentList.find { it is SMMineFragment }
                // requireNonNull throws with this message when fragmentList holds no
                // SMMineFragment.
                Objects.requireNonNull(fragment, "null cannot be cast to non-null type com.brararel.savemoney.mine.SMMineFragment")
                (fragment as SMMineFragment).initData()
            }
            "WITHDRAW_ACTION" -> {
                val fragment = fragmentList.find { it is SMMineFragment }
                Objects.requireNonNull(fragment, "null cannot be cast to non-null type com.brararel.savemoney.mine.SMMineFragment")
                (fragment as SMMineFragment).initData()
            }
            "FRAGMENT_BY_INDEX" -> {
                // A missing value ends handling; otherwise the tab at that position is selected,
                // which shows its fragment through the listener.
                val value = event.value as Int? ?: return
                mTabLayout.selectTab(mTabLayout.getTabAt(value))
            }
            "FRAGMENT_BY_TITLE" -> {
                val value = event.value as String? ?: return
                showFragmentByTitle((value == "提现").opt("我的", value))
            }
            "COUPON_SELECT" -> {
                // The charge tab is selected first, then the first two list elements are passed
                // on; a missing element is passed as null.
                gotoIndex(tabCharge)
                val arrayList = event.value as ArrayList<*>
                val phoneFragment = fragmentList.firstOrNull { it is SMMobileChargeFragment } as? SMMobileChargeFragment ?: return
                // 传入选中的优惠券信息
                phoneFragment.outsideSelectCoupon((event.value as List<*>).getOrNull(0), (event.value as List<*>).getOrNull(1))
            }
            "APP_RELAUNCH" -> {
                // Posted by the foreground listener in onCreate; ends quietly when no
                // SaveMoneyFragment is present.
                val saveMoneyFragment = fragmentList.firstOrNull { it is SaveMoneyFragment } as? SaveMoneyFragment ?: return
                saveMoneyFragment.startCashbackHandlerCheck()
            }
            "GET_LOCATION" -> {
                val equityFragment = fragmentList.find { it is EquityFragment }
                // Relies on the equity tab having been added, which happens only when
                // privilegeTabSwitch is on.
                Objects.requireNonNull(equityFragment,"null cannot be cast to non-null type com.brararel.savemoney.equity.EquityFragment")
                (equityFragment as EquityFragment).locateAction()
            }
        }
    }


    /**
     * Removes each hidden tab's view, fragment and event name together so the three lists stay
     * aligned.
     */
    private fun storeToRemovePage() {
        // 非 ddk、yq、dt 渠道且商店开关开启时，隐藏赚钱、送话费、抽华为及瓜分大奖tab
        if ("zdd8" != "ddk" && "zdd8" != "yq" && "zdd8" != "dt" && Api.SP.storeSwitch) {
            val makeMoneyIndex = tabList.indexOfFirst { it.text == tabMakeMoney }
            // removeAt with indexOfFirst relies on the make-money tab having been added a few
            // lines earlier in setupTabLayout.
            tabList.removeAt(makeMoneyIndex)
            // Removes whichever of QuestionFragment or HomeFragment was added for the make-money
            // slot.
            val questionFragment = fragmentList.firstOrNull { it is QuestionFragment ||  it is HomeFragment}
            if (questionFragment != null) {
                fragmentList.remove(questionFragment)
            }
            mUMEventList.remove("zhuanqian_tab_open")
            val chargeTab = tabList.firstOrNull { it.text == tabCharge }
            if (chargeTab != null) {
                tabList.remove(chargeTab)
            }
            val smMobileChargeFragment = fragmentList.firstOrNull { it is SMMobileChargeFragment }
            if (smMobileChargeFragment != null) {
                fragmentList.remove(smMobileChargeFragment)
            }
            mUMEventList.remove("live_tab")
            val blindBoxIndex = tabList.indexOfFirst { it.text == tabBlindBox }
            tabList.removeAt(blindBoxIndex)
            fragmentList.remove(emptyFragmentBlindBox)
            mUMEventList.remove("moligou_tab_open")
            // Returns when the prize tab was never created, so no prize entries are looked up.
            if (emptyFragmentPrice == null) return
            val emptyFragmentPriceIndex = tabList.indexOfFirst { it.text == tabPrice }
            tabList.removeAt(emptyFragmentPriceIndex)
            fragmentList.remove(emptyFragmentPrice!!)
            mUMEventList.remove("jiangchi_click")
        }
    }


    private fun modifyMagicTab() {
        // 开启协程请求
        launch{
            // 在IO线程执行请求
            val result = withContext(Dispatchers.IO) {
                // The request runs on the IO dispatcher; the code after withContext continues in
                // the launching scope and changes tab views already in the TabLayout.
                CaiTaoWebApi.get<SMHomeIconEntity>(
                    Api.URL.modifyBlindBox,
                    this,
                    null
                ).loadMagicTabInfo() //获取icon
            }

            // 处理结果
            if (result.code == 0) {
                // Only a response with code 0 and a non-empty data list changes anything.
                if(result.data == null) return@launch
                val dataList = result.data ?: return@launch
                if (dataList.isEmpty()) return@launch
                // Stored so onTabSelected reads skipType from the same last entry's last config
                // used here.
                blindBoxModifyInfo = dataList
                val tabBlindItem = tabList.firstOrNull { it.text == tabBlindBox }
                val configVOView = dataList.lastOrNull()?.configVOList?.lastOrNull()

                if(tabBlindItem == null || configVOView == null) return@launch

                configVOView.imageUrl?.let { imageUrl ->
                    tabBlindItem.modify = true
                    tabBlindItem.iconUrl = imageUrl
                    tabBlindItem.selectIconUrl = imageUrl
                    tabBlindItem.ivIcon.loadNetworkImage(imageUrl)
                }
                configVOView.title?.let {title ->
                    if (title.isNotEmpty()) {
                        tabBlindItem.text = title
                        // Also updates the shared title so comparisons in onTabSelected and
                        // gotoIndex still match the renamed tab.
                        tabBlindBox = title
                    }
                }
                // 修改本地字符串便于跳转抽华为
                configVOView.skipUrl?.let { url ->
                    if (url.isNotEmpty()){
                        // An empty skipUrl keeps the build-type default URL.
                        tabBlindBoxUrl = url
                    }
                }
            }
        }

    }

}
