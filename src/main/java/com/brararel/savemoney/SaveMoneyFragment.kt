/*
 * Builds a home screen from two multi-type RecyclerView adapters and a horizontal tab list. The
 * top list holds a banner, an icon grid, and either a countdown block or a featured-icon grid. The
 * bottom list holds goods cards that arrive page by page. onViewCreated finds the views, wires
 * pull-to-refresh and load-more to requestForGoods, and builds the adapters in setupRecyclerView.
 * It then runs initData, the upgrade action and the startup dialog chain in one coroutine.
 * initData fills the shared lists from CommUtils calls. The isZero flag it loads selects item
 * types and search text everywhere, and the number of goods in mBottomList decides the next page
 * number.
 */
package com.brararel.savemoney

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.communication.AppActionUtils
import com.example.communication.CommUtils
import com.brararel.kwnet.Api
import com.brararel.kwnet.Api.SP
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import com.brararel.savemoney.base.SMBaseFragment
import com.brararel.savemoney.customUI.SMHomeIconsView
import com.brararel.savemoney.dialog.SMTiktokRebateDialog
import com.brararel.savemoney.entity.SMGoodsListEntity
import com.brararel.savemoney.entity.SMHomeIconEntity
import com.brararel.savemoney.entity.SMHomeTabEntity
import com.brararel.savemoney.entity.SMMultiItemEntity
import com.brararel.savemoney.utils.loadNetworkImageSM
import com.brararel.savemoney.utils.optSM
import com.brararel.savemoney.utils.sale
import com.brararel.savemoney.utils.smPrice
import com.brararel.savemoney.utils.smShowToast
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.CenterLayoutManager
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SaveMoneyFragment : SMBaseFragment() {

    /**
     * Items of types 0, 2, 3 and 4 that initData builds in that order; given to mTopAdapter by
     * setNewInstance, so every change here is followed by notifyDataSetChanged.
     */
    private val mTopList by lazy { mutableListOf<SMMultiItemEntity<Any>>() }
    /**
     * Goods items of type 6 or 7 only; their count is the paging cursor that requestForGoods
     * reads, so removing them resets paging to page 1.
     */
    val mBottomList by lazy { mutableListOf<SMMultiItemEntity<Any>>() }
    /**
     * Replaced in initData from CommUtils.tabDataList and handed to the tab adapter as its data.
     */
    internal val tabList by lazy { ArrayList<SMHomeTabEntity>() }
    /**
     * Set to the first tab's id by initData; refresh and load-more both request goods for this id.
     */
    internal var currentTabId: String? = null

    /**
     * Starts true and stays true when initFlag returns no data. True picks countdown block 3,
     * goods type 6 and the zero-price search text; false picks block 4 and goods type 7.
     */
    private var isZero: Boolean = true
    private lateinit var rcvList: RecyclerView
    private lateinit var rcvTopList: RecyclerView
    private lateinit var layoutSearch: View
    private lateinit var tvSearch: TextView

    private lateinit var refreshLayout: SmartRefreshLayout

    private lateinit var ivFloat: ImageView
    /**
     * Icons from the home data entry with seat 3; the float button cycles through them in order.
     */
    private val mFloatList by lazy { mutableListOf<SMHomeIconEntity.Icon>() }
    /**
     * The icon shown on the float button; null when seat 3 has no icons, which hides the button in
     * initData.
     */
    private var mFloatInfo: SMHomeIconEntity.Icon? = null

    internal lateinit var rcvTab: RecyclerView

    lateinit var mAdapter: BaseMultiItemQuickAdapter<SMMultiItemEntity<Any>, BaseViewHolder>
    lateinit var mTopAdapter: BaseMultiItemQuickAdapter<SMMultiItemEntity<Any>, BaseViewHolder>
    private lateinit var mTabAdapter: BaseQuickAdapter<SMHomeTabEntity, BaseViewHolder>


    /**
     * Views are looked up before any listener uses them. setupRecyclerView runs before the
     * coroutine is launched, so the lateinit adapters exist by the time initData notifies them.
     */
    override fun onViewCreated() {
        rcvList = baseView.findViewById(R.id.rcv_list)
        rcvTopList = baseView.findViewById(R.id.rcv_top_list)
        layoutSearch = baseView.findViewById(R.id.layoutSearch)
        tvSearch = baseView.findViewById(R.id.et_search)
        refreshLayout = baseView.findViewById(R.id.refresh_layout)
        rcvTab = baseView.findViewById(R.id.rcv_tab)
        // Single debouncing drops repeated taps that come within a short window, so one tap opens
        // one search page.
        ClickUtils.applySingleDebouncing(layoutSearch) {
            AppActionUtils.instance.startGoodsSearch()
        }
        // The page comes from the goods already loaded: a refresh drops them and starts at page 1.
        refreshLayout.setOnRefreshListener {
            launch {
                mBottomList.removeAll { it.itemType == 6 || it.itemType == 7 }
                // Told at once, so the list does not scroll over goods dropped while the page loads.
                mAdapter.notifyDataSetChanged()
                requestForGoods(currentTabId)
                // Second notify shows the page that requestForGoods appended.
                mAdapter.notifyDataSetChanged()
            }
        }
        // Load-more requests the page after those already held, e.g. 20 goods loaded gives 20 / 10
        // + 1 = page 3.
        refreshLayout.setOnLoadMoreListener {
            launch {
                requestForGoods(currentTabId)
                mAdapter.notifyDataSetChanged()
            }
        }
        ivFloat = baseView.findViewById(R.id.iv_float)
        ivFloat.setOnClickListener {
            onFloatClick()
        }

        setupRecyclerView()
        // initData has to finish first, so the upgrade check and the startup dialog chain run only
        // after the home data has loaded.
        launch {
            initData()
            AppActionUtils.instance.upgradeApp()
            startLaunchCheck(false)
        }


        // In store mode this sets the float button from the app-name check alone. initData applies
        // the same rule again after its own visibility update, so the store-mode rule is the one
        // that stays.
        if (SP.storeSwitch) {
            ivFloat.visibility =
                if (AppActionUtils.instance.getIsSpecialAppNameEn()) View.GONE else View.VISIBLE
        }
    }


    // Opens the shown floating icon, then rotates to the next one in the list
    private fun onFloatClick() {
        // Returns when no float icon was loaded. Example with three icons: showing index 2 opens
        // it, then (2 + 1) % 3 = 0 wraps back to the first icon.
        val info = mFloatInfo ?: return
        val position = mFloatList.indexOf(info)
        homeIconClick(mFloatList[position])
        val nextPosition = (position + 1) % mFloatList.size
        mFloatInfo = mFloatList[nextPosition]
        ivFloat.visibility = if (mFloatInfo == null) View.GONE else View.VISIBLE
        ivFloat.loadNetworkImageSM(mFloatInfo?.imageUrl)
    }


    /**
     * Fetches cashback data on the IO dispatcher and hands it to cashbackResult on the main
     * thread. Returns false when the code is not 0 or the list is null or empty; otherwise returns
     * cashbackResult's answer. When that answer is true, it opens the order page with the first
     * entry's id and its smPrice-formatted cashback; apply returns the same Boolean unchanged.
     */
    private suspend fun cashbackHandler(): Boolean {
        val entity = withContext(Dispatchers.IO) {
            CommUtils.instance.cashbackData()
        }
        if (entity.code == 0 && entity.data != null) {
            val data = entity.data
            if (!data.isNullOrEmpty()) {
                return withContext(Dispatchers.Main) {
                    CommUtils.instance.cashbackResult(this@SaveMoneyFragment, entity)
                }.apply {
                    if (this) {
                        AppActionUtils.instance.homeCashbackToOrder(entity.data!!.first().id, smPrice(entity.data!!.first().orderCashBack))
                    }
                }
            }
        }
        return false
    }


    /**
     * A null charge value counts as 0.0 and ends the flow. Otherwise, in order: mobileChargeResult
     * must return true; the user must be logged in, or wxLogin must succeed; then mobileChargeData
     * is claimed. A non-zero code or a non-true data value shows the server message, and only data
     * == true shows the success toast.
     */
    suspend fun mobileChargeBackHandler() {
        var mobileCharge = withContext(Dispatchers.IO) {
            CommUtils.instance.mobileChargeValue()
        }.data ?: 0.0
        if (mobileCharge == 0.0) {
            return
        }
        val result = withContext(Dispatchers.Main) {
            CommUtils.instance.mobileChargeResult(this@SaveMoneyFragment, mobileCharge)
        }
        if (!result) {
            return
        }
        if (!SP.login && !CommUtils.instance.wxLogin()) {
            return
        }
        val entity = withContext(Dispatchers.IO) {
            CommUtils.instance.mobileChargeData()
        }
        if (entity.code != 0) {
            ToastUtils.showShort(entity.msg)
            return
        }
        if (entity.data == true) {
            ToastUtils.showShort("话费补偿已到账，请前往微信查收")
        } else {
            ToastUtils.showShort(entity.msg)
        }
    }


    /**
     * An empty clipboard returns false without a network call. A lookup with code 0 and data
     * offers copyResult, and true opens goods details for the copied text. Any other lookup offers
     * copyNoResult, and true opens search results for it. The return value is whichever dialog
     * answer was taken.
     */
    private suspend fun copyHandler(): Boolean {
        val copyContent = ClipboardUtils.getText()
        if (copyContent.isEmpty()) {
            return false
        }

        val entity = withContext(Dispatchers.IO) {
            CommUtils.instance.copyData(copyContent)
        }

        return if (entity.code == 0 && entity.data != null) {
            withContext(Dispatchers.Main) {
                CommUtils.instance.copyResult(this@SaveMoneyFragment, entity)
            }.apply {
                if (this) {
                    AppActionUtils.instance.startGoodsDetails(copyContent.toString(), "")
                }
            }
        } else {
            withContext(Dispatchers.Main) {
                CommUtils.instance.copyNoResult(this@SaveMoneyFragment)
            }.apply {
                if (this) {
                    AppActionUtils.instance.startGoodsSearchResult(copyContent.toString())
                }
            }
        }
    }


    /**
     * Only a negative SP.lastTiktokCharge means a rebate is pending, and the amount shown is its
     * absolute value, e.g. -3.5 gives 3.5. The coroutine suspends until the dialog callback
     * resumes it. Choice 1 opens the live page, 2 opens the mine page, and any other value does
     * nothing.
     */
    private suspend fun tiktokRebateHandler() {
        if (SP.lastTiktokCharge >= 0f) {
            return
        }
        val chargeAmount = 0f - SP.lastTiktokCharge
        // Waits for the option chosen in the rebate dialog
        val type = withContext(Dispatchers.Main) {
            suspendCoroutine<Int> { continuation ->
                SMTiktokRebateDialog(requireContext(), chargeAmount).apply {
                    setCallback {
                        dismiss()
                        continuation.resume(it)
                    }
                    show()
                }
            }
        }
        if (type == 1) {
            AppActionUtils.instance.homeGotoLivePage()
        } else if (type == 2) {
            AppActionUtils.instance.homeGotoMinePage()
        }
    }


    /**
     * Weak so the fragment does not keep a recycled row alive; set when a type 3 row binds, and
     * null until then.
     */
    private var weakHolder: WeakReference<BaseViewHolder>? = null
    override fun getLayoutId(): Int = R.layout.fragment_save_money_v2


    /**
     * Splits a count of seconds into two digits each for hours, minutes and seconds. Example: 3725
     * gives hours 1 → "01", minutes 3725 % 3600 / 60 = 2 → "02", seconds 3725 % 60 = 5 → "05".
     * Does nothing if the countdown row is not bound or has been collected.
     */
    fun timeCount(time: Int) {
        val holder = weakHolder?.get() ?: return
        val hours = time / 3600
        holder.setText(R.id.tv_hours_0, String.format("%02d", hours).first().toString())
            .setText(R.id.tv_hours_1, String.format("%02d", hours).last().toString())
        val minutes = time % 3600 / 60
        holder.setText(R.id.tv_mins_0, String.format("%02d", minutes).first().toString())
            .setText(R.id.tv_mins_1, String.format("%02d", minutes).last().toString())
        val seconds = time % 60
        holder.setText(R.id.tv_seconds_0, String.format("%02d", seconds).first().toString())
            .setText(R.id.tv_seconds_1, String.format("%02d", seconds).last().toString())
    }


    /**
     * Collects every configVOList from all entries, in order, into one flat list. Each icon is
     * offered to configResult on the main thread in turn. The first one accepted is run through
     * homeIconClick and returns true. Returns false on a bad code, empty data, no icons, or no
     * accepted icon.
     */
    private suspend fun configAlert(): Boolean {
        val entity = withContext(Dispatchers.IO) {
            CommUtils.instance.configInfo()
        }
        if (entity.code != 0 || entity.data == null) {
            return false
        }
        val data = entity.data
        if (data.isNullOrEmpty()) {
            return false
        }
        val configList = ArrayList<SMHomeIconEntity.Icon>()
        val indexDataList = entity.data
        for (index in indexDataList.indices) {
            val element = indexDataList[index]
            val volist = element.configVOList
            if (volist != null) {
                configList.addAll(volist)
            }
        }
        if (configList.isEmpty()) {
            return false
        }
        for (index in configList.indices) {
            val element = configList[index]
            if (withContext(Dispatchers.Main) {
                    CommUtils.instance.configResult(this@SaveMoneyFragment, element)
                }) {
                homeIconClick(element)
                return true
            }
        }
        return false
    }


    /**
     * Anything that is not an Icon is ignored, including the null that the top-list click can pass
     * when a banner has no icons. The action runs in its own coroutine so click listeners can call
     * this directly.
     */
    fun homeIconClick(icon: Any?) {
        if (icon !is SMHomeIconEntity.Icon) {
            return
        }
        launch {
            AppActionUtils.instance.homeIconAction(icon)
        }
    }


    /**
     * 0 means no check loop is running; 1 to 4 count the rounds of the loop started by
     * startCashbackHandlerCheck.
     */
    private var checkCount = 0


    /**
     * Handles the clipboard once and clears it, so the same text is not offered again on the next
     * check. After that, four rounds each wait 1 s, run the cashback-only check and wait 19 s,
     * which is about 80 s in all. After the fourth round the counter goes back to 0.
     */
    fun startCashbackHandlerCheck() {
        launch {
            copyHandler()
            ClipboardUtils.clear()
            // A check loop is already running
            if (checkCount < 4 && checkCount != 0) {
                return@launch
            }
            checkCount = 0
            // Re-checks the cashback up to four times, about every 20 seconds
            do {
                if (checkCount >= 4) {
                    checkCount = 0
                    break
                }
                checkCount++
                delay(1000L)
                startLaunchCheck(true)
                delay(19000L)
            } while (true)
        }
    }


    /**
     * Stops two check chains from running together. It is cleared on every return path except the
     * store-mode one, so in store mode every later call returns at once.
     */
    private var isChecking = false
    /**
     * With onlyCashbackHandler the chain is just the cashback step. The full chain stops early
     * when a config alert or a cashback dialog is accepted; otherwise it runs mobile charge, sign
     * dialog, TikTok rebate, cashback and clipboard, in that order.
     */
    private suspend fun startLaunchCheck(onlyCashbackHandler: Boolean = false) {
        if (isChecking) {
            return
        }
        isChecking = true
        if (SP.storeSwitch) {
            return
        }
        if (onlyCashbackHandler) {
            cashbackHandler()
            isChecking = false
            return
        }
        if (configAlert()) {
            isChecking = false
            return
        }
        mobileChargeBackHandler()
        AppActionUtils.instance.homeSignDialog()
        tiktokRebateHandler()
        if (cashbackHandler()) {
            isChecking = false
            return
        }
        copyHandler()
        ClipboardUtils.clear()
        isChecking = false
    }


    /**
     * Both lists are cleared first, so requestForGoods here always loads page 1. Home data entries
     * are picked by seat: 0 becomes banner type 0, 1 becomes icon grid type 2, 3 feeds the float
     * button, and 2 becomes type 4 only when isZero is false. When isZero is true, a countdown
     * item of type 3 with no data takes that slot.
     */
    suspend fun initData() {
        mTopList.clear()
        mBottomList.clear()

        isZero = withContext(Dispatchers.IO) {
            CommUtils.instance.initFlag()
        }.data ?: true

        val entity = withContext(Dispatchers.IO) {
            CommUtils.instance.initHomeData()
        }
        entity.data?.firstOrNull { it.seat == 0 }?.run {
            mTopList.add(SMMultiItemEntity(0, this))
        }

        entity.data?.firstOrNull { it.seat == 1 }?.run {
            mTopList.add(SMMultiItemEntity(2, this))
        }

        mFloatInfo = entity.data?.firstOrNull { it.seat == 3 }?.configVOList?.firstOrNull()
        mFloatList.clear()
        mFloatList.addAll(entity.data?.firstOrNull { it.seat == 3 }?.configVOList ?: emptyList())

        if (isZero) {
            tvSearch.text = "淘宝商品10492件0元购"
        } else {
            tvSearch.text = "淘宝商品 最高返现60%"
        }

        if (isZero) {
            mTopList.add(SMMultiItemEntity(3))
        } else {
            entity.data?.firstOrNull { it.seat == 2 }?.run {
                mTopList.add(SMMultiItemEntity(4, this))
            }
        }

        val entityTab =
            withContext(Dispatchers.IO) {
                CommUtils.instance.tabDataList()
            }
        val dataList = entityTab.data
        // No tabs means no goods request, so the refresh indicator is finished here instead of in
        // requestForGoods.
        if (dataList.isNullOrEmpty()) {
            refreshLayout.finishRefresh()
        } else {
            tabList.clear()
            tabList.addAll(dataList)
            currentTabId = tabList.firstOrNull()?.id
            requestForGoods(currentTabId)
        }


        if (SP.storeSwitch && AppActionUtils.instance.getIsSpecialAppNameEn()) {
            // Dropping the banner also moves the top list below the search bar through the layout
            // listener in setupRecyclerView.
            mTopList.removeAll { it.itemType == 0 }
        }
        // All three adapters are notified only after the lists and the first goods page are in
        // place.
        mAdapter.notifyDataSetChanged()
        mTopAdapter.notifyDataSetChanged()
        mTabAdapter.notifyDataSetChanged()
        ivFloat.visibility = if (mFloatInfo == null) View.GONE else View.VISIBLE
        ivFloat.loadNetworkImageSM(mFloatInfo?.imageUrl)

        if (SP.storeSwitch) {
            ivFloat.visibility =
                if (AppActionUtils.instance.getIsSpecialAppNameEn()) View.GONE else View.VISIBLE
        }

    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }


    /**
     * Builds the top, goods and tab adapters and attaches them. It must run before initData or any
     * refresh, because those notify the lateinit adapters.
     */
    private fun setupRecyclerView() {
         mTopAdapter = object : BaseMultiItemQuickAdapter<SMMultiItemEntity<Any>, BaseViewHolder>() {
            init {
                addItemType(0, R.layout.item_home_head)
                addItemType(1, R.layout.item_home_search)
                addItemType(2, R.layout.item_home_icons)
                addItemType(3, R.layout.item_home_zero_buy)
                addItemType(4, R.layout.item_home_normal_buy)
                addItemType(5, R.layout.item_home_tab)
            }

            override fun convert(helper: BaseViewHolder, element: SMMultiItemEntity<Any>) {
                when (element.itemType) {
                    // A new banner adapter is set on every bind, with the current icons; each
                    // image opens its own icon. The lifecycle observer ties the banner to this
                    // fragment's lifecycle.
                    0 -> {
                        val data = element.data as? SMHomeIconEntity
                        val configList = data?.configVOList?: emptyList()
                        helper.getView<Banner<SMHomeIconEntity.Icon, BannerImageAdapter<SMHomeIconEntity.Icon>>>(R.id.banner_top)
                            .setAdapter(object : BannerImageAdapter<SMHomeIconEntity.Icon>(configList) {
                                override fun onBindView(holder: BannerImageHolder, data: SMHomeIconEntity.Icon, position: Int, size: Int) {
                                    holder.imageView.loadNetworkImageSM(data.imageUrl)
                                    holder.imageView.setOnClickListener {
                                        homeIconClick(data)
                                    }
                                }
                            }).setIndicator(CircleIndicator(context)).addBannerLifecycleObserver(this@SaveMoneyFragment)
                    }

                    1 -> {
                        helper.getView<View>(R.id.cd_search).setOnClickListener {
                            AppActionUtils.instance.startGoodsSearch()
                        }
                        val et = helper.getView<TextView>(R.id.et_search)
                        if (isZero) {
                            et.text = "淘宝商品10492件0元购"
                        } else {
                            et.text = "淘宝商品 最高返现60%"
                        }
                    }

                    2 -> {
                        val data = element.data as? SMHomeIconEntity
                        val configList = data?.configVOList?: emptyList()
                        helper.getView<SMHomeIconsView>(R.id.home_icons_view).apply {
                            addDataList(configList)
                            onIconClick = {
                                homeIconClick(it)
                            }
                        }
                    }

                    3 -> {
                        // Keeps the countdown holder for timeCount
                        weakHolder = WeakReference(helper)
                    }

                    4 -> {
                        val data = element.data as? SMHomeIconEntity
                        val configList = data?.configVOList?: emptyList()
                        val rcv = helper.getView<RecyclerView>(R.id.rcv_normal_center)
                        var spanCount = (configList.isEmpty()).optSM(2, configList.size)
                        // Scrolling is turned off both ways, so the grid lays out all icons inside
                        // the outer list row.
                        val layoutManager = object : GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false) {
                            override fun canScrollVertically(): Boolean {
                                return false
                            }

                            override fun canScrollHorizontally(): Boolean {
                                return false
                            }
                        }
                        rcv.layoutManager = layoutManager
                        val adapter = object : BaseQuickAdapter<SMHomeIconEntity.Icon, BaseViewHolder>(R.layout.item_home_big_icons_sub, configList.toMutableList()) {
                            override fun convert(holder: BaseViewHolder, element: SMHomeIconEntity.Icon) {
                                (holder.itemView as ImageView).loadNetworkImageSM(element.imageUrl)
                            }
                        }
                        // The position indexes the configList captured at bind time, which is the
                        // list this adapter was built from.
                        adapter.setOnItemClickListener { adapter, view, position ->
                            homeIconClick(configList[position])
                        }
                        rcv.adapter = adapter
                        adapter.notifyDataSetChanged()
                    }

                }
            }

        }
        // Changes to mTopList after this point reach the screen only through notifyDataSetChanged.
        mTopAdapter.setNewInstance(mTopList)

        rcvTopList.adapter = mTopAdapter
        rcvTopList.layoutManager = LinearLayoutManager(context)
        // Only the banner row reacts here, opening its first icon. The cast holds because type 0
        // items are always built from a SMHomeIconEntity in initData.
        mTopAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mTopList[position]
            if (item.itemType == 0) {
                val data = item.data as SMHomeIconEntity
                val icon = data.configVOList?.firstOrNull()
                homeIconClick(icon)
            }
        }

        // Without a banner the list starts below the search bar
        rcvTopList.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val mFlSearch = baseView.findViewById<View>(R.id.flSearch)
            // Acts only once both views have a measured height. With a banner present the margin
            // is 0, so the banner sits under the search bar.
            if (v.height > 0 && mFlSearch.height > 0) {
                val layoutParams = rcvTopList.layoutParams as? RelativeLayout.LayoutParams
                if (layoutParams != null) {
                    if (mTopList.firstOrNull { it.itemType == 0 } == null) {
                        layoutParams.topMargin = mFlSearch.height
                    } else {
                        layoutParams.topMargin = 0
                    }
                }
            }
        }


        // Every item here is created by requestForGoods with a SMGoodsListEntity, which the cast
        // in convert relies on.
        mAdapter = object : BaseMultiItemQuickAdapter<SMMultiItemEntity<Any>, BaseViewHolder>() {
            init {

                addItemType(6, R.layout.item_home_zero_buy_goods)
                addItemType(7, R.layout.item_home_normal_buy_goods)
            }


            override fun convert(holder: BaseViewHolder, element: SMMultiItemEntity<Any>) {

                val goods = element.data as SMGoodsListEntity
                when (element.itemType) {
                    6 -> {
                        // When the formatted final price is "0", the badge shows the reserve price
                        // and is always visible. Otherwise it shows the commission and is hidden
                        // when the commission is null or 0.0.
                        if (smPrice(goods.zkFinalPrice) == "0") {
                            holder.setText(R.id.tv_money_back, "￥" + smPrice(goods.reservePrice)).setGone(R.id.cd_zero_back, false)
                        } else {
                            holder.setText(R.id.tv_money_back, "￥" + smPrice(goods.commissionAmount)).setGone(R.id.cd_zero_back, (goods.commissionAmount ?: 0.0) == 0.0)
                        }

                        // The coupon badge is hidden when the coupon text is null or empty.
                        holder.setText(R.id.tv_coupon, goods.couponInfo).setGone(R.id.cd_goods_list_coupon, goods.couponInfo == null || goods.couponInfo?.isEmpty() == true)
                            .setText(R.id.tv_goods_name, goods.title)
                        holder.getView<ImageView>(R.id.iv_goods_image).loadNetworkImageSM(goods.pictUrl)

                        val price = smPrice(goods.zkFinalPrice)

                        val textView = holder.getView<TextView>(R.id.tv_price)

                        SpanUtils.with(textView)
                            .append(price)
                            .setBold()
                            .setForegroundColor(Color.parseColor("#FCF2E6"))
                            .setFontSize(21, true)
                            .append("元购")
                            .setForegroundColor(Color.parseColor("#FCF2E6"))
                            .setFontSize(14, true)
                            .create()

                        val oldPrice = "￥" + smPrice(goods.reservePrice)

                        val oldPriceView = holder.getView<TextView>(R.id.tv_old_price)

                        // The reserve price is struck through to show it as the old price.
                        SpanUtils.with(oldPriceView)
                            .append(oldPrice)
                            .setForegroundColor(Color.parseColor("#d9d9d9"))
                            .setFontSize(12, true)
                            .setStrikethrough()
                            .create()
                    }

                    7 -> {
                        // Normal goods show the commission badge under the same null-or-zero rule
                        // as type 6, plus sales, the shop-type price label and the reserve price.
                        holder.setText(R.id.tv_money_back, "￥" + smPrice(goods.commissionAmount)).setGone(R.id.cd_zero_back, (goods.commissionAmount ?: 0.0) == 0.0)
                            .setText(R.id.tv_coupon, goods.couponInfo).setGone(R.id.cd_goods_list_coupon, goods.couponInfo == null || goods.couponInfo?.isEmpty() == true)
                            .setText(R.id.tv_normal_goods_name, goods.title)
                            .setText(R.id.tv_normal_sales, "已售" + sale(goods.volume))
                            .setText(R.id.tv_normal_goods_price, (goods.userType == 1).optSM("天猫价", "淘宝价") + smPrice(goods.reservePrice))
                        // userType 1 selects the first icon passed to optSM, and any other value
                        // selects the second.
                        holder.getView<ImageView>(R.id.iv_shop_type).loadNetworkImageSM((goods.userType == 1).optSM(Api.Image.getUrl(getString(R.string.icon_tianmao)), Api.Image.getUrl(getString(R.string.icon_taobao))))


                        val price = smPrice(goods.zkFinalPrice)

                        holder.getView<ImageView>(R.id.iv_normal_image).loadNetworkImageSM(goods.pictUrl)

                        val textView = holder.getView<TextView>(R.id.tv_price)

                        // A price with a dot is split so the whole part is large and the fraction
                        // small, e.g. "12.5" shows "￥", "12" at 18 and ".5" at 13. A price without
                        // a dot is drawn in one size.
                        if (price.contains(".")) {

                            val s = price.split(".")
                            SpanUtils.with(textView)
                                .append("￥")
                                .setForegroundColor(Color.parseColor("#E8422B"))
                                .setFontSize(12, true)
                                .append("" + (s.firstOrNull() ?: "0"))
                                .setForegroundColor(Color.parseColor("#E8422B"))
                                .setFontSize(18, true)
                                .setBold()
                                .append("." + (s.lastOrNull() ?: "0"))
                                .setForegroundColor(Color.parseColor("#E8422B"))
                                .setFontSize(13, true)
                                .setBold()
                                .create()
                        } else {

                            SpanUtils.with(textView)
                                .append("￥")
                                .setForegroundColor(Color.parseColor("#E8422B"))
                                .setFontSize(12, true)
                                .append("" + price)
                                .setForegroundColor(Color.parseColor("#E8422B"))
                                .setFontSize(18, true)
                                .setBold()
                                .create()
                        }
                    }

                }
            }

        }
        mAdapter.setNewInstance(mBottomList)

        rcvList.adapter = mAdapter
        rcvList.layoutManager = LinearLayoutManager(context)
        // Only goods rows open details, passing the item id and the smPrice-formatted commission.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mBottomList[position]
            val type = item.itemType
            if (type == 6 || type == 7) {
                val goods = mBottomList[position].data as SMGoodsListEntity
                AppActionUtils.instance.startGoodsDetails(goods.itemId, smPrice(goods.commissionAmount))
            }
        }

        mTabAdapter = SaveMoneyTabAdapter(this, rcvTab, R.layout.item_home_tab_sub_v2)

        mTabAdapter.setNewInstance(tabList)
        rcvTab.adapter = mTabAdapter
        rcvTab.layoutManager = CenterLayoutManager(rcvTab.context, RecyclerView.HORIZONTAL, false)


    }


    /**
     * Builds the page request from the goods already held, then calls the API on the IO
     * dispatcher. A missing connection, a non-200 status and any exception each become a code -1
     * entity with a message, so the caller handles them all through entity.code. A 200 response
     * body is parsed with Gson as BaseEntity of a goods list.
     */
    suspend fun requestForGoods(tabId: String?) {
        val entity = withContext<BaseEntity<List<SMGoodsListEntity>>>(Dispatchers.IO) {
            // Next page number from the goods already loaded, 10 per page
            val pageNum = mBottomList.filter { it.itemType == 6 || it.itemType == 7 }.size / 10 + 1
            val params = mapOf("pageNum" to pageNum, "pageSize" to 10, "topicId" to tabId)
            if (!NetworkUtils.isConnected()) {
                BaseEntity(-1, null, "当前网络不可用", false)
            } else {
                val request = ApiNet.instance.createRequest(Api.App.getGoodsListByTopicId, params, "post")
                val call = ApiNet.instance.mClient.newCall(request)
                try {
                    val response = call.execute()
                    if (response.code() != 200) {
                        LogUtils.e(call.request().url(), response.code(), response.message())
                        response.close()
                        BaseEntity(-1, null, response.message() ?: "网络请求错误", false)
                    } else {
                        val body = response.body()?.string() ?: ""
                        LogUtils.e(call.request().url(), body)
                        GsonUtils.fromJson<BaseEntity<List<SMGoodsListEntity>>>(
                            body,
                            GsonUtils.getType(BaseEntity::class.java, GsonUtils.getListType(SMGoodsListEntity::class.java))
                        )
                    }
                } catch (e: Exception) {
                    BaseEntity(-1, null, "网络请求错误", false)
                }
            }
        }
        // An error code shows its message, but any data in the entity is still appended below.
        if (entity.code != 0) {
            smShowToast(entity.msg)
        }

        // Each goods item becomes type 6 or 7 through optSM on isZero, matching the layouts
        // registered in mAdapter.
        entity.data?.forEach { goods ->
            mBottomList.add(SMMultiItemEntity(isZero.optSM(6, 7), goods))
        }
        // Called after both refresh and load-more, since the same function serves both.
        refreshLayout.finishRefresh()
        // Only a full page of exactly 10 keeps load-more open. A shorter page or null data marks
        // no more data, e.g. 7 goods ends paging until a refresh.
        if (entity.data?.asSequence()?.toList()?.size != 10) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        } else {
            refreshLayout.resetNoMoreData()
            // The arguments are no delay, success, and not the last page.
            refreshLayout.finishLoadMore(0, true, false)
        }
    }


}
