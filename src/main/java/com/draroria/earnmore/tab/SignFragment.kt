/*
 * Sign tab that hosts a SignContentView and acts as its listener. The view loads itself on attach
 * and reloads after each sign because refresh is requested, and a successful sign shows the result
 * dialog. close finishes the whole activity.
 */
package com.draroria.earnmore.tab

import android.view.View
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseFragment
import com.draroria.earnmore.entity.RewardResultEntity
import com.draroria.earnmore.entity.Sign7ListEntity
import com.draroria.earnmore.otherViews.sign.SignContentListener
import com.draroria.earnmore.otherViews.sign.SignContentView
import com.draroria.earnmore.otherViews.sign.showSignResult
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.MyUser

/**
 * 签到页：7天签到，签到后刷新格子
 */
class SignFragment : BaseFragment(), SignContentListener {

    /**
     * Null until onViewCreated runs.
     */
    private var signView: SignContentView? = null

    override fun getLayoutId() = R.layout.fragment_sign

    override fun onViewCreated(view: View) {
        signView = view.findViewById<SignContentView>(R.id.signContentView).apply {
            setScene(MyUser.adConfig?.scene?.sign)
            addSignListener(this@SignFragment)
        }
    }

    /**
     * 视图还没创建时不用加载，视图显示时会自己加载
     */
    fun initData() {
        // Does nothing before onViewCreated.
        signView?.loadData()
    }

    /**
     * Always true, so the grid reloads after every sign.
     */
    override fun signFinishedNeedToRefreshData() = true

    override fun signFinished(tomorrow: Sign7ListEntity.Sign, reward: RewardResultEntity, isSuccess: Boolean, watchVideo: Boolean) {
        // A failed sign shows no dialog.
        if (isSuccess) showSignResult(requireContext(), tomorrow, reward)
    }

    override fun signClick(watchVideo: Boolean) {
        // The event name depends on which button was tapped.
        InitUtils.sendEvent(if (watchVideo) "sign_page_click" else "sign_page_only_click")
    }

    override fun close() {
        activity?.finish()
    }
}
