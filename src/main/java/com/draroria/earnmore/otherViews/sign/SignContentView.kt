/*
 * Seven-day sign-in view. When attached, it loads the sign page list into a 4-column grid and sets
 * the title and buttons from each day's toReceiveState, where 0 marks today and 1 marks claimed.
 * The two buttons call sign with or without video doubling. sign reads the user's balances before
 * and after signAction, turns the difference into a RewardResultEntity, and passes it with
 * tomorrow's day to the listener. All work runs in a MainScope whose children are cancelled on
 * detach, so detaching drops in-flight loads and signs. The top-level helpers format reward text,
 * check whether today is unsigned, and show the success dialog.
 */
package com.draroria.earnmore.otherViews.sign

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draroria.earnmore.DismissListener
import com.draroria.earnmore.GuideDialog
import com.draroria.earnmore.R
import com.draroria.earnmore.dialog.CommonAlertDialog
import com.draroria.earnmore.entity.HomeInfoEntity
import com.draroria.earnmore.entity.RewardResultEntity
import com.draroria.earnmore.entity.Sign7ListEntity
import com.draroria.earnmore.entity.SignResultEntity
import com.draroria.earnmore.entity.getShowReward
import com.draroria.earnmore.utils.BusHelper
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.opt
import com.draroria.earnmore.utils.price
import com.draroria.earnmore.utils.showToast
import com.draroria.earnmore.utils.signAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 7天签到：七天的奖励格子，看视频翻倍领取或直接领取，结果通过 SignContentListener 回调
 */
open class SignContentView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val btnView: TextView
    private val tvTitle: TextView
    private val tvOnly: TextView
    /**
     * Only the scope's children are cancelled, never the scope itself, so the view can load again
     * after it is reattached.
     */
    private val scope = MainScope()
    private var scene: String? = null
    private var listener: SignContentListener? = null
    private val dataList = mutableListOf<Sign7ListEntity.Sign>()
    private val adapter = object : BaseQuickAdapter<Sign7ListEntity.Sign, BaseViewHolder>(R.layout.item_sign_day, dataList) {
        override fun convert(holder: BaseViewHolder, item: Sign7ListEntity.Sign) {
            // A null reward falls through to the default signDay icon and the plain yuan text.
            val reward = getShowReward(item)
            val received = item.toReceiveState == 1
            holder.setText(R.id.tv_sign_day, (item.toReceiveState == 0).opt("今天", "第${item.day}天"))
                .setText(R.id.tv_sign_reward, received.opt("已领取", rewardText(reward)))
            holder.getView<ImageView>(R.id.iv_sign_icon).loadNetworkImage(
                when {
                    received -> Api.Image.sign7_received
                    reward?.rewardType == 2 -> Api.Image.btn_sign7_diamond
                    reward?.rewardType == 3 -> Api.Image.signWechat
                    else -> Api.Image.signDay
                }
            )
        }
    }

    init {
        inflate(context, R.layout.view_sign_content, this)
        tvTitle = findViewById(R.id.tv_sign_title)
        tvOnly = findViewById(R.id.tv_sign_only)
        btnView = findViewById(R.id.btn_sign)
        findViewById<RecyclerView>(R.id.rcv_sign).also {
            it.layoutManager = GridLayoutManager(context, 4)
            it.adapter = adapter
        }
        findViewById<ImageView>(R.id.iv_sign_close).apply {
            loadNetworkImage(Api.Image.dialog_close_white)
            setOnClickListener { listener?.close() }
        }
        // Debouncing stops a double tap from starting two sign requests.
        ClickUtils.applySingleDebouncing(btnView) { sign(true) }
        ClickUtils.applySingleDebouncing(tvOnly) { sign(false) }
    }

    /**
     * Open so a subclass can swap the header image; it is read again on every attach.
     */
    open fun topImage() = Api.Image.signTopBg

    fun setScene(scene: String?) {
        this.scene = scene
    }

    fun addSignListener(listener: SignContentListener) {
        this.listener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findViewById<ImageView>(R.id.iv_sign_top).loadNetworkImage(topImage())
        // Data reloads on every attach, so a reshown view always gets fresh state.
        loadData()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scope.coroutineContext.cancelChildren()
    }

    fun loadData() {
        scope.launch {
            val entity = withContext(Dispatchers.IO) { ApiNet.getLaunch<Sign7ListEntity>(Api.App.sign_page) }
            // On an error code the old list stays as it was and only a toast is shown.
            if (entity.code != 0) return@launch showToast(entity.msg)
            dataList.clear()
            dataList.addAll(entity.data?.signList.orEmpty())
            adapter.notifyDataSetChanged()
            // signed is true when no day has state 0. That includes an empty list, which then
            // shows 0 days and the already-signed button.
            val signed = dataList.any { it.toReceiveState == 0 }.not()
            // The title counts claimed days; for example, states 1, 1, 0, 2 give 2.
            tvTitle.text = "已连续签到${dataList.count { it.toReceiveState == 1 }}天"
            btnView.text = signed.opt("今日已签到", "看视频翻倍领取")
            // The plain-claim option hides once today is claimed.
            tvOnly.visibility = signed.opt(GONE, VISIBLE)
        }
    }

    private fun sign(watchVideo: Boolean) {
        // With no unclaimed day, neither the listener nor any request is called.
        val today = dataList.firstOrNull { it.toReceiveState == 0 } ?: return showToast("今日已签到，明天再来")
        // signClick is sent before any request, so it fires even when signing later fails.
        listener?.signClick(watchVideo)
        scope.launch {
            // 领到的奖励按签到前后的余额计算
            val before = withContext(Dispatchers.IO) { ApiNet.post<HomeInfoEntity>(Api.App.getIndexUser) }.data
            val result = signAction(today, scene, null, null, isOnly = !watchVideo)
            val after = withContext(Dispatchers.IO) { ApiNet.post<HomeInfoEntity>(Api.App.getIndexUser) }.data
            // 现金提到微信，不进余额：领到的是当天的现金
            val reward = if (result.type == SignResultEntity.ResultType.MoneyDone) {
                // For a cash result, the reward is that day's cash amount whatever the balances
                // did; for example, 1.5 gives RewardResultEntity(1.5, 0.0).
                RewardResultEntity(today.signListReward?.firstOrNull { it.rewardType == 3 }?.amount, 0.0)
            } else RewardResultEntity(
                (after?.redPacketBalance ?: 0.0) - (before?.redPacketBalance ?: 0.0),
                (after?.diamondBalance ?: 0.0) - (before?.diamondBalance ?: 0.0)
            )
            // Tomorrow is the entry whose day is one more than today's. After the last day (for
            // example, day 7 with no day 8), it wraps to the first entry.
            val tomorrow = dataList.firstOrNull { it.day == (today.day ?: 0) + 1 } ?: dataList.first()
            // The reload is launched as its own coroutine and runs alongside the callback below.
            if (listener?.signFinishedNeedToRefreshData() == true) loadData()
            //没领到（Money：现金没有提到微信）不算签到成功
            val received = result.type != SignResultEntity.ResultType.None && result.type != SignResultEntity.ResultType.Money
            listener?.signFinished(tomorrow, reward, received, watchVideo)
        }
    }
}

/**
 * Type 2 formats as diamonds and type 3 as cash. Any other type, including a null reward, formats
 * as plain yuan.
 */
private fun rewardText(reward: Sign7ListEntity.Reward?) = when (reward?.rewardType) {
    2 -> "${price(reward.amount)}钻石"
    3 -> "${price(reward.amount)}元现金"
    else -> "${price(reward?.amount)}元"
}

/**
 * 今天是否还没签到
 */
suspend fun signPending() = withContext(Dispatchers.IO) { ApiNet.getLaunch<Sign7ListEntity>(Api.App.sign_page) }
    .data?.signList?.any { it.toReceiveState == 0 } == true

/**
 * 签到成功提示：本次领到的奖励和明日可领，点"立即领取"关闭后执行 onGet
 */
fun showSignResult(context: Context, tomorrow: Sign7ListEntity.Sign, reward: RewardResultEntity, onGet: (() -> Unit)? = null) {
    // The headline shows yuan when allRed is above 0, otherwise diamonds. For example, allRed 0.0
    // with allDiamond 50 shows 50 diamonds.
    CommonAlertDialog(
        context,
        ((reward.allRed ?: 0.0) > 0.0).opt("${price(reward.allRed)}元", "${price(reward.allDiamond)}钻石"),
        "签到成功",
        "明日签到可领${rewardText(getShowReward(tomorrow))}"
    ).apply {
        addDialogListener(object : GuideDialog {
            override fun action() {
                // The dialog is dismissed before onGet, so the follow-up action runs with the
                // dialog gone.
                dismiss()
                onGet?.invoke()
            }
        })
        // 余额变了，刷新提现 tab 的标签
        dismissListener(object : DismissListener {
            override fun dismiss() {
                BusHelper.refreshTabTags()
            }
        })
    }.show()
}
