/*
 * Drives a withdrawal screen. initData loads withdraw info, then home info, then (only when the
 * activity switch is on) an extra withdraw list on Dispatchers.Default, and feeds the results on
 * the main coroutine into two section views, a tip block, a user header and the extra list view. A
 * WithdrawPresenter runs the withdraw checks and works through the IWithdrawView methods, which
 * read the shared info and tabItemEntity fields and keep one item selected across both lists.
 * onViewCreated must run before initData or any public method, because views, buttons and the
 * presenter are lateinit. The fragment registers with EventBus on creation, unregisters in
 * onDestroy, and scrolls to the extra list on a matching event.
 */
package com.draroria.earnmore.tab

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseFragment
import com.draroria.earnmore.dialog.InputDialog
import com.draroria.earnmore.dialog.LoginDialog
import com.draroria.earnmore.entity.EventEntity
import com.draroria.earnmore.entity.OtherWithdrawEntity
import com.draroria.earnmore.entity.TabItemEntity
import com.draroria.earnmore.entity.WithdrawChanceEntity
import com.draroria.earnmore.entity.WithdrawInfoEntity
import com.draroria.earnmore.flutter.FlutterMainActivity
import com.draroria.earnmore.otherViews.OtherWithdrawView
import com.draroria.earnmore.otherViews.WithdrawSectionView
import com.draroria.earnmore.tab.withdraw.IWithdrawView
import com.draroria.earnmore.tab.withdraw.WithdrawPresenter
import com.draroria.earnmore.test.TestActivity
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.opt
import com.draroria.earnmore.utils.price
import com.brararel.kwnet.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WithdrawFragment : BaseFragment(), IWithdrawView {

    private lateinit var tvLevel: TextView
    private lateinit var tvName: TextView
    private lateinit var mPresenter: WithdrawPresenter
    private lateinit var ivHead: ImageView

    /**
     * Last loaded withdraw info. It stays null until the first load in initData finishes, so
     * getRedList and getDiamondList return empty lists before then.
     */
    private var info: WithdrawInfoEntity? = null
    /**
     * Set only through setTabItemEntity. When null, tipData hides the tip block and skips
     * preselecting an item.
     */
    private var tabItemEntity: TabItemEntity? = null

    private lateinit var redWithdrawSectionView: WithdrawSectionView
    private lateinit var diamondWithdrawSectionView: WithdrawSectionView
    private lateinit var otherWithdrawView: OtherWithdrawView

    /**
     * The same instance is cleared and refilled on each load and handed to
     * otherWithdrawView.dataList, so the view keeps a reference to this list.
     */
    private val mOtherWithdrawList = mutableListOf<OtherWithdrawEntity>()
    private lateinit var scrollView: NestedScrollView

    private lateinit var llWithdrawQuickBtn: LinearLayout

    private lateinit var btnRules: ImageView
    private lateinit var btnSettings: ImageView
    private lateinit var btnCharges: ImageView
    private lateinit var btnRecords: ImageView


    override fun getLayoutId(): Int {
        return R.layout.fragment_withdraw
    }

    override fun onViewCreated(view: View) {

        otherWithdrawView = baseView.findViewById(R.id.otherWithdrawView)
        // Any change reported by the extra withdraw view reloads everything and reruns the
        // presenter check.
        otherWithdrawView.changeCallback = {
            initData(true)
        }

        llWithdrawQuickBtn = baseView.findViewById(R.id.ll_withdraw_quick)
        scrollView = baseView.findViewById(R.id.scrollView)

        llWithdrawQuickBtn.setOnClickListener {
            InitUtils.sendEvent("withdraw_activity_icon_click")
            // The target is the view's y within its parent, so this only lands correctly after
            // layout has run.
            scrollView.scrollTo(0, otherWithdrawView.y.toInt())
        }

        redWithdrawSectionView = baseView.findViewById(R.id.withdraw_section_red)
        // An item click in either section reloads the other section's view.
        redWithdrawSectionView.setOnItemClickListener {
            diamondWithdrawSectionView.reloadData()
        }

        diamondWithdrawSectionView = baseView.findViewById(R.id.withdraw_section_diamond)
        diamondWithdrawSectionView.setOnItemClickListener {
            redWithdrawSectionView.reloadData()
        }

        setupTopView()
        setupBottomView()

        // Created after every view lookup, since initData and the click handlers call into it.
        mPresenter = WithdrawPresenter(this)
        // Paired with the unregister in onDestroy, not onDestroyView.
        EventBus.getDefault().register(this)
    }

    override fun initData(check: Boolean) {
        launch {
            // The load runs on Dispatchers.Default, and the result is stored back on the launching
            // coroutine's context before any view is touched.
            val infoEntity = withContext(Dispatchers.Default) { loadWithdrawInfo() }
            info = infoEntity.data
            if (check) {
                // The check starts before home info and the extra list load, so the presenter sees
                // the new info but the previous list state.
                mPresenter.startCheck()
            }

            val homeEntity = withContext(Dispatchers.Default) { loadHomeInfo() }
            val data = homeEntity.data
            // The charges button shows only when rewardCoupon is true. Null data or a null flag
            // hides it.
            btnCharges.visibility = if (data?.rewardCoupon == true) View.VISIBLE else View.GONE

            // With the switch off, the quick button and extra view are hidden and the third
            // request is skipped entirely.
            if (!Api.SP.withdrawActivitySwitch) {
                llWithdrawQuickBtn.visibility = View.GONE
                otherWithdrawView.visibility = View.GONE
                refreshData()
                return@launch
            }

            val otherWithDrawList = withContext(Dispatchers.Default) { loadOtherWithdrawList() }
            mOtherWithdrawList.clear()
            // Null data is treated as an empty list.
            mOtherWithdrawList.addAll(otherWithDrawList.data ?: emptyList())

            // An empty list hides the view and a non-empty one shows it again, as an earlier load
            // may have hidden it; the adapter gets the list either way.
            if (mOtherWithdrawList.isEmpty()) {
                otherWithdrawView.visibility = View.GONE
            } else {
                otherWithdrawView.visibility = View.VISIBLE
            }
            otherWithdrawView.dataList = mOtherWithdrawList
            refreshData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Order matters: the sections get data first, then the header. tipData may change selection
     * and push data again, and refreshWithdrawPosition reorders the sections last.
     */
    private fun refreshData() {
        redWithdrawSectionView.setData(this.info, true)
        diamondWithdrawSectionView.setData(this.info, false)
        refreshUserInfo()
        tipData()
        refreshWithdrawPosition()
    }

    private fun tipData() {
        if (tabItemEntity == null) {
            baseView.findViewById<View>(R.id.ll_tip_withdraw).visibility = View.GONE
            return
        }
        baseView.findViewById<ImageView>(R.id.iv_bg_tip).loadNetworkImage(Api.Image.bg_tip)
        baseView.findViewById<ImageView>(R.id.iv_wechat).loadNetworkImage(Api.Image.withdrawWechat)
        baseView.findViewById<View>(R.id.ll_tip_withdraw).visibility =
            if ((tabItemEntity?.amount ?: 0.0) > 0.0) View.VISIBLE else View.GONE
        // Uses top when present; otherwise it picks between two labels depending on whether
        // tabType is "CAN".
        baseView.findViewById<TextView>(R.id.tv_tip_title).text = tabItemEntity?.top
            ?: (tabItemEntity?.tabType == "CAN").opt("今日可提", "明日可提")
        baseView.findViewById<TextView>(R.id.tv_tip_money).text =
            "${price(tabItemEntity?.amount)}元"

        // Only a "CAN" tab preselects an item. Every item in both lists is deselected, and the one
        // whose id equals tabItemEntity.id as an Int is selected. A null id selects nothing.
        if (tabItemEntity?.tabType != "CAN") {
            return
        }
        info?.redWithdrawList?.forEach {
            it.isSelected = false
            if (it.id == tabItemEntity?.id?.toInt()) {
                it.isSelected = true
            }
        }
        info?.diamondWithdrawList?.forEach {
            it.isSelected = false
            if (it.id == tabItemEntity?.id?.toInt()) {
                it.isSelected = true
            }
        }
        // The data is pushed again because the selection flags changed after the first setData in
        // refreshData.
        redWithdrawSectionView.setData(this.info, true)
        diamondWithdrawSectionView.setData(this.info, false)
        refreshRedAndDiamondView()
    }

    private fun refreshRedAndDiamondView() {
        redWithdrawSectionView.reloadData()
        diamondWithdrawSectionView.reloadData()
    }

    private fun setupBottomView() {
        baseView.findViewById<TextView>(R.id.tv_withdraw_memo).text = "1.由于微信提现支付需要实名制，非实名用户账号无法支持提现，请务必将提现的微信号进行实名认证\n" +
                "2.单笔提现金额最低0.3元，最高500元\n" +
                "3.提现申请通常1-3个工作日内到帐，请您耐心等待。\n" +
                "4.0.3元提现是新人专享福利，每个账号可享受1次\n" +
                "5.如发现作弊、外挂等违规手段获取奖励，又省有权判定获得奖励无效\n" +
                "6.红包提现50、100、200、500元提现需要依次满足各个阶段条件，方可进行提现，具体条件如下:\n" +
                "(1) 50元提现:第一个阶段条件是您的账户余额>=50元，第二阶段条件是累计登录10天，第三阶段条件是等级达到26级(特殊条件:需要至少完成一次钻石50元提现方可进行)\n" +
                "(2) 100元提现:第一个阶段条件是您的账户余额>=100元，第二阶段条件是累计登录30天，第三阶段条件是等级达到27级\n" +
                "(3) 200元提现:第一个阶段条件是您的账户余额>=200元，第二阶段条件是等级达到28级\n" +
                "(4) 500元提现:第一个阶段条件是您的账户余额>=500元，第二阶段条件是等级达到30级\n" +
                "7.用户每天可以参与“无门槛提现”活动，每人每天可以抽4个红包；\n" +
                "8.如抽取提现机会，中奖金额将直接提现至微信，最高可获得50元；\n" +
                "9.“无门槛提现”活动的中奖概率为1/100万。"
        baseView.findViewById<View>(R.id.rl_withdraw_btn).setOnClickListener {
            // The main withdraw button passes null, leaving the choice of item to the presenter.
            mPresenter.withdrawAction(null)
        }
    }

    /**
     * Only reset when the dialog opens, so taps spread over any length of time accumulate.
     */
    private var clickCount = 0;
    private fun setupTopView() {

        // More than ten taps on the title open a hidden input dialog
        baseView.findViewById<TextView>(R.id.tv_title).setOnClickListener {
            clickCount++
            if (clickCount > 10) {
                clickCount = 0
                val dialog = InputDialog(requireContext())
                dialog.setCallback {
                    initData(true)
                }
                dialog.show()
            }
        }

        btnRules = baseView.findViewById(R.id.iv_rule)
        btnSettings = baseView.findViewById(R.id.iv_settings)
        btnCharges = baseView.findViewById(R.id.iv_charges)
        btnRecords = baseView.findViewById(R.id.iv_records)

        btnRules.visibility = View.GONE


        val testBtn = baseView.findViewById<CardView>(R.id.cd_test)
        testBtn.visibility = View.GONE
        testBtn.setOnClickListener {
            startActivity(Intent(context, TestActivity::class.java))
        }

        // Debounced so a burst of taps opens the page once.
        ClickUtils.applySingleDebouncing(btnCharges) {
            FlutterMainActivity.startWeb(
                requireContext(),
                "我的话费",
                false.opt("https://th5.webapp.example/ddk/#/pages/callCharge/index", "https://h5.webapp.example/ddk/#/pages/callCharge/index")
            )
        }

        ClickUtils.applySingleDebouncing(btnRecords) {
            // A logged-out user gets the login dialog. Success reloads with a check instead of
            // opening the records page.
            if (!Api.SP.login) {
                val dialog = LoginDialog(requireContext())
                dialog.resultCallback = {
                    initData(true)
                }
                dialog.show()
                return@applySingleDebouncing
            }
            FlutterMainActivity.startWithdrawRecord(requireContext())
        }
        ClickUtils.applySingleDebouncing(btnSettings) {
            FlutterMainActivity.startSettings(requireContext())
        }

        val listener = View.OnClickListener {
            // Opens login when either the account is unbound or the user is logged out. Success
            // refreshes the header, then reloads without a check.
            if (!Api.SP.isBind || !Api.SP.login) {
                val dialog = LoginDialog(requireContext())
                dialog.resultCallback = {
                    refreshUserInfo()
                    initData(false)
                }
                dialog.show()

            }
        }

        baseView.findViewById<View>(R.id.tv_user_name).setOnClickListener(listener)
        baseView.findViewById<View>(R.id.cd_head).setOnClickListener(listener)

        ivHead = baseView.findViewById(R.id.iv_head)
        tvName = baseView.findViewById(R.id.tv_user_name)
        tvLevel = baseView.findViewById(R.id.tv_level)

    }

    /**
     * Returns the lists held in info, so selection flags changed by callers show in the sections.
     */
    override fun getRedList(): List<WithdrawInfoEntity.Item> {
        return info?.redWithdrawList ?: emptyList()
    }

    override fun getDiamondList(): List<WithdrawInfoEntity.Item> {
        return info?.diamondWithdrawList ?: emptyList()
    }

    /**
     * Keeps a single selection across both lists by clearing every flag, then marking the given
     * item. The item is marked even if it is in neither list.
     */
    override fun refreshItemInfo(item: WithdrawInfoEntity.Item) {
        info?.redWithdrawList?.forEach {
            it.isSelected = false
        }
        info?.diamondWithdrawList?.forEach {
            it.isSelected = false
        }
        item.isSelected = true
        refreshRedAndDiamondView()
    }

    override fun getTabItem(): TabItemEntity? {
        return tabItemEntity
    }

    override fun  withdrawChance(withdrawChance: WithdrawChanceEntity?) {
        // A null chance counts as not 1, so the button shows whenever the switch is on and no
        // chance object arrived.
        llWithdrawQuickBtn.visibility = if (Api.SP.withdrawActivitySwitch && withdrawChance?.chance != 1) {
            View.VISIBLE

        } else {
            View.GONE
        }

    }

    override fun getMyContext(): Context {
        return requireContext()
    }

    override fun refreshUserInfo() {
        // The nickname shows when logged in or on a new device. The level falls back to "-" while
        // info is not loaded.
        tvName.text = (Api.SP.login || Api.SP.isNewDevice).opt(Api.SP.nickname, "请登录")
        tvLevel.text =
            Api.SP.login.opt("等级：${info?.level ?: "-"}", "等级：-")
        // The head image loads only when logged in with a non-empty path; otherwise the previous
        // image stays.
        if (Api.SP.login &&  Api.SP.headImg.length > 0) {
            ivHead.loadNetworkImage("${Api.SP.headImg}")
        }
        LogUtils.e(Api.SP.headImg)
    }

    /**
     * Both presenter calls need onViewCreated to have run, since mPresenter is lateinit.
     */
    fun hasWithdrawChance(): Boolean {
        return mPresenter.hasChance()
    }

    fun gotoWithdrawNow(index: Int) {
        mPresenter.startCheck(index)
    }

    fun getTabItemEntity(): TabItemEntity? {
        return tabItemEntity
    }

    /**
     * Setting this does not refresh the screen; it takes effect on the next refreshData.
     */
    fun setTabItemEntity(tabItemEntity: TabItemEntity?) {
        this.tabItemEntity = tabItemEntity
    }

    // The red section goes first when some red item can be withdrawn now, otherwise the diamond section does
    private fun refreshWithdrawPosition() {
        val llWithdrawView = baseView.findViewById<LinearLayout>(R.id.llWithdrawView)
        // A red item counts as withdrawable when rpExchangeNum is at least its amount, loginCount
        // is at least loginLimit (default 0), level is at least levelLimit (default 1) and
        // tomorrowWithdraw is not true. Example: balance 60, amount 50, logins 12 of 10, level 26
        // of 26, tomorrow false passes. A missing level counts as 0 and fails the default limit of
        // 1.
        val withdrawableRed = mutableListOf<Boolean>()
        info?.redWithdrawList?.forEach {
            if ((info?.rpExchangeNum ?: 0.0) < (it.amount ?: 0.0)) {
                return@forEach
            }
            val limit = it.loginLimit ?: 0
            if ((info?.loginCount ?: 0) < limit) {
                return@forEach
            }
            if ((info?.level ?: 0) < (it.levelLimit ?: 1)) {
                return@forEach
            }
            if (it.tomorrowWithdraw == true) {
                return@forEach
            }
            withdrawableRed.add(true)
        }


        // This is a snapshot of the children, replaced by position. Index 0 gets the preferred
        // section and index 2 the other, so at least three children are expected. Either starting
        // order works: [red, X, diamond] with no red item withdrawable becomes [diamond, X, red].
        var tempList = mutableListOf<View>()
        for (i in 0 until llWithdrawView.childCount) {
            tempList.add(llWithdrawView.getChildAt(i))
        }
        val redView = tempList.firstOrNull { it.id == R.id.withdraw_section_red }
        val diamondView = tempList.firstOrNull { it.id == R.id.withdraw_section_diamond }

        if (withdrawableRed.size > 0) {
            tempList.removeAt(0)
            if (redView != null) {
                tempList.add(0, redView)
            }
            tempList.removeAt(2)
            if (diamondView != null) {
                tempList.add(2, diamondView)
            }
            // The same view instances are detached and re-added in the new order.
            llWithdrawView.removeAllViews()
            tempList.forEach {
                llWithdrawView.addView(it)
            }
        } else {
            tempList.removeAt(0)
            if (diamondView != null) {
                tempList.add(0, diamondView)
            }
            tempList.removeAt(2)
            if (redView != null) {
                tempList.add(2, redView)
            }
            llWithdrawView.removeAllViews()
            tempList.forEach {
                llWithdrawView.addView(it)
            }
        }
    }

    /**
     * Delivered on the main thread, so scrolling the view here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBusAction(eventEntity: EventEntity) {
        if (eventEntity.event == "WITHDRAW_ACTIVITY") {
            // Only scrolls when the switch is on and the last load left the extra list non-empty.
            if (Api.SP.withdrawActivitySwitch && mOtherWithdrawList.isNotEmpty()) {
                scrollView.scrollTo(0, otherWithdrawView.y.toInt())
            }
        }
    }

}
