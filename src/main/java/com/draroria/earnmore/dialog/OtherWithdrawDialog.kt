/*
 * Shows a dialog with a three-column grid of six withdrawal tiles, each tile styled by its claim
 * state. On setup it loads the header images and sends an open event. It pads and maps the entries
 * into adapter items, builds the grid, starts a looping pulse on the claimable tiles, and fetches
 * the success count. Tapping a claimable tile runs the video and red-bag calls in background
 * coroutines, then updates that entry's state and rebuilds the grid. Once nothing is claimable,
 * the dialog closes after two seconds and opens RedBagOverDialog.
 */
package com.draroria.earnmore.dialog

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.entity.MultiListEntity
import com.draroria.earnmore.entity.OtherWithdrawEntity
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.PlayTool
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.opt
import com.draroria.earnmore.utils.price
import com.draroria.earnmore.utils.showAdCallbackToast
import com.draroria.earnmore.utils.showToast
import com.draroria.earnmore.utils.lotteryCodeAlert
import com.brararel.kwnet.Api
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The caller's dataList is changed in place: it is padded and its entries' amount and state are
 * rewritten. changeCallback is invoked after each successful open so the caller can react.
 */
class OtherWithdrawDialog(
    context: Context,
    private val dataList: MutableList<OtherWithdrawEntity.Day>,
    private val changeCallback: (() -> Unit)? = null
) : BaseDialog(context) {
    /**
     * Adapter items built from dataList by setupData. The adapter holds this exact list object, so
     * it is refilled in place rather than reassigned.
     */
    private val mDataList = mutableListOf<MultiListEntity<OtherWithdrawEntity.Day>>()
    /**
     * Looping pulse animator, kept so dismiss can cancel it.
     */
    private var mValueAnimator: ValueAnimator? = null
    private lateinit var ivClose: ImageView
    private var ivBg: ImageView? = null
    /**
     * Every item type, -1 through 4, inflates the same layout; the type only decides which
     * overlays show and what cover text is set in convert.
     */
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<MultiListEntity<OtherWithdrawEntity.Day>, BaseViewHolder>
    private lateinit var rcv: RecyclerView
    private lateinit var ivWechat: ImageView
    private lateinit var tvUserCount: TextView
    override fun setupView() {
        val topBg = baseView.findViewById<ImageView>(R.id.iv_top_bg)
        topBg.loadNetworkImage(Api.Image.dialog_new_top)
        val topLeft = baseView.findViewById<ImageView>(R.id.iv_top_other_left)
        topLeft.loadNetworkImage(Api.Image.dialog_new_top_other)
        val topRight = baseView.findViewById<ImageView>(R.id.iv_top_other_right)
        topRight.loadNetworkImage(Api.Image.dialog_new_top_other)
        // With this class the event name becomes "otherwithdrawdialog_open"; the close and click
        // events use the same prefix.
        val typeName = javaClass.simpleName.lowercase()
        InitUtils.sendEvent("${typeName}_open")
        ivClose = baseView.findViewById(R.id.iv_close)
        ivClose.loadNetworkImage(Api.Image.dialog_close_circle)
        tvUserCount = baseView.findViewById(R.id.tv_user_count)
        ivClose.setOnClickListener {
            this.dismiss()
            // Inside the lambda, javaClass still resolves to the dialog, so this sends
            // "otherwithdrawdialog_close".
            val typeName = javaClass.simpleName.lowercase()
            InitUtils.sendEvent("${typeName}_close")
        }
        ivWechat = baseView.findViewById(R.id.iv_wechat)
        ivWechat.loadNetworkImage(Api.Image.other_withdraw_wechat)
        rcv = baseView.findViewById(R.id.rcv_red)
        // setupData must run first because it fills mDataList, which the adapter created in
        // setupRecyclerView reads.
        setupData()
        setupRecyclerView()
        initData()
    }

    /**
     * The count is loaded on the IO dispatcher and written to the TextView after switching back.
     */
    private fun initData() {
        launch {
            val entity = withContext(Dispatchers.IO) { fetchData() }
            // A missing count or data block shows 0.
            tvUserCount.text = "已超${entity.data?.strokeCount ?: 0}人提现成功"
        }
    }

    /**
     * Turns dataList into adapter items and sets the dialog's subtitle from what is still
     * claimable.
     */
    private fun setupData() {
        //不足6个时补齐
        while (dataList.size < 6) {
            // Each padding entry is built from the current size, null and 2, so the arguments
            // differ only in the first position.
            dataList.add(OtherWithdrawEntity.Day(dataList.size, null, 2))
        }
        // mDataList is cleared before refilling, so calling this again after a claim replaces the
        // old items instead of appending to them.
        mDataList.clear()
        // hasClick is null only when every entry has state 2, meaning nothing has been opened yet.
        val hasClick = dataList.find { it.withdrawalActivityToReceiveType != 2 }
        dataList.forEach {
            // When nothing has been opened, every entry becomes type -1, the first-click look.
            // Otherwise each entry keeps its own state as its type.
            if (hasClick == null) {
                //全部未领取时显示为可点击
                if (it.withdrawalActivityToReceiveType == 2) {
                    mDataList.add(MultiListEntity(-1, it))
                }
            } else {
                // An entry with a null state is mapped to type 0, the expired cover.
                mDataList.add(MultiListEntity(it.withdrawalActivityToReceiveType ?: 0, it))
            }
        }
        // The boolean passed to opt is true while any type -1 or type 2 tile remains. With it, the
        // header shows the daily-chance message; without it, the used-up message.
        baseView.findViewById<TextView>(R.id.tv_dialog_other).text =
            (mDataList.find { it.itemType == -1 || it.itemType == 2 } != null).opt("每天赢无门槛提现机会", "今日机会已用完，明天再来")
    }

    /**
     * Weak references to the tiles that should pulse. They are held weakly so recycled or detached
     * views can still be collected.
     */
    private val mWeakViews by lazy { mutableListOf<WeakReference<View>>() }
    private fun setupRecyclerView() {
        mAdapter =
            object : BaseMultiItemQuickAdapter<MultiListEntity<OtherWithdrawEntity.Day>, BaseViewHolder>(
                mDataList
            ) {
                // Each item type has to be registered here before the adapter can create a holder
                // for that type.
                init {
                    addItemType(-1, R.layout.item_other_withdraw_dialog)
                    addItemType(0, R.layout.item_other_withdraw_dialog)
                    addItemType(1, R.layout.item_other_withdraw_dialog)
                    addItemType(2, R.layout.item_other_withdraw_dialog)
                    addItemType(3, R.layout.item_other_withdraw_dialog)
                    addItemType(4, R.layout.item_other_withdraw_dialog)
                }

                // Binds one tile. Type -1 shows the click image, type 2 shows the continue image,
                // and every other type hides both and shows the cover.
                override fun convert(holder: BaseViewHolder, item: MultiListEntity<OtherWithdrawEntity.Day>) {
                    val ivClick = holder.getView<ImageView>(R.id.iv_red_bag_click)
                    val ivClickContinue = holder.getView<ImageView>(R.id.iv_red_bag_continue)
                    val cdCover = holder.getView<View>(R.id.cd_cover)
                    ivClick.loadNetworkImage(Api.Image.dialog_other_withdraw_click)
                    ivClickContinue.loadNetworkImage(Api.Image.dialog_other_withdraw_continue)
                    ivClick.isVisible = item.itemType == -1
                    ivClickContinue.isVisible = item.itemType == 2
                    cdCover.isVisible = item.itemType != -1 && item.itemType != 2
                    //添加动画view
                    if (item.itemType == -1 || item.itemType == 2)
                        // Only claimable tiles are added, so the pulse in scaleAnimation affects
                        // just them.
                        mWeakViews.add(WeakReference(holder.itemView))
                    when (item.itemType) {
                        0 -> {
                            holder.setText(R.id.tv_cover, "已失效")
                        }

                        1 -> {
                            holder.setText(R.id.tv_cover, "遗憾\n未获得")
                        }

                        // Type 3 shows the amount formatted by price, followed by two lines
                        // telling the user the money has arrived.
                        3 -> {
                            SpanUtils.with(holder.getView(R.id.tv_cover))
                                .append("${price(item.item.amount)}元\n")
                                .setBold()
                                .setForegroundColor(Color.parseColor("#ffffff"))
                                .setFontSize(18, true)
                                .append("微信\n")
                                .setForegroundColor(Color.parseColor("#ffffff"))
                                .setFontSize(16, true)
                                .append("已到账")
                                .setForegroundColor(Color.parseColor("#ffffff"))
                                .setFontSize(16, true)
                                .create()
                        }

                        // Type 4 shows the amount plus a prompt to withdraw, noting that the
                        // chance expires today. Tapping it goes to gotoPick.
                        4 -> {
                            SpanUtils.with(holder.getView(R.id.tv_cover))
                                .append("${price(item.item.amount)}元\n")
                                .setBold()
                                .setForegroundColor(Color.parseColor("#ffffff"))
                                .setFontSize(20, true)
                                .append("点击提现\n")
                                .setForegroundColor(Color.parseColor("#ffffff"))
                                .setFontSize(16, true)
                                .append("(今日失效)")
                                .setForegroundColor(Color.parseColor("#ffffff"))
                                .setFontSize(12, true)
                                .create()
                        }
                    }
                }
            }
        rcv.adapter = mAdapter
        // Three columns, so six tiles form two rows.
        rcv.layoutManager = GridLayoutManager(context, 3).apply {
            isAutoMeasureEnabled = true
        }
        // The animator starts before any tile is bound. Views join mWeakViews as convert runs, so
        // they pick up the running pulse.
        scaleAnimation()

        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mDataList[position]
            // Tiles of type 2 or -1 start the video and red-bag flow. Type 4 goes to gotoPick, and
            // every other type does nothing.
            if (item.itemType == 2 || item.itemType == -1) {
                showAd(item.item, position)
                InitUtils.sendEvent("${javaClass.simpleName.lowercase()}_click")
            }
            if (item.itemType == 4) {
                InitUtils.sendEvent("${javaClass.simpleName.lowercase()}_click")
                gotoPick(item.item, position)
            }
        }
    }

    /**
     * Passes the dialog and the tile position to doGotoPick inside a coroutine.
     */
    private fun gotoPick(item: OtherWithdrawEntity.Day, position: Int) {
        launch {
            doGotoPick(item, this@OtherWithdrawDialog, position)
        }
    }

    /**
     * Watches a video, opens the red bag for this position, then updates the entry's state and the
     * grid. For example, with an amount of 0.0 the entry becomes state 1; with a nonzero amount
     * and login set, it becomes state 3.
     */
    private fun showAd(item: OtherWithdrawEntity.Day, position: Int) {
        launch {
            val info = withContext(Dispatchers.Default) { watchWithdrawVideo() }
            showAdCallbackToast(info.type)
            // If the video result carries no info, nothing is opened and the tile stays claimable.
            if (info.info == null) {
                //未拉取成功不处理
                return@launch
            }
            val result = withContext(Dispatchers.IO) { openRedBag(info, position) }
            // Only code 0 counts as success. Any other code, including null, just shows
            // result.msg.
            if (result.code != null && result.code == 0) {
                item.amount = result.data?.amount
                // A missing amount is treated as 0.0, which takes the "not obtained" branch.
                val amount = result.data?.amount ?: 0.0
                if (amount == 0.0) {
                    showToast("很遗憾，未能获得")
                    item.withdrawalActivityToReceiveType = 1
                } else {
                    if (Api.SP.login) {
                        item.withdrawalActivityToReceiveType = 3
                        PlayTool.playStart(price(result.data?.amount))
                    } else {
                        // hasLogin runs on the main dispatcher, since it receives the dialog. If
                        // it returns false, the entry becomes state 4, so the tile later offers
                        // withdrawal through gotoPick.
                        val hasLogin = withContext(Dispatchers.Main) { hasLogin(this@OtherWithdrawDialog, item) }
                        if (!hasLogin) {
                            item.withdrawalActivityToReceiveType = 4
                        } else {
                            // After a successful login, both flags are stored before the withdraw
                            // call runs.
                            Api.SP.isBind = true
                            Api.SP.login = true
                            val res = withContext(Dispatchers.IO) { withdrawRedBag(position) }
                            // If the withdraw call does not return true, the entry keeps whatever
                            // state it had before.
                            if (res.data == true) {
                                item.withdrawalActivityToReceiveType = 3
                                PlayTool.playStart(price(result.data?.amount))
                            }
                        }
                    }
                }
                changeCallback?.invoke()
                // Rebuilding from dataList moves the changed entry into its new type. With the
                // data set change notified, the tiles are bound again and their overlays and pulse
                // membership follow the new types.
                setupData()
                mAdapter.notifyDataSetChanged()
                lotteryCodeAlert(true)
                // The check reads the states stored in dataList. When it finds no -1 or 2, the new
                // state stays visible for two seconds before the dialog closes and the end dialog
                // opens.
                if (dataList.find { it.withdrawalActivityToReceiveType == -1 || it.withdrawalActivityToReceiveType == 2 } == null) {
                    //红包全部领取完成后关闭并提示活动结束
                    delay(2000)
                    this@OtherWithdrawDialog.dismiss()
                    openOverAlert()
                }
            } else {
                showToast(result.msg)
            }
        }
    }

    /**
     * Opens RedBagOverDialog with its resultCallback set from openOverAlertResult, given that
     * dialog.
     */
    private fun openOverAlert() {
        RedBagOverDialog(context).apply {
            resultCallback = openOverAlertResult(this)
        }.show()
    }

    override fun addLayout(): Int {
        return R.layout.dialog_other_withdraw_new
    }

    /**
     * The animator repeats forever, so it is cancelled here to stop the pulse from running after
     * the dialog is closed.
     */
    override fun dismiss() {
        super.dismiss()
        mValueAnimator?.cancel()
    }

    /**
     * Builds one shared animator that scales every tracked tile together.
     */
    private fun scaleAnimation() {
        mValueAnimator = ValueAnimator().apply {
            // The offsets 0, 0.1, -0.05 and 0, added to 1, give scales of 1.0 → 1.1 → 0.95 → 1.0
            // over 500 ms.
            setFloatValues(0f, 0.1f, -0.05f, 0f)
            duration = 500L
            cancel()
            removeAllUpdateListeners()
            setTarget(null)
            // INFINITE makes the pulse repeat until dismiss cancels it.
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animator ->
                val value = animator.animatedValue
                val newScale: Float = 1 + (value as Float)

                // get() returns null for a view that has already been collected, and the safe call
                // skips it.
                mWeakViews.forEach {
                    it.get()?.scaleX = newScale
                    it.get()?.scaleY = newScale
                }
            }
        }
        if (mValueAnimator != null) {
            mValueAnimator?.start()
        }
    }
}
