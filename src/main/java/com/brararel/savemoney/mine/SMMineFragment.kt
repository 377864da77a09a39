/*
 * Shows the account screen: the user's identity (nickname or device id, avatar, phone), three
 * balances from a withdraw info entity, and a fixed list of shortcut rows. onViewCreated looks up
 * every view and wires the click handlers, then sets hasInit, after which refreshUserInfo and
 * refreshItemInfo may write to views. initData fetches withdraw info on Dispatchers.Default,
 * stores it in info and redraws both parts if the views exist. Login, phone binding and navigation
 * are delegated to CommUtils.instance; a successful wxLogin redraws identity and balances from the
 * cached info.
 */
package com.brararel.savemoney.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.communication.CommUtils
import com.brararel.kwnet.Api.SP
import com.brararel.savemoney.R
import com.brararel.savemoney.base.SMBaseFragment
import com.brararel.savemoney.entity.SMWithdrawInfoEntity
import com.brararel.savemoney.utils.loadNetworkImageSM
import com.brararel.savemoney.utils.smPrice

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SMMineFragment : SMBaseFragment(), IMine {

    private lateinit var btnWithdraw: View
    private lateinit var tvMobile: TextView
    private lateinit var tvNickname: TextView
    private lateinit var tvMoney: TextView
    private lateinit var tvRed: TextView
    private lateinit var tvDiamond: TextView
    /**
     * Null until initData's fetch completes; the list getters fall back to empty lists, and
     * refreshData passes possibly null fields to smPrice.
     */
    private var info: SMWithdrawInfoEntity? = null
    private lateinit var rcvList: RecyclerView
    private val mOptions by lazy { mutableListOf<Option>() }
    private lateinit var mAdapter: BaseQuickAdapter<Option, BaseViewHolder>
    private lateinit var ivHead: ImageView

    data class Option(val icon: String, val title: String)

    /**
     * Guards code that touches lateinit views, since reading one before onViewCreated assigns it
     * throws UninitializedPropertyAccessException.
     */
    private var hasInit = false

    override fun getLayoutId(): Int = R.layout.fragment_withdraw_sm

    override fun onViewCreated() {
        btnWithdraw = baseView.findViewById(R.id.cd_withdraw)
        tvMobile = baseView.findViewById(R.id.tvPhoneNumber)
        tvNickname = baseView.findViewById(R.id.tvAccount)
        tvMoney = baseView.findViewById(R.id.tv_money)
        tvRed = baseView.findViewById(R.id.tv_red)
        tvDiamond = baseView.findViewById(R.id.tv_zuanshi)
        rcvList = baseView.findViewById(R.id.rcv_list)
        ivHead = baseView.findViewById(R.id.ivAvatar)
        baseView.findViewById<View>(R.id.top_view).layoutParams.height = BarUtils.getStatusBarHeight()
        baseView.findViewById<View>(R.id.rlLogin).setOnClickListener {
            launch {
                if (CommUtils.instance.wxLogin()) {
                    refreshUserInfo()
                    refreshItemInfo()
                }
            }
        }
        // Acts as a login entry when logged out; when logged in it copies whatever text is
        // displayed, which is the device id if the account is not bound.
        tvNickname.setOnClickListener {
            val manager =
                context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            if (!SP.login) {
                launch {
                    if (CommUtils.instance.wxLogin()) {
                        refreshUserInfo()
                        refreshItemInfo()
                    }
                }
            } else {
                manager.setPrimaryClip(ClipData.newPlainText(null, tvNickname.text))
                ToastUtils.showShort("已复制用户名")
            }
        }
        ClickUtils.applySingleDebouncing(btnWithdraw) {
            CommUtils.instance.gotoFlutterWithdraw()
        }
        ClickUtils.applySingleDebouncing(tvMobile) {
            // Only an unbound phone starts phoneLogin; once bound, taps do nothing.
            if (!SP.isPhoneBind) {
                launch {
                    CommUtils.instance.phoneLogin()
                }
            }
        }
        hasInit = true
        setupRecyclerView()
    }

    /**
     * Icons come from string resources; each title is both the shown label and the key the click
     * handler matches on.
     */
    private fun setupRecyclerView() {
        mOptions.add(Option(getString(R.string.sdh_mine_order), "我的订单"))
        mOptions.add(Option(getString(R.string.sdh_mine_charge), "话费券包"))
        mOptions.add(Option(getString(R.string.sdh_mine_record), "提现记录"))
        mOptions.add(Option(getString(R.string.icon_mine_customer_call), "客服"))
        mOptions.add(Option(getString(R.string.sdh_mine_settings), "设置"))
        mAdapter = OptionAdapter(R.layout.item_mine_action, mOptions)
        rcvList.adapter = mAdapter
        rcvList.layoutManager = LinearLayoutManager(context)
        // Dispatch is by title text, so a title edited above without editing its branch here makes
        // that row do nothing; e.g. position 3 holds the fourth title, whose branch calls
        // gotoCustomerService.
        mAdapter.setOnItemClickListener { _, _, position ->
            when (mOptions[position].title) {
                "客服" -> {
                    CommUtils.instance.gotoCustomerService()
                }
                "设置" -> {
                    CommUtils.instance.gotoSettingPage()
                }
                "我的订单" -> {
                    CommUtils.instance.gotoOrderPage()
                }
                "提现记录" -> {
                    CommUtils.instance.gotoFlutterWithdraw()
                }
                "话费券包" -> {
                    CommUtils.instance.gotoChargeCouponPage()
                }
            }
        }
    }

    override fun getMyContext(): Context = requireContext()

    override fun refreshUserInfo() {
        // 视图还没创建时不用刷新，显示时 initData 会再刷新
        if (!hasInit) return
        tvNickname.text =
            if (SP.login && SP.isBind) SP.nickname else SP.deviceId
        // There is no else branch, so after logout the last loaded avatar stays.
        if (SP.login) {
            ivHead.loadNetworkImageSM(SP.headImg)
        }
        // A bound flag with an empty stored phone still shows the prompt text.
        if (SP.isPhoneBind && SP.phone.isNotEmpty()) {
            tvMobile.text = SP.phone
        } else {
            tvMobile.text = "登录手机号"
        }
    }

    override fun initData() {
        launch {
            // The fetch runs off the main thread; after withContext returns, the assignment and
            // view updates run back in the launch's context.
            info = withContext(Dispatchers.Default) {
                fetchWithdrawInfo()
            }.data
            if (hasInit) {
                refreshItemInfo()
                refreshUserInfo()
            }
        }
    }

    /**
     * Empty until info loads, or when the entity's list is null.
     */
    override fun getRedList() = info?.redWithdrawList ?: listOf()

    override fun getDiamondList() = info?.diamondWithdrawList ?: listOf()

    override fun refreshItemInfo() {
        refreshData()
    }

    private fun refreshData() {
        tvRed.text = smPrice(info?.rpExchangeNum)
        tvDiamond.text = smPrice(info?.diamondNum)
        tvMoney.text = smPrice(info?.change)
    }
}
