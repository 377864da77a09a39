/*
 * Runs a phone bill top-up screen: it fetches two groups of bills, the user's coupons, a coupon
 * count, a banner and pay channels through SMMobileChargeData on the IO dispatcher, then shows
 * them in a three-column bill grid and a pay channel list. refreshData fills mType1List and
 * mType2List, copies the group for the active chargeType into mDataList (the grid adapter's own
 * list), then loads coupons, and ends with autoCheckCoupon and reloadFinalPrice. A tab switch, a
 * bill click and outsideSelectCoupon all rerun that same coupon-then-price pair, so the shown
 * price always follows the selected bill and currentCoupon. Paying checks the phone binding,
 * creates an order, hands it to CommUtils.payStart and reloads every list on success.
 */
package com.brararel.savemoney.mobileCharge

import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.communication.CommUtils
import com.brararel.kwnet.Api
import com.brararel.savemoney.R
import com.brararel.savemoney.adapter.SMPayChannelAdapter
import com.brararel.savemoney.base.SMBaseFragment
import com.brararel.savemoney.entity.SMChargeCouponEntity
import com.brararel.savemoney.entity.SMChargeItemEntity
import com.brararel.savemoney.entity.SMPayChannelEntity
import com.brararel.savemoney.utils.dp2pxAutoSM
import com.brararel.savemoney.utils.loadNetworkImageSM
import com.brararel.savemoney.utils.optSM
import com.brararel.savemoney.utils.setGridItemDecoration
import com.brararel.savemoney.utils.smPrice
import com.brararel.savemoney.utils.smShowToast
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

class SMMobileChargeFragment : SMBaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_sm_mobile_charge

    /**
     * setupRecyclerView must run before reloadChargeType and refreshData, because both call
     * mAdapter, which is lateinit and only assigned there.
     */
    override fun onViewCreated() {
        setupViews()
        setupRecyclerView()
        reloadChargeType()
        refreshData()
        refreshMobile()
    }
    /**
     * Only 1 and 2 are used; every check other than the tab click guards treats any value other
     * than 1 like 2.
     */
    internal var chargeType = 1
    /**
     * Filled by requestForTypeList from the server group whose rechargeType is 2, while mType2List
     * comes from group 1, so chargeType N pairs with server rechargeType 3 - N here and in the
     * coupon rules.
     */
    private val mType1List by lazy { SMMobileChargeData.createMType1List() }
    private val mType2List by lazy { SMMobileChargeData.createMType2List() }
    /**
     * Backing list of mAdapter; it holds the same Bill objects as the active type list, so a
     * selected flag set here is still set when the user switches back to that tab.
     */
    private val mDataList by lazy { SMMobileChargeData.createMDataList() }
    /**
     * Coupons from requestForCouponList; emptied on pull-to-refresh and after a successful payment
     * before reloading.
     */
    private val mCouponList by lazy { SMMobileChargeData.createMCouponList() }
    /**
     * Never cleared on refresh, so the three updatePayChannel calls that check its size only
     * refetch while it is still empty.
     */
    private val channelList by lazy { SMMobileChargeData.createChannelList() }
    private lateinit var ivBanner: ImageView
    private lateinit var tvMobile: TextView
    private lateinit var tvCouponCount: TextView
    private lateinit var tvChargeRecord: TextView
    private lateinit var rcvItem: RecyclerView
    private lateinit var tvChargeType1: TextView
    private lateinit var tvChargeType2: TextView
    private lateinit var llCoupon1: LinearLayout
    private lateinit var llCoupon2: LinearLayout
    private lateinit var tvCoupon1Value: TextView
    private lateinit var tvCoupon2Value: TextView
    private lateinit var tvCouponBuy: TextView
    private lateinit var tvRule: TextView
    private lateinit var tvPriceBuy: TextView
    private lateinit var tvPayButton: TextView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var rcvPayChannel: RecyclerView

    private lateinit var mAdapter: BaseQuickAdapter<SMChargeItemEntity.Bill, BaseViewHolder>
    private var payChannelAdapter: BaseQuickAdapter<SMPayChannelEntity, BaseViewHolder>? = null
    /**
     * Discount that reloadFinalPrice subtracts; set by autoCheckCoupon or by a valid
     * outsideSelectCoupon call, null when none fits.
     */
    internal var currentCoupon: SMChargeCouponEntity? = null
    /**
     * Set from the banner config; while empty, a banner tap opens the coupon purchase page
     * instead.
     */
    private var skipUrl = ""
    private fun setupViews() {
        ivBanner = baseView.findViewById<ImageView>(R.id.iv_banner).apply {
        }
        tvMobile = baseView.findViewById<TextView>(R.id.tv_login_mobile).apply {
        }
        tvCouponCount = baseView.findViewById<TextView>(R.id.tv_coupon_count).apply {
        }
        tvChargeRecord = baseView.findViewById<TextView>(R.id.tv_charge_record).apply {
        }
        rcvItem = baseView.findViewById<RecyclerView>(R.id.rcv_item).apply {
        }
        tvChargeType1 = baseView.findViewById<TextView>(R.id.tv_charge_type_1).apply {
        }
        tvChargeType2 = baseView.findViewById<TextView>(R.id.tv_charge_type_2).apply {
        }
        llCoupon1 = baseView.findViewById<LinearLayout>(R.id.ll_coupon_1).apply {
        }
        llCoupon2 = baseView.findViewById<LinearLayout>(R.id.ll_coupon_2).apply {
        }
        tvCoupon1Value = baseView.findViewById<TextView>(R.id.tv_coupon_1_value).apply {
        }
        tvCoupon2Value = baseView.findViewById<TextView>(R.id.tv_coupon_2_value).apply {
        }
        tvCouponBuy = baseView.findViewById<TextView>(R.id.tv_coupon_2_buy).apply {
        }
        tvRule = baseView.findViewById<TextView>(R.id.tv_rule).apply {
        }
        tvPriceBuy = baseView.findViewById<TextView>(R.id.tv_price_buy).apply {
        }
        tvPayButton = baseView.findViewById<TextView>(R.id.tv_pay_button).apply {
        }
        refreshLayout = baseView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
        }
        rcvPayChannel = baseView.findViewById<RecyclerView>(R.id.rcvPayChannel)
        // Reads skipUrl at tap time, so a tap before the banner request returns opens the coupon
        // purchase page.
        ClickUtils.applySingleDebouncing(ivBanner) {
            if(skipUrl.isEmpty()){
                CommUtils.instance.startCouponBuy()
            }
            else{
                CommUtils.instance.startChargeBannerUrl(skipUrl)
            }
        }
        ClickUtils.applySingleDebouncing(tvChargeType1) {
            // The guard makes a tap on the already active tab do nothing; a real switch reloads
            // the grid and re-picks a coupon, dropping any coupon chosen by hand.
            if(chargeType != 2) return@applySingleDebouncing
            chargeType = 1
            reloadChargeType()
            autoCheckCoupon()
            reloadFinalPrice()
        }
        ClickUtils.applySingleDebouncing(tvChargeType2) {
            if(chargeType != 1) return@applySingleDebouncing
            chargeType = 2
            reloadChargeType()
            autoCheckCoupon()
            reloadFinalPrice()
        }
        // Once the phone is bound the tap does nothing; otherwise, after the login flow returns
        // bound, the header and all data reload.
        ClickUtils.applySingleDebouncing(tvMobile) {
            if(Api.SP.isPhoneBind) return@applySingleDebouncing
            launch {
                CommUtils.instance.phoneLogin()
                if(Api.SP.isPhoneBind) {
                    refreshMobile()
                    refreshData()
                }
            }
        }
        // Both this handler and the record handler below try the login flow first and open their
        // page only if the phone is bound afterwards.
        ClickUtils.applySingleDebouncing(tvCouponCount) {
            launch {
                if(!Api.SP.isPhoneBind) {
                    CommUtils.instance.phoneLogin()
                }
                if(Api.SP.isPhoneBind) {
                    CommUtils.instance.gotoChargeCouponPage()
                }
            }
        }
        ClickUtils.applySingleDebouncing(tvChargeRecord) {
            launch {
                if(!Api.SP.isPhoneBind) {
                    CommUtils.instance.phoneLogin()
                }
                if(Api.SP.isPhoneBind) {
                    CommUtils.instance.gotoChargeRecord()
                }
            }

        }
        ClickUtils.applySingleDebouncing(tvCoupon1Value) {
            // Opening the coupon picker needs both an automatically picked coupon and a selected
            // bill; its price is passed so the picker can apply the threshold.
            if(currentCoupon == null) {
                smShowToast("当前无可用优惠券")
                return@applySingleDebouncing
            }
            val currentSelectBill = mDataList.firstOrNull {
                it.selected == true
            } ?: run {
                smShowToast("请选择充值类型")
                return@applySingleDebouncing
            }
            CommUtils.instance.startCouponSelect(chargeType,currentSelectBill.price)
        }
        ClickUtils.applySingleDebouncing(tvCouponBuy) {
            CommUtils.instance.startCouponBuy()
        }
        ClickUtils.applySingleDebouncing(tvPayButton) {
            // No selected channel gives a null payChannel, which startPay passes on to the order
            // request unchanged.
            val payChannel = channelList.firstOrNull {
                it.isSelected == true
            }
            Api.SP.h5PayReferer = "http://referer.example"
            // The callback only runs once an order was created and payStart returned; it refreshes
            // the phone header on success and hands the result to ChargeRecordHandler in both
            // cases.
            startPay(payChannel) { success ->
                if(success) {
                    refreshMobile()
                }
                ChargeRecordHandler(this@SMMobileChargeFragment).invoke(success)
            }
        }
        refreshLayout.setEnableLoadMore(false)
        // Clears all four bill and coupon lists before refreshData, so a failed type list request
        // leaves an empty grid rather than stale bills.
        refreshLayout.setOnRefreshListener {
            mDataList.clear()
            mType2List.clear()
            mType1List.clear()
            mCouponList.clear()
            refreshData()
        }
        payChannelList()
        // Any non-zero code or an empty data list falls back to the image URL built from the
        // sm_charge_top_bg string resource.
        launch {
            val bannerData = withContext(Dispatchers.IO){
                SMMobileChargeData.bannerInfo()
            }
            if(bannerData.code != 0) {
                ivBanner.loadNetworkImageSM(Api.Image.getUrl(getString(R.string.sm_charge_top_bg)))
            }
            else if(bannerData.data.isNullOrEmpty()) {
                ivBanner.loadNetworkImageSM(Api.Image.getUrl(getString(R.string.sm_charge_top_bg)))
            }
            else {
                // Only the last config entry of the last banner group is used for both the image
                // and skipUrl; a null skipUrl keeps the earlier value.
                val icon = bannerData.data?.lastOrNull()?.configVOList?.lastOrNull()
                icon?.skipUrl?.let {
                    skipUrl = it
                }
                ivBanner.loadNetworkImageSM(icon?.imageUrl)
            }

            // A second chance to load pay channels if the request started by payChannelList came
            // back empty or failed.
            if(channelList.size <= 0) {
                updatePayChannel()
            }
        }
    }

    /**
     * Binds channelList to the channel RecyclerView and starts the first channel request; the
     * adapter reads the list, so updatePayChannel only needs to refill it and notify.
     */
    private fun payChannelList(){
        payChannelAdapter = SMPayChannelAdapter(channelList)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.isAutoMeasureEnabled = true
        rcvPayChannel.layoutManager = layoutManager
        rcvPayChannel.adapter = payChannelAdapter
        // Spacing is applied as 8dp top and bottom margins on each item's layout params, while the
        // outRect left by super stays zero.
        rcvPayChannel.addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                (view.layoutParams as RecyclerView.LayoutParams).apply {
                    topMargin = 8.dp2pxAutoSM(requireContext())
                    bottomMargin = 8.dp2pxAutoSM(requireContext())
                }.let {
                    view.layoutParams = it
                }
                super.getItemOffsets(outRect, view, parent, state)
            }
        })

        launch {
            updatePayChannel()
        }
    }

    /**
     * Applies a coupon chosen outside this screen: it first aligns chargeType with the coupon's
     * recharge type, then checks the coupon against the selected bill before using it.
     */
    fun outsideSelectCoupon(couponId: Any?, rechargeType: Any?) {
        // Ids are compared as strings, so a numeric or string couponId both match, and a coupon
        // with a null id matches "0".
        val c = mCouponList.firstOrNull {
            "${it.id ?: 0}" == "$couponId"
        }
        // rechargeType "2" belongs to chargeType 1 and "1" to chargeType 2, so each branch only
        // switches when the current type is the wrong one; a null does nothing, and any other
        // value, including a non-string number, only reloads the current type.
        when(rechargeType){
            null -> {
            }
            "2" -> {
                if(chargeType == 2) {
                    chargeType = 1
                    reloadChargeType()
                    autoCheckCoupon()
                    reloadFinalPrice()
                }
            }
            "1" -> {
                if(chargeType == 1) {
                    chargeType = 2
                    reloadChargeType()
                    autoCheckCoupon()
                    reloadFinalPrice()
                }
            }
            else -> {
                reloadChargeType()
                autoCheckCoupon()
                reloadFinalPrice()
            }
        }
        // Without a selected bill the coupon is not applied, whatever coupon the reload above
        // picked.
        val currentSelectBill = mDataList.firstOrNull {
            it.selected == true
        } ?: return
        c?.let {
            LogUtils.e(c)
            // Each failed check shows a toast and keeps whatever coupon autoCheckCoupon or an
            // earlier call set.
            if(it.status != 1) {
                smShowToast("优惠券不可使用")
                return@outsideSelectCoupon
            }
            if(chargeType == 1) {
                if(it.rechargeType == 1) {
                    smShowToast("优惠券充值类型不对")
                    return@outsideSelectCoupon
                }
            }
            if(chargeType == 2) {
                if(it.rechargeType == 2) {
                    smShowToast("优惠券充值类型不对")
                    return@outsideSelectCoupon
                }
            }
            // Null prices count as 0.0; for example a 30 bill fails a coupon whose
            // conditionalPrice is 50.
            if((currentSelectBill.price ?: 0.0) < (it.conditionalPrice ?: 0.0)) {
                smShowToast("优惠券使用条件不足")
                return@outsideSelectCoupon
            }
            currentCoupon = it
            tvCoupon1Value.setText("-${smPrice(it.denomination)}元 >")
            reloadFinalPrice()
        }

    }

    /**
     * Builds the price line: the selected bill price minus the coupon denomination in large dark
     * text, then the undiscounted price struck through; with a 100 bill and a 5 coupon it shows 95
     * then 100, and with nothing selected both parts are 0.
     */
    private fun reloadFinalPrice() {
        val p = (mDataList.firstOrNull {
            it.selected == true
        }?.price ?: 0.0) - (currentCoupon?.denomination ?: 0.0)
        SpanUtils.with(tvPriceBuy)
            .append("￥" + smPrice(p) + " ")
            .setFontSize(28 , true)
            .setForegroundColor(Color.parseColor("#FF373737"))
            .append("￥" + smPrice(mDataList.firstOrNull {
                it.selected == true
            }?.price ?: 0.0))
            .setFontSize(15 , true)
            .setForegroundColor(Color.parseColor("#FF999999"))
            .setStrikethrough()
            .create()
    }

    private fun autoCheckCoupon(){
        // A coupon from the lists before a reload is dropped first, so every return below leaves
        // no coupon chosen and the price without a discount.
        currentCoupon = null
        tvCoupon1Value.setText("")
        if(mDataList.isEmpty()) {
            return
        }
        // With bills but no selection the first bill is selected by default, so only an empty grid
        // leaves nothing to price.
        if(mDataList.firstOrNull { it.selected == true } == null) {
            mDataList.firstOrNull()?.selected = true
            mAdapter.notifyItemChanged(0)
        }
        val currentSelectBill = mDataList.firstOrNull {
            it.selected == true
        } ?: return
        if(mCouponList.isEmpty()) {
            return
        }
        // take the highest-ranked coupon that fits the selected bill and charge type
        val maxCoupon = mCouponList.sortedBy { it.denomination }.lastOrNull{ coupon ->
            if(chargeType == 1){
                // A coupon fits when the bill price reaches its conditionalPrice, its status is 1
                // and its rechargeType is not the excluded one; sortedBy puts null denominations
                // first and keeps list order for ties, so the last fitting coupon in that order
                // wins.
                return@lastOrNull (currentSelectBill.price ?: 0.0) >= (coupon.conditionalPrice ?: 0.0) && coupon.rechargeType != 1 && coupon.status == 1
            }
            else{
                return@lastOrNull (currentSelectBill.price ?: 0.0) >= (coupon.conditionalPrice ?: 0.0) && coupon.rechargeType != 2 && coupon.status == 1
            }
        }
        // With no fitting coupon the field reads 不可用 and currentCoupon stays null, so the price
        // shows no discount.
        currentCoupon = maxCoupon
        if(maxCoupon == null) {
            tvCoupon1Value.setText("不可用")
        }
        else{
            tvCoupon1Value.setText("-${smPrice(maxCoupon.denomination)}元 >")
        }

    }

    /**
     * The requests run one after another inside one coroutine, so coupon selection and pricing
     * only happen after the bill and coupon lists are refilled.
     */
    internal fun refreshData(){
        launch {
            requestForTypeList()
            // The grid is redrawn before the coupon requests so new bills appear without waiting
            // for them.
            mAdapter.notifyDataSetChanged()
            requestForCouponList()
            requestForCouponNumber()
            autoCheckCoupon()
            reloadFinalPrice()
            // Ends the pull-to-refresh animation even when a request above failed, because
            // failures only toast and return.
            refreshLayout.finishRefresh()
            if(channelList.size <= 0) {
                updatePayChannel()
            }

        }
    }

    fun refreshMobile() {
        // 视图还没创建时不用刷新，创建时会读手机号
        if (!::tvMobile.isInitialized) return
        SpanUtils.with(tvMobile)
            .apply {
                // A bound phone shows the number plus province and carrier; otherwise a login
                // prompt (立即登录) is shown.
                if(Api.SP.isPhoneBind) {
                    append("${Api.SP.phone}")
                    .setFontSize(21 , true)
                    .setBold()
                    .setForegroundColor(Color.parseColor("#000000"))
                    append(" ${Api.SP.province + Api.SP.mobileSp}")
                    .setFontSize(11 , true)
                    .setForegroundColor(Color.parseColor("#B5B5B5"))
                }
                else{
                    append("立即登录")
                        .setFontSize(21 , true)
                        .setBold()
                        .setForegroundColor(Color.parseColor("#000000"))
                }
            }
            .create()
    }

    /**
     * Marks the active tab and swaps the grid to the bill list of that type; the bill selection is
     * not reset, so autoCheckCoupon is usually called next to re-pick a coupon.
     */
    private fun reloadChargeType(){
        tvChargeType1.setBackgroundResource(
            (chargeType == 1).optSM(R.drawable.shape_charge_type_selected, R.drawable.shape_charge_type)
        )
        tvChargeType2.setBackgroundResource(
            (chargeType != 1).optSM(R.drawable.shape_charge_type_selected, R.drawable.shape_charge_type)
        )
        tvChargeType1.setTextColor(
            Color.parseColor((chargeType == 1).optSM("#FFE7412A", "#FFE8422B"))
        )
        tvChargeType2.setTextColor(
            Color.parseColor((chargeType != 1).optSM("#FFE7412A", "#FFE8422B"))
        )
        mDataList.clear()
        if(chargeType == 1){
            mDataList.addAll(mType1List)
        }
        else{
            mDataList.addAll(mType2List)
        }
        mAdapter.notifyDataSetChanged()
    }

    private fun setupRecyclerView() {
        // One IntRef is shared by every item's layout listener, so all bound items see the same
        // stored width.
        val commonWidth = Ref.IntRef()
        mAdapter = object : BaseQuickAdapter<SMChargeItemEntity.Bill, BaseViewHolder>(R.layout.rcv_charge_type_item, mDataList) {
            override fun convert(holder: BaseViewHolder, item: SMChargeItemEntity.Bill) {
                setTextByItem(holder.getView<TextView>(R.id.tv_item_content),item)
                holder.getView<TextView>(R.id.tv_item_content).setBackgroundResource(item.selected.optSM(R.drawable.shape_charge_type_selected, R.drawable.shape_charge_type))

                // A new listener is added to the item's tree observer on each bind.
                holder.itemView.viewTreeObserver.addOnGlobalLayoutListener(CommonWidthLayoutListener(commonWidth, holder))
            }
        }
        rcvItem.adapter = mAdapter
        rcvItem.layoutManager = GridLayoutManager(context, 3)
        rcvItem.setGridItemDecoration(20f , 10f)
        // Selecting another bill clears every other flag, redraws only the old and new positions,
        // and re-picks the best coupon for the new price.
        mAdapter.setOnItemClickListener {
            adapter, viewHolder, position ->
            val currentSelectIndex = mDataList.indexOfFirst {
                it.selected == true
            }
            // Tapping the already selected bill changes nothing.
            if(currentSelectIndex == position) return@setOnItemClickListener
            mDataList.forEach {
                it.selected = false
            }
            mDataList[position].selected = true
            mAdapter.notifyItemChanged(currentSelectIndex)
            mAdapter.notifyItemChanged(position)
            autoCheckCoupon()
            reloadFinalPrice()
        }
    }

    /**
     * Two lines in one TextView: the bill price in bold with 元, red when selected, then the 售价
     * original price small, grey and struck through.
     */
    private fun setTextByItem(tv : TextView ,  item : SMChargeItemEntity.Bill){
        SpanUtils.with(tv)
            .append(smPrice(item.price))
            .setForegroundColor(Color.parseColor(item.selected.optSM("#FF4040", "#333333")))
            .setBold()
            .setFontSize(24 , true)
            .append("元")
            .setForegroundColor(Color.parseColor(item.selected.optSM("#FF4040", "#333333")))
            .setFontSize(12 , true)
            .append("\n售价：" + smPrice(item.originalPrice) + "元")
            .setForegroundColor(Color.parseColor("#999999"))
            .setFontSize(12 , true)
            .setStrikethrough()
            .create()
    }

    /**
     * A non-zero code shows the server message and leaves every list as it was; otherwise each
     * type list is replaced only when its group and bill list are present.
     */
    private suspend fun requestForTypeList(){
        val data = withContext(Dispatchers.IO){
            SMMobileChargeData.typeListData()
        }
        data.takeIf { it.code != 0 }?.let{
            smShowToast(it.msg)
            return
        }
        // Server rechargeType 2 fills the chargeType 1 list, and rechargeType 1 fills the
        // chargeType 2 list.
        data.data?.firstOrNull{
            it.rechargeType == 2
        }?.phoneBillVOList?.let{
            mType1List.clear()
            mType1List.addAll(it)
        }
        data.data?.firstOrNull {
            it.rechargeType == 1
        }?.phoneBillVOList?.let{
            mType2List.clear()
            mType2List.addAll(it)
        }

        // Rebuilds the grid list from the active type; the caller notifies the adapter afterwards.
        mDataList.clear()
        if(chargeType == 1){
            mDataList.addAll(mType1List)
        }
        else{
            mDataList.addAll(mType2List)
        }

    }

    /**
     * On a non-zero code the old coupons stay; on success the list is replaced, and null data
     * leaves it empty.
     */
    private suspend fun requestForCouponList(){
        val data = withContext(Dispatchers.IO){
            SMMobileChargeData.couponListData()
        }
        data.takeIf {
            it.code != 0
        }?.let{
            smShowToast(it.msg)
            return@requestForCouponList
        }
        mCouponList.clear()
        data.data?.let{
            mCouponList.addAll(it)
        }
    }

    /**
     * Ensures a bound phone, creates an order for the selected bill and channel, runs the payment,
     * and reports the outcome through complete.
     */
    private fun startPay(payChannel: SMPayChannelEntity? = null , complete: ((Boolean)-> Unit)? =null) {
        launch {
            // An empty stored phone triggers the login flow even when the binding flag is set; if
            // it is still unbound afterwards, payment stops with a toast.
            if(Api.SP.phone.isEmpty() || !Api.SP.isPhoneBind) {
                CommUtils.instance.phoneLogin()
                if(!Api.SP.isPhoneBind) {
                    smShowToast("支付需要绑定手机号！")
                    return@launch
                }
                refreshMobile()
                refreshData()
            }
            // Without a selected bill the payment stops silently and complete is never called.
            val currentSelectBill = mDataList.firstOrNull {
                it.selected == true
            } ?: return@launch
            // A non-zero order code shows the server message and also returns without calling
            // complete.
            val orderData = withContext(Dispatchers.IO){
                SMMobileChargeData.orderData(this@SMMobileChargeFragment, payChannel ,currentSelectBill)
            }
            LogUtils.dTag("payDebug" , "orderData code:${orderData.code}")
            orderData.takeIf {
                it.code != 0
            }?.let {
                smShowToast(it.msg)
                return@launch
            }
            // Order id, certificate and transfer URL may each be null when the order data is
            // missing; payStart gets them as they are.
            val payResult = CommUtils.instance.payStart(orderData.data?.orderId, orderData.data?.payCert , orderData.data?.transferUrl)
            if(payResult) {
                smShowToast("支付成功")
                // After a successful payment all lists are cleared and reloaded so bills, coupons
                // and the coupon count reflect the new state.
                mDataList.clear()
                mType2List.clear()
                mType1List.clear()
                mCouponList.clear()
                refreshData()
                complete?.invoke(true)
            }
            else{
                smShowToast("支付失败，如果已经支付，请稍后查询订单")
                complete?.invoke(false)
            }

        }
    }

    private suspend fun requestForCouponNumber() {
        val couponNumberData = withContext(Dispatchers.IO){
            SMMobileChargeData.couponNumberData()
        }
        couponNumberData.takeIf {
            it.code != 0
        }?.let {
            smShowToast(it.msg)
            return@requestForCouponNumber
        }
        // A null count shows as 0; a failed request keeps the previous text.
        tvCouponCount.setText("优惠券*${couponNumberData.data ?: 0}")
    }

    /**
     * Replaces channelList only on code 0 with non-null data, then preselects the first channel
     * with payChannelType 1.
     */
    private suspend fun updatePayChannel(){
        val channelListData = withContext(Dispatchers.IO){
            SMMobileChargeData.updatePayChannelResult()
        }
        if(channelListData.code != 0) {
            return
        }
        channelListData.data?.let{ data ->
            channelList.clear()
            channelList.addAll(data)
            // If no channel has type 1 none is selected, so the pay button sends a null channel.
            channelList.firstOrNull { chan ->
                chan.payChannelType == 1
            }?.isSelected = true
            payChannelAdapter?.notifyDataSetChanged()
        }
    }
}
