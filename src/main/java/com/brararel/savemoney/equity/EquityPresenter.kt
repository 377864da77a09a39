/*
 * Wires the equity screen's views to the lists held by EquityViewModel, then loads those lists and
 * refreshes the adapters that already hold them. Construction launches three steps in order:
 * initData builds the layout managers, adapters, click handlers and scroll links, and initDatas
 * clears and reloads every list. initLocation then fills the city label. Banner autoplay runs on a
 * background thread that posts SWITCH_BANNER to a main-looper Handler, which advances the
 * ViewPager2 only while its scroll state is idle. The category title list and the product content
 * list track each other by adapter position, so both must stay in the same order after each
 * reload.
 */
package com.brararel.savemoney.equity

import android.Manifest
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ThreadUtils
import com.example.communication.CommUtils
import com.brararel.kwnet.Api
import com.brararel.savemoney.R
import com.brararel.savemoney.adapter.AdsenseAdapter
import com.brararel.savemoney.adapter.BannerAdapter
import com.brararel.savemoney.adapter.BannerPointAdapter
import com.brararel.savemoney.adapter.GoodsTitleAdapter
import com.brararel.savemoney.adapter.GoodsTitleContentAdapter
import com.brararel.savemoney.adapter.HotSearchAdapter
import com.brararel.savemoney.adapter.IconAdapter
import com.brararel.savemoney.entity.GoodsTitleContentEntity
import com.brararel.savemoney.entity.GridGoodItemEntity
import com.brararel.savemoney.entity.SDHGoodsTitleEntity
import com.brararel.savemoney.utils.setItemDecoration
import com.brararel.savemoney.utils.smShowToast
import com.obnetra.locationmanager.LocationManagerHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min

/**
 * Also acts as a coroutine scope on MainScope, so every launch inside this class runs on the main
 * thread unless it switches context.
 */
class EquityPresenter(
    val containView: EquityFragment,
    val viewModel: EquityViewModel
) : CoroutineScope by MainScope() {
    /**
     * Each view is fetched from the fragment once, at construction, so the fragment's views must
     * already exist when the presenter is created.
     */
    private var equityBottomContentLayout = containView.equityBottomContentLayout()
    private var equityTopLayout = containView.equityTopLayout()
    private var rvSearch = containView.searchRecyclerView()
    private var vpBanner = containView.bannerViewPager()
    private var rvBannerPointer = containView.bannerPointerRecyclerView()
    private var rvIcon = containView.iconRecyclerView()
    private var rvGoodsTitle = containView.goodsTitleRecyclerView()
    private var rvGoodsTitleContent = containView.goodTitleContentRecyclerView()
    private var rvAdsense = containView.adsenseRecyclerView()


    private var nsvBottomContent = containView.bottomContentScrollView()

    companion object {
        // Message id shared by the autoplay thread, which sends it, and bannerHandler, which acts
        // on it.
        const val SWITCH_BANNER = 111
    }

    private var locateTextView = containView.locateTextView()

    /**
     * Background thread that times banner switches; bannerPlayAction replaces it once it has been
     * interrupted or has ended.
     */
    private var bannerPlayThread: Thread? = null
    /**
     * Holds the latest ViewPager2 scroll state from onPageScrollStateChanged; 0 is the idle state,
     * and both the thread and the handler read it.
     */
    private var bannerViewpagerStatus = 0
    /**
     * Bound to the main looper, so the page change runs on the UI thread even though the message
     * comes from bannerPlayThread.
     */
    private val bannerHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == SWITCH_BANNER) {
                if (viewModel.bannerList.size > 1) {
                    // Skips this tick while a drag or settle is in progress, so autoplay never
                    // fights a user swipe.
                    if (bannerViewpagerStatus != 0) return
                    // viewPager2切换是否在空闲状态
                    if (vpBanner.currentItem >= viewModel.bannerList.size - 1) {
                        vpBanner.setCurrentItem(0, true)
                    } else {
                        vpBanner.setCurrentItem(vpBanner.currentItem + 1, true)
                    }
                }
            }
        }
    }

    /**
     * MainScope's dispatcher posts this block instead of running it in place. The three steps
     * therefore run after the constructor ends, once the fields declared below this block, such as
     * the touch flags and hasGetLocation, have been set.
     */
    init {
        launch {
            initData()
            initDatas()
            initLocation()
        }
    }

    // 首次初始化数据
    fun initData() {
        rvSearch.layoutManager =
            LinearLayoutManager(rvSearch.context, LinearLayoutManager.HORIZONTAL, false)
        val searchAdapter = HotSearchAdapter(viewModel.hotSearchList)
        rvSearch.setItemDecoration(2.5f, 2.5f)
        // Only taps on the tvHotKey child reach the listener below; the position indexes
        // hotSearchList directly.
        searchAdapter.addChildClickViewIds(R.id.tvHotKey)
        searchAdapter.setOnItemChildClickListener { _, _, position ->
            // 热搜搜索
            CommUtils.instance.gotoSDHSearch(viewModel.hotSearchList[position])
        }
        rvSearch.adapter = searchAdapter

        vpBanner.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // The adapter keeps a reference to viewModel.bannerList, so initDatas fills that same list
        // and calls notifyDataSetChanged rather than setting a new adapter.
        val bannerAdapter = BannerAdapter(viewModel.bannerList)
        bannerAdapter.addChildClickViewIds(R.id.ivBanner)
        bannerAdapter.setOnItemChildClickListener { _, _, position ->
            viewModel.bannerList[position].run {
                // A skipType of 1 opens the link as an inner page; any other value passes false.
                jumpUrl(
                    toWebMap(jumpUrl, content, referer),
                    skipType == 1
                )
            }
        }
        vpBanner.adapter = bannerAdapter
        // Keeps the pointer dots in step with the visible page and records the scroll state used
        // to pause autoplay.
        vpBanner.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                (rvBannerPointer.adapter as BannerPointAdapter).setCurrentShowPosition(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                bannerViewpagerStatus = state
            }
        })

        rvBannerPointer.layoutManager =
            LinearLayoutManager(rvBannerPointer.context, LinearLayoutManager.HORIZONTAL, false)
        // The dots are bound to extendBannerList, which initDatas fills with the same entries as
        // bannerList, so there is one dot per banner.
        val bannerPointerAdapter = BannerPointAdapter(viewModel.extendBannerList)
        rvBannerPointer.setItemDecoration(4f, 4f)
        rvBannerPointer.adapter = bannerPointerAdapter

        // Five icons per row.
        rvIcon.layoutManager = GridLayoutManager(rvIcon.context, 5, GridLayoutManager.VERTICAL, false)
        val iconAdapter = IconAdapter(viewModel.iconList)
        iconAdapter.addChildClickViewIds(R.id.llIcon)
        iconAdapter.setOnItemChildClickListener { _, _, position ->
            // 权益中心icon跳转
            viewModel.iconList[position].run {
                jumpUrl(
                    toWebMap(jumpUrl, content, referer),
                    skipType == 1
                )
            }
        }
        rvIcon.adapter = iconAdapter

        // Three adverts per row.
        rvAdsense.layoutManager =
            GridLayoutManager(rvAdsense.context, 3, GridLayoutManager.VERTICAL, false)
        val advertisingAdapter = AdsenseAdapter(viewModel.advertisingList)
        advertisingAdapter.addChildClickViewIds(R.id.ivAdsense)
        advertisingAdapter.setOnItemChildClickListener { _, _, position ->
            // 权益中心中间广告跳转
            viewModel.advertisingList[position].run {
                jumpUrl(
                    toWebMap(jumpUrl, content, referer),
                    skipType == 1
                )
            }
        }
        rvAdsense.adapter = advertisingAdapter

        rvGoodsTitle.layoutManager =
            LinearLayoutManager(rvGoodsTitle.context, LinearLayoutManager.VERTICAL, false)
        val goodsTitleAdapter = GoodsTitleAdapter(viewModel.goodsTitleList)
        goodsTitleAdapter.addChildClickViewIds(R.id.cvGoodTitle)
        // The same position selects the title and scrolls the content list, so title i must
        // describe content row i.
        goodsTitleAdapter.setOnItemChildClickListener { _, _, position ->
            // 分类标题点击
            if (equityBottomContentLayout.behavior != null
                && equityBottomContentLayout.behavior?.isExpanded() == true
            ) {
                // 分类选择后需要滚动至指定页，防止顶部title被遮挡
                equityBottomContentLayout.behavior?.fold()
            }
            // Offset of 50 px places the chosen category a little below the top of the list
            // instead of flush against it.
            val titleContentLayoutManager =
                rvGoodsTitleContent.layoutManager as LinearLayoutManager
            titleContentLayoutManager.scrollToPositionWithOffset(position, 50)
            // Clears every highlight before marking the tapped one, so only one title is ever
            // selected.
            goodsTitleAdapter.resetAllSelectedState()
            goodsTitleAdapter.setCurrentItemSelected(position)
        }
        rvGoodsTitle.adapter = goodsTitleAdapter
        rvGoodsTitle.setItemDecoration(top = 19f, bottom = 19f)

        rvGoodsTitleContent.layoutManager =
            LinearLayoutManager(rvGoodsTitleContent.context, LinearLayoutManager.VERTICAL, false)
        // The callback receives the category entity and the nested grid adapter, and it resolves
        // the tapped product from that adapter.
        val goodsTitleContentAdapter = GoodsTitleContentAdapter(viewModel.goodsTitleContentList)
        // 添加四个商品分类点击事件监听
        goodsTitleContentAdapter.itemClickCallback = { titleEntity, itemsAdapter, _, position ->
            girdGoodClickAction(titleEntity, itemsAdapter.getItem(position))
        }
        rvGoodsTitleContent.adapter = goodsTitleContentAdapter
        rvGoodsTitleContent.setItemDecoration(top = 6f, bottom = 6f)
        rvGoodsTitleContent.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // rvGoodsTitleContent滚动联动rvGoodsTitle
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Total scrollable height minus the visible height gives the largest offset the
                // list can reach, used below to detect the bottom.
                val itemsTotalHigh = rvGoodsTitleContent.computeVerticalScrollRange()
                val rvGoodsTitleContentHigh = rvGoodsTitleContent.height
                val maxItemOffset = itemsTotalHigh - rvGoodsTitleContentHigh
                val itemOffset = recyclerView.computeVerticalScrollOffset()
                val titleContentLayoutManager = rvGoodsTitleContent.layoutManager
                val startPosition =
                    (titleContentLayoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                val endPosition =
                    (rvGoodsTitleContent.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // At the top the first visible row wins and at the bottom the last one does.
                // Otherwise the row after the first visible one is used: first visible 2 and last
                // visible 4 give 3.
                val offsetIndex: Int = if (itemOffset <= 0) {
                    (rvGoodsTitleContent.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                } else if (itemOffset >= maxItemOffset) {
                    (rvGoodsTitleContent.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                } else {
                    // min stops the index from passing the last visible row when only one row
                    // shows.
                    min(startPosition + 1, endPosition)
                }
                // 获取当前滚动至的分类类目，选择左侧分类标题
                val titleAdapter = rvGoodsTitle.adapter as GoodsTitleAdapter
                val titleLayoutManager = rvGoodsTitle.layoutManager as LinearLayoutManager
                // A reload without categories leaves both lists empty and no visible row (-1), so
                // neither title is found and nothing is selected.
                val currentTitle =
                    viewModel.goodsTitleList.getOrNull(titleAdapter.currentSelectedPosition)?.exchangeClassifyName
                val offsetTitle = viewModel.goodsTitleContentList.getOrNull(offsetIndex)?.goodsTitleEntity?.exchangeClassifyName
                // Only acts when the category under the scroll differs from the highlighted title,
                // which avoids resetting and redrawing the title list on every scroll frame.
                if (currentTitle != offsetTitle) {
                    val selectedTitle =
                        viewModel.goodsTitleList.find { it.exchangeClassifyName == offsetTitle }
                    // The name must exist among the titles; selection then uses offsetIndex,
                    // relying on titles and content rows sharing positions.
                    if (selectedTitle != null) {
                        titleAdapter.resetAllSelectedState()
                        titleAdapter.setCurrentItemSelected(offsetIndex)
                        titleAdapter.notifyDataSetChanged()
                        // Brings the newly highlighted title into view in the left list.
                        titleLayoutManager.smoothScrollToPosition(
                            rvGoodsTitle, RecyclerView.State(),
                            titleAdapter.currentSelectedPosition
                        )
                    }
                }
            }
        })

        // 快降置顶监听,需要解决左右两侧并排分类列表联动滚动问题
        nsvBottomContent.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            val dy = scrollY - oldScrollY
            // Applies only while the outer scroll view moves down and has not yet pinned the top
            // layout, that is, while scrollY is below that layout's height.
            if (dy > 0 && scrollY < equityTopLayout.height) {
                // 当快降到置顶
                if (mIsTouchRvGoodsTitleContent)
                    // A drag on the content list moves the title list's rows by the same dy, and a
                    // drag on the title list moves the content rows, so both columns shift
                    // together.
                    rvGoodsTitle.offsetChildrenVertical(dy)
                if (mIsTouchRvGoodsTitle)
                    rvGoodsTitleContent.offsetChildrenVertical(dy)
            }
        }
        // Records which list has a finger down; each branch also checks the view id, so this
        // listener only changes the flag for rvGoodsTitle.
        rvGoodsTitle.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN && v.id == R.id.rvGoodsTitleContent)
                mIsTouchRvGoodsTitleContent = true
            else if (event.action == MotionEvent.ACTION_UP && v.id == R.id.rvGoodsTitleContent)
                mIsTouchRvGoodsTitleContent = false
            else if (event.action == MotionEvent.ACTION_DOWN && v.id == R.id.rvGoodsTitle)
                mIsTouchRvGoodsTitle = true
            else if (event.action == MotionEvent.ACTION_UP && v.id == R.id.rvGoodsTitle)
                mIsTouchRvGoodsTitle = false
            // Returning false leaves the event unconsumed, so the list still scrolls normally.
            false
        }
        rvGoodsTitleContent.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN && v.id == R.id.rvGoodsTitleContent)
                mIsTouchRvGoodsTitleContent = true
            else if (event.action == MotionEvent.ACTION_UP && v.id == R.id.rvGoodsTitleContent)
                mIsTouchRvGoodsTitleContent = false
            else if (event.action == MotionEvent.ACTION_DOWN && v.id == R.id.rvGoodsTitle)
                mIsTouchRvGoodsTitle = true
            else if (event.action == MotionEvent.ACTION_UP && v.id == R.id.rvGoodsTitle)
                mIsTouchRvGoodsTitle = false
            false
        }
    }

    /**
     * Touch flags read by the outer scroll listener; an ACTION_DOWN sets them and an ACTION_UP
     * clears them.
     */
    private var mIsTouchRvGoodsTitleContent = false
    private var mIsTouchRvGoodsTitle = false

    /**
     * Starts autoplay when isPlay is true and interrupts it when false; it is called with false
     * before a reload and with true after it.
     */
    fun bannerPlayAction(isPlay: Boolean) {
        if (isPlay) {
            if (viewModel.bannerList.isEmpty()) {
                return
            }
            // A new thread is made only when there is none or the old one is interrupted or dead,
            // so repeated play calls do not start a second timer.
            if (bannerPlayThread == null || bannerPlayThread?.isInterrupted == true || bannerPlayThread?.isAlive == false) {
                bannerPlayThread = Thread {
                    // Reads the field each pass, so the loop stops once the thread is interrupted.
                    while (bannerPlayThread != null && bannerPlayThread?.isInterrupted == false) {
                        try {
                            // While idle, it waits 5 s and then asks the handler to switch. During
                            // a swipe it polls every 1 s until the pager settles.
                            if (bannerViewpagerStatus == 0) {
                                Thread.sleep(5000)
                                // viewPager2切换是否在空闲状态
                                val msg = Message()
                                msg.what = SWITCH_BANNER
                                bannerHandler.sendMessage(msg)
                            } else {
                                Thread.sleep(1000)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            break
                        }
                    }
                }
                bannerPlayThread?.start()
            }
            // Logged on every play call, even when the existing thread was kept.
            Log.e("equitylog", "bannerPlayThread开启")
        } else {
            // Only a live thread is interrupted; a null or finished thread needs nothing.
            if (bannerPlayThread != null && bannerPlayThread?.isAlive == true) {
                bannerPlayThread?.interrupt()
                Log.e("equitylog", "bannerPlayThread中断")
            }
        }
    }

    // 更新数据
    fun initDatas() {
        // Reload sequence: stop autoplay, clear every list, fetch off the main thread, refill on
        // the main thread, notify the adapters, then relayout the bottom sheet and restart
        // autoplay.
        containView.launch {
            bannerPlayAction(false)
            viewModel.equityHomeEntity = null
            // Marks the bottom layout's behavior as relayouting while the lists are empty; the
            // flag is cleared after onLayoutChild below.
            equityBottomContentLayout.behavior?.isReLayouting = true
            viewModel.bannerList.clear()
            viewModel.extendBannerList.clear()
            viewModel.advertisingList.clear()
            viewModel.iconList.clear()
            viewModel.goodsTitleList.clear()
            viewModel.goodsTitleContentList.clear()
            viewModel.hotSearchList.clear()
            // Home, classify and hot-search requests run in that order on Dispatchers.Default.
            // Only the two lists come back as a pair; the home entity is stored directly.
            val (titleList, hotList) = withContext(Dispatchers.Default) {
                viewModel.equityHomeEntity = viewModel.getPrivilegeHome()
                viewModel.getPrivilegeClassify() to viewModel.getHotSearch()
            }
            // The adapters hold these lists, so they are filled on the main thread only.
            // 添加分类标题
            viewModel.goodsTitleList.addAll(titleList)
            // 添加搜索热词
            viewModel.hotSearchList.addAll(hotList)
            // With no home entity, the banner, icon and advert lists stay empty and the section
            // visibility is left as it was.
            if (viewModel.equityHomeEntity != null) {
                viewModel.bannerList.addAll(viewModel.equityHomeEntity!!.bannerList ?: listOf())
                viewModel.advertisingList.addAll(
                    viewModel.equityHomeEntity!!.advertisingList ?: listOf()
                )
                viewModel.iconList.addAll(viewModel.equityHomeEntity!!.iconList ?: listOf())
                // extendBannerList gets a copy of the banner entries for the pointer dots.
                if (viewModel.bannerList.isNotEmpty()) {
                    viewModel.extendBannerList.addAll(viewModel.bannerList)
                }
                // Each section is hidden when its list is empty; with 2 banners the banner block
                // shows and the autoplay handler can switch pages.
                containView.baseView.findViewById<View>(R.id.rlBanner).visibility =
                    if (viewModel.bannerList.isEmpty()) View.GONE else View.VISIBLE
                rvIcon.visibility = if (viewModel.iconList.isEmpty()) View.GONE else View.VISIBLE
                containView.baseView.findViewById<View>(R.id.cvAdsense).visibility =
                    if (viewModel.advertisingList.isNotEmpty()) View.VISIBLE else View.GONE
            }
            // 更新各分类数据
            rvSearch.adapter?.notifyDataSetChanged()
            vpBanner.adapter?.notifyDataSetChanged()
            rvBannerPointer.adapter?.notifyDataSetChanged()
            rvIcon.adapter?.notifyDataSetChanged()
            rvAdsense.adapter?.notifyDataSetChanged()
            // 添加商品分类列表
            viewModel.goodsTitleContentList.addAll(withContext(Dispatchers.Default) {
                viewModel.getPrivilegeProductClassify(viewModel.goodsTitleList)
            })
            // 筛选商品列表为空的模块
            val invalidContentList = mutableListOf<GoodsTitleContentEntity>()
            // Drops categories whose item list is empty. A null itemList is kept, because
            // null?.isEmpty() == true is false.
            for (index in viewModel.goodsTitleContentList.indices) {
                val items = viewModel.goodsTitleContentList[index].itemList
                if (items?.isEmpty() == true)
                    invalidContentList.add(viewModel.goodsTitleContentList[index])
            }
            viewModel.goodsTitleContentList.removeAll(invalidContentList)
            val invalidTitleList = mutableListOf<SDHGoodsTitleEntity>()
            // Then drops titles whose classify id matches no remaining content row, so every title
            // left has a content row.
            for (index in viewModel.goodsTitleList.indices) {
                val find = viewModel.goodsTitleContentList.indexOfFirst {
                    it.goodsTitleEntity?.exchangeClassifyId == viewModel.goodsTitleList[index].exchangeClassifyId
                }
                if (find < 0 || find >= viewModel.goodsTitleContentList.size)
                    invalidTitleList.add(viewModel.goodsTitleList[index])
            }
            viewModel.goodsTitleList.removeAll(invalidTitleList)
            // 更新数据
            rvGoodsTitle.adapter?.run {
                this as GoodsTitleAdapter
                setCurrentItemSelected(0)
                notifyDataSetChanged()
            }
            rvGoodsTitleContent.adapter?.run {
                notifyDataSetChanged()
            }
            // Lays the bottom sheet out again with layout direction 0, now that its lists have
            // their final sizes.
            equityBottomContentLayout.behavior?.onLayoutChild(
                equityBottomContentLayout.parent as CoordinatorLayout, equityBottomContentLayout, 0
            )
            equityBottomContentLayout.behavior?.isReLayouting = false
            // bannerPlayAction returns early on an empty banner list, so autoplay only resumes
            // when there are banners.
            bannerPlayAction(true)
        }
    }

    /**
     * Set only inside the location callback, so a call whose context is null, or whose permission
     * was refused, leaves it false and the next call tries again.
     */
    var hasGetLocation = false

    /**
     * isForce repeats the lookup even after a city has already been shown.
     */
    fun initLocation(isForce: Boolean = false) {
        if (!hasGetLocation || isForce) {
            // Without location permission, it asks first and builds the location request only from
            // the callback.
            if (!PermissionUtils.isGranted(PermissionConstants.LOCATION)) {
                PermissionUtils.permission(PermissionConstants.LOCATION)
                    .callback { isAllGranted, granted, deniedForever, denied ->
                        Log.e(
                            "equitylog",
                            "isAllGranted:${isAllGranted}" + " \ngranted:${granted}" + "\ndeniedForever:${deniedForever}" + "\ndenied:${denied}"
                        )
                        // Either fine or coarse location is enough; the toast appears only when
                        // neither is granted.
                        if (!granted.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                            && !granted.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                        ) {
                            smShowToast("获取定位失败，因为您拒绝了定位权限申请")
                        } else {
                            // A fragment detached from its context gets no lookup at all.
                            containView.context?.run {
                                LocationManagerHelper.instance.build(this) { addresses ->
                                    val addressesCity = addresses?.firstOrNull()?.locality
                                    Log.e("equitylog", "addressesCity:${addressesCity}")
                                    ThreadUtils.runOnUiThread {
                                        // The location callback may arrive off the main thread, so
                                        // the label is set on the UI thread; a missing city shows
                                        // "-".
                                        locateTextView.text = addresses?.firstOrNull()?.locality ?: "-"
                                    }
                                    hasGetLocation = true
                                }
                            }
                        }
                    }.request()
            } else {
                // Same lookup as in the granted callback above, used when permission is already
                // held.
                containView.context?.run {
                    LocationManagerHelper.instance.build(this) { addresses ->
                        val addressesCity = addresses?.firstOrNull()?.locality
                        Log.e("equitylog", "addressesCity:${addressesCity}")
                        ThreadUtils.runOnUiThread {
                            locateTextView.text = addresses?.firstOrNull()?.locality ?: "-"
                        }
                        hasGetLocation = true
                    }
                }
            }
        }
    }

    /**
     * @param sdhGoodsTitleEntity  所选除标题对象
     */
    private fun girdGoodClickAction(
        sdhGoodsTitleEntity: SDHGoodsTitleEntity?, gridGoodEntity: GridGoodItemEntity
    ) {
        // Any goodsClassifyType other than 1 to 4 does nothing.
        when (gridGoodEntity.goodsClassifyType) {
            // 1-直充；2-券包；3、4-跳转H5
            1 -> launch {
                if (Api.SP.isPhoneBind) {
                    containView.context?.run {
                        CommUtils.instance
                            .gotoSDHDirectCharge(
                                this, gridGoodEntity.goodsClassifyConfigId ?: -1,
                                gridGoodEntity.goodsClassifyName ?: "",
                                gridGoodEntity.goodsClassifyImage ?: ""
                            )
                    }
                } else {
                    if (!CommUtils.instance.phoneLogin())
                        smShowToast("请登录后再尝试")
                }
            }
            // Missing classify or config ids are passed as -1.
            2 -> containView.context?.run {
                CommUtils.instance
                    .gotoSDHCouponGatherDetailPage(
                        this, sdhGoodsTitleEntity?.exchangeClassifyId ?: -1,
                        gridGoodEntity.goodsClassifyConfigId ?: -1
                    )
            }
            // Types 3 and 4 both open the H5 link; only type 4 opens it as an inner page.
            3 -> jumpUrl(
                toWebMap(
                    gridGoodEntity.h5JumpLink,
                    gridGoodEntity.goodsClassifyName,
                    gridGoodEntity.referer
                )
            )
            4 -> jumpUrl(
                toWebMap(
                    gridGoodEntity.h5JumpLink,
                    gridGoodEntity.goodsClassifyName,
                    gridGoodEntity.referer
                ),
                true
            )
        }
    }

    // 链接为空时未绑定手机则要求登录
    private fun jumpUrl(
        webMap: Map<String, String?>,
        isInner: Boolean = false
    ) {
        // Runs on the presenter's main scope, so a call from any click handler reaches CommUtils
        // on the main thread.
        launch {
            // A non-empty url opens the web page, but only while the fragment is attached to a
            // context.
            if (!webMap["url"].isNullOrEmpty()) {
                if (containView.context != null)
                    CommUtils.instance.gotoEquityWeb(webMap, isInner)
            } else {
                if (!Api.SP.isPhoneBind)
                    if (!CommUtils.instance.phoneLogin())
                        smShowToast("请登录后再尝试")
            }
        }
    }

    /**
     * Builds the map read by jumpUrl; the url key decides whether a page opens.
     */
    private fun toWebMap(url: String? = null, title: String? = "", referer: String? = "") =
        mapOf("url" to url, "title" to title, "referer" to referer)

}
