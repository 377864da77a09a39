/*
 * Builds the task tab: a list with a daily-earn header card, one video-task row and one row per
 * daily task, plus two balance badges. initData loads the home, task and balance results in
 * sequence into fields. It then runs the caller's callback or calls refreshData, which rebuilds
 * dataList from taskEntity and notifies the adapter. Row buttons switch tabs through BusHelper,
 * play a rewarded video through watchVideoAction, or open TaskAwardDialog, whose callback calls
 * requestForReward. refreshData uses views bound in onViewCreated, so it has to run after that.
 */
package com.draroria.earnmore.tab

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseFragment
import com.draroria.earnmore.dialog.TaskAwardDialog
import com.draroria.earnmore.entity.BalanceEntity
import com.draroria.earnmore.entity.MultiListEntity
import com.draroria.earnmore.entity.TaskEntity
import com.draroria.earnmore.flutter.FlutterMainActivity
import com.draroria.earnmore.otherViews.RedBagView
import com.draroria.earnmore.otherViews.TaskDailyEarn
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.BusHelper
import com.draroria.earnmore.utils.MyUser
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.price
import com.draroria.earnmore.utils.px2pxAuto
import com.draroria.earnmore.utils.showAdCallbackToast
import com.brararel.kwnet.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.jessyan.autosize.utils.AutoSizeUtils
import java.lang.ref.WeakReference

/**
 * description : 任务页面
 */
class TaskFragment: BaseFragment(){

    /**
     * Bound in onViewCreated; refreshData sets its title, so calling refreshData before the view
     * exists fails on an uninitialized lateinit.
     */
    lateinit var redBag: RedBagView
    lateinit var diamondBag: RedBagView
    private lateinit var dailyEarn: TaskDailyEarn
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<MultiListEntity<Any?>, BaseViewHolder>
    /**
     * The adapter is built on this list; refreshData clears and refills it in place, so rows
     * change only after notifyDataSetChanged.
     */
    private val dataList = mutableListOf<MultiListEntity<Any?>>()
    /**
     * Null until initData gets a code 0 task result; a failed fetch keeps the previous value.
     */
    private var taskEntity: TaskEntity? = null
    private var balanceEntity: BalanceEntity? = null
    /**
     * Overwritten each time a type 0 row binds.
     */
    private var weakTvTimer: WeakReference<TextView>? = null
    /**
     * Set from the home result's watchVideo flag, false when data is missing, and passed to every
     * award dialog.
     */
    private var needWatchVideo: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_task
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View) {
        val tvEntre = view.findViewById<View>(R.id.tvEntre)
        ClickUtils.applySingleDebouncing(tvEntre) {
            FlutterMainActivity.startWeb(tvEntre.context, "我的话费", "https://h5.site.example/ddk/#/pages/callCharge/index")
        }

        redBag = baseView.findViewById(R.id.redBag)
        redBag.setOnClickListener {
            BusHelper.showFragmentByTitle("提现")
        }

        diamondBag = baseView.findViewById(R.id.diamondBag)
        diamondBag.setOnClickListener {
            BusHelper.showFragmentByTitle("提现")
        }

        val ivLeftLine = baseView.findViewById<ImageView>(R.id.iv_left_line)
        ivLeftLine.loadNetworkImage(Api.Image.taskLeftLine)
        val ivRightLine = baseView.findViewById<ImageView>(R.id.iv_right_line)
        ivRightLine.loadNetworkImage(Api.Image.taskRightLine)

        val vTopStatus = baseView.findViewById<View>(R.id.v_top_status)
        val layoutParams = vTopStatus.layoutParams
        // The status bar height goes through px2pxAuto so the spacer matches the bar under the
        // app's screen adaptation.
        layoutParams.height = BarUtils.getStatusBarHeight().px2pxAuto(requireContext())
        vTopStatus.layoutParams = layoutParams

        val rcvTask = baseView.findViewById<RecyclerView>(R.id.rcv_task)

        // 使用 BaseMultiItemQuickAdapter 实现多布局
        val adapter = object : BaseMultiItemQuickAdapter<MultiListEntity<Any?>, BaseViewHolder>(dataList){
            // Type 0 is the single video-task row and type 1 is one row per daily task; the type
            // is MultiListEntity's first argument.
            init {
                addItemType(0, R.layout.item_task_rcv)
                addItemType(1, R.layout.item_task_rcv_other)
            }

            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder, item: MultiListEntity<Any?>) {
                when(item.itemType){
                    0 -> {
                        // With no task data, times falls back to 1 and diamondCount to 0, so the
                        // row shows one remaining use.
                        val times =  taskEntity?.times ?: 1
                        val diamondCount =  taskEntity?.diamondCount ?: 0
                        val surplusTimes = times - diamondCount
                        holder.getView<ImageView>(R.id.iv_task_wechat_green).loadNetworkImage(Api.Image.taskWechat)
                        holder.setGone(R.id.cd_btn_disable, true).setGone(R.id.cd_btn_normal, false).setGone(R.id.tv_timer, true)
                        weakTvTimer = WeakReference(holder.getView(R.id.tv_timer))
                        holder.getView<View>(R.id.cd_btn_normal).setOnClickListener {
                            watchVideoAction()
                        }

                        holder.setText(R.id.tv_title, taskEntity?.text ?: "")
                            .setText(R.id.tv_count, "今日剩余次数${surplusTimes}次")

                        // 修改进度条宽度
                        val cdProgress = holder.getView<CardView>(R.id.cd_progress)
                        val lps = cdProgress.layoutParams
                        // The bar scales 219dp by the remaining share; times 5 and diamondCount 2
                        // leave 3, giving 219 * 3/5 = 131.4dp.
                        lps.width = AutoSizeUtils.dp2px(context,219 * (surplusTimes.toFloat() / times))
                        cdProgress.layoutParams = lps


                    }

                    1-> {
                        val dayTask = item.item as TaskEntity.DayTask
                        holder.getView<ImageView>(R.id.iv_task_wechat_green).loadNetworkImage(Api.Image.taskWechat)
                        holder.getView<ImageView>(R.id.iv_wechat_small).loadNetworkImage(Api.Image.withdrawWechat)
                        holder.getView<ImageView>(R.id.iv_red_bag).loadNetworkImage(Api.Image.homeRedBag)
                        // setGone(id, true) hides a view, so state 0 shows only the normal button,
                        // state 1 only the finish button, and any other state neither.
                        holder.setGone(R.id.cd_btn_normal, dayTask.state != 0)
                        holder.setGone(R.id.cd_btn_finish, dayTask.state != 1)

                        holder.getView<View>(R.id.cd_btn_normal).setOnClickListener {
                            // Reward types 2 and 3 switch to the tab at index 0 and type 4 plays
                            // the video here; other types do nothing on tap.
                            when(dayTask.rewardType){
                                2, 3 -> {
                                    BusHelper.showFragmentByIndex(0)
                                }
                                4 -> {
                                    //在任务页面直接观看激励视频
                                    watchVideoAction()
                                }
                            }
                        }

                        holder.getView<View>(R.id.cd_btn_finish).setOnClickListener {
                            //领取弹窗
                            val taskAwardDialog = TaskAwardDialog(requireContext(), dayTask,  MyUser.adConfig?.scene?.rw)
                            taskAwardDialog.setNeedWatchVideo(needWatchVideo)
                            // When the dialog finishes, it passes ad info that goes with this task
                            // into the reward request.
                            taskAwardDialog.setAllCallback { adInfo -> requestForReward(dayTask, adInfo) }
                            taskAwardDialog.show()
                        }

                        // The done count is capped at times, so doneTimes 7 with times 5 reads
                        // "5/5"; a null times reads "0/0".
                        holder.setText(R.id.tv_title, dayTask.text ?: "")
                            .setText(R.id.tv_count, "${((dayTask.doneTimes ?: 0).coerceAtMost(dayTask.times ?: 0))}/" + (dayTask.times?: 0))
                            .setText(R.id.tv_money, "x" + price(dayTask.reward) + "元")

                        // 修改进度条宽度
                        val cdProgress = holder.getView<CardView>(R.id.cd_progress)
                        val lps = cdProgress.layoutParams
                        val process = (dayTask.doneTimes ?: 0).coerceAtMost(dayTask.times ?: 0)
                        // The bar is 53dp when full, so 3 of 5 done gives 31.8dp; a null times
                        // divides by 1 while process is capped at 0, giving zero width.
                        lps.width = AutoSizeUtils.dp2px(context, 53f * (process.toFloat() / (dayTask.times ?: 1)))
                        cdProgress.layoutParams = lps

                    }
                }
            }
        }
        rcvTask.layoutManager =
            LinearLayoutManager(rcvTask.context, RecyclerView.VERTICAL, false)
        rcvTask.adapter = adapter
        mAdapter = adapter
        // 每日必赚卡片在列表顶部
        dailyEarn = TaskDailyEarn(requireContext())
        // Added as a header, so it sits above the type 0 row; refreshData feeds it taskEntity.
        adapter.addHeaderView(dailyEarn)
    }

    /**
     * 观看视频事件
     */
    fun watchVideoAction(){
        // Same count as the type 0 row, so a tap is ignored exactly when that row shows zero
        // remaining.
        val times =  taskEntity?.times ?: 1
        val diamondCount =  taskEntity?.diamondCount ?: 0
        val surplusTimes = times - diamondCount
        // This returns once no use is left, that is when diamondCount reaches times.
        if (surplusTimes <= 0) return

        // Uses the lyb scene id, not the award dialog's rw id.
        val adViewId = MyUser.adConfig?.scene?.lyb
        TDADUtils.openRewardVideoAd(adViewId){
            // A toast is shown for every callback type, but the reward is sent only when ad info
            // is present.
            showAdCallbackToast(it.type)
            if (it.info != null) {
                launch {
                    sendWatchVideoReward(it)
                }
            }
        }
    }


    /**
     * 获取数据
     */
    fun initData(complete:(()->Unit)? = null) {
        // The three fetches run one after another, each on Dispatchers.Default, and the fields are
        // written after all three return.
        launch {
            val home = withContext(Dispatchers.Default) {
                fetchHome()
            }
            val taskResult = withContext(Dispatchers.Default) {
                fetchResultTask()
            }
            val balanceResult = withContext(Dispatchers.Default) {
                fetchResultBalance()
            }

            val data = home.data
            needWatchVideo = data?.watchVideo ?: false

            // A non-zero code keeps the earlier entity, so the list redraws with old data rather
            // than clearing.
            if (taskResult.code == 0) {
                taskEntity = taskResult.data
            }

            if (balanceResult.code == 0) {
                balanceEntity = balanceResult.data
            }

            // A supplied callback replaces refreshData entirely, so that caller must refresh the
            // views itself.
            if (complete != null) {
                complete()
            } else {
                refreshData()
            }

        }
    }


    /**
     * 请求任务奖励
     */
    private fun requestForReward(task: TaskEntity.DayTask, adInfo: TDADUtils.AdInfoM) {
        launch {
            sendRewardRequest(adInfo, task)
        }
    }

    fun refreshData() {
        dataList.clear()
        // The type 0 row carries 0 as its item, because its binding reads taskEntity directly.
        dataList.add(MultiListEntity(0, 0))
        taskEntity?.dayTaskList?.forEach {
            // Null entries in the task list are skipped.
            if (it == null) return@forEach
            dataList.add(MultiListEntity(1, it))
        }

        // The red-packet badge gets a 元 suffix, while the diamond badge shows the bare price.
        redBag.title = "${price(balanceEntity?.redPacketBalance)}元"
        diamondBag.title = price(balanceEntity?.diamondBalance)

        dailyEarn.initData(taskEntity)
        mAdapter.notifyDataSetChanged()
        // Once the list is rebuilt, the tab tags are refreshed as well.
        BusHelper.refreshTabTags()


    }

}
