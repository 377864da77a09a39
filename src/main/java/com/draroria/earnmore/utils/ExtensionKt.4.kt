package com.draroria.earnmore.utils

import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.draroria.earnmore.dialog.EMWithdrawNowDialog
import com.draroria.earnmore.dialog.LoadingDialog
import com.draroria.earnmore.dialog.WithdrawApplySuccessDialog
import com.draroria.earnmore.dialog.WithdrawSuccessDialog
import com.draroria.earnmore.entity.TabItemEntity
import com.draroria.earnmore.entity.WithdrawResultEntity
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.kwnet.BaseEntity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

// Withdraw flow: loads the withdraw tabs, picks a withdrawable tab, confirms with the user,
// logs in if needed, submits the withdrawal and shows the outcome.
suspend fun launchWithdrawAction(context: Context): Boolean {
    //获取tab
    val tabData = withContext(Dispatchers.Default) {
        // Offline and HTTP failures produce a code -1 entity, so the code != 0 check below treats
        // every failure the same way.
        if (!NetworkUtils.isConnected()) {
            BaseEntity<List<TabItemEntity>>(-1, null, "当前网络不可用", false)
        } else {
            val request: Request = ApiNet.instance.createRequest("/pay/withdraw/tab", null, "post")
            val call: Call = ApiNet.instance.mClient.newCall(request)
            try {
                val response: Response = call.execute()
                if (response.code() != 200) {
                    LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                    BaseEntity<List<TabItemEntity>>(-1, null, response.message() ?: "网络请求错误", false)
                } else {
                    val body: ResponseBody? = response.body()
                    val json = body?.string() ?: ""
                    LogUtils.e(call.request().url(), call.request().headers(), json)
                    GsonUtils.fromJson<BaseEntity<List<TabItemEntity>>>(
                        json,
                        GsonUtils.getType(BaseEntity::class.java, GsonUtils.getListType(TabItemEntity::class.java))
                    )
                }
            } catch (e: Exception) {
                // Any exception from the call, the body read or parsing becomes code -1, so
                // nothing here escapes the coroutine.
                BaseEntity<List<TabItemEntity>>(-1, null, "网络请求错误", false)
            }
        }
    }
    if (tabData.code != 0) {
        return false
    }
    //拿到可提现的
    val tag = tabData.data?.firstOrNull { it.tabType == "CAN" && (it.amount ?: 0.0) != 0.0 }
    // A tab qualifies only if its type is "CAN" and its amount is non-null and non-zero. A null
    // amount counts as 0.0, so it is skipped.
    if (tag == null) {
        return false
    }

    withContext(Dispatchers.Main) {
        // Suspends until the dialog callback reports the user's choice. The callback must resume
        // exactly once, because a second resume throws IllegalStateException.
        suspendCoroutine<Boolean> { more ->
            //展示提示
            EMWithdrawNowDialog(context, tag.amount).also { ds ->
                ds.setCallback { more.resume(it) }
                ds.show()
            }
        }
    }.let { if (!it) return false }

    //先登录
    if (!Api.SP.isBind() || !Api.SP.login) loginAction(context).let {
        // Login runs only when not bound or not logged in, and a false result ends the flow before
        // any withdrawal is sent.
        if (!it) return false
    }

    //执行提现
    val loading = LoadingDialog(context)
    loading.show()
    withContext(Dispatchers.Default) {
        // A tab without an id is submitted with configId 0.
        val params = mapOf("configId" to (tag.id ?: 0L))
        if (!NetworkUtils.isConnected()) {
            BaseEntity<WithdrawResultEntity>(-1, null, "当前网络不可用", false)
        } else {
            val request: Request = ApiNet.instance.createRequest("/pay/withdraw/withdraw", params, "post")
            val call: Call = ApiNet.instance.mClient.newCall(request)
            try {
                val response: Response = call.execute()
                if (response.code() != 200) {
                    LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                    BaseEntity<WithdrawResultEntity>(-1, null, response.message() ?: "网络请求错误", false)
                } else {
                    val body: ResponseBody? = response.body()
                    val json = body?.string() ?: ""
                    LogUtils.e(call.request().url(), call.request().headers(), json)
                    GsonUtils.fromJson<BaseEntity<WithdrawResultEntity>>(
                        json,
                        GsonUtils.getType(BaseEntity::class.java, WithdrawResultEntity::class.java)
                    )
                }
            } catch (e: Exception) {
                BaseEntity<WithdrawResultEntity>(-1, null, "网络请求错误", false)
            }
        }
    }.also {
        // Dismissed before any branch, so the loading dialog never stays open behind the result
        // dialogs or the early return.
        loading.dismiss()
        // A failed submit shows the server message and still returns true. Only failures before
        // the submit (no tabs, no withdrawable tab, user declines, login fails) return false.
        if (it.code != 0) {
            showToast(it.msg)
            //提现错误了
            return true
        }
        // Only an explicit isAudit == false counts as paid out. Null data or a null isAudit falls
        // through to the reason check and then the apply-success branch.
        if (it.data?.isAudit == false) {
            showToast("提现成功")
            PlayTool.playStart(tag.amount.price())
            // With withdrawCompleteSwitch on, the toast is the only feedback and no dialog is
            // awaited.
            if (!Api.SP.withdrawCompleteSwitch) {
                withContext(Dispatchers.Main) {
                    suspendCoroutine<Unit> { more ->
                        WithdrawSuccessDialog(context, tag.amount ?: 0.0).also { ws ->
                            ws.setOnDismissListener { more.resume(Unit) }
                            ws.show()
                        }
                    }
                }
            }
        } else if (it.data?.reason == "检测账号存在异常，有疑问请联系客服" || it.data?.reason == "检测账号存在异常，本次提现失败") {
            showToast(it.data?.reason)
        } else {
            if (!Api.SP.withdrawCompleteSwitch) {
                withContext(Dispatchers.Main) {
                    suspendCoroutine<Unit> { more ->
                        WithdrawApplySuccessDialog(context).also { ws ->
                            ws.setOnDismissListener { more.resume(Unit) }
                            ws.show()
                        }
                    }
                }
            } else {
                showToast("提现申请成功")
            }
        }
    }
    //重新获取列表
    withContext(Dispatchers.Default) {
        // Reached only when the submit returned code 0.
        if (!NetworkUtils.isConnected()) {
            BaseEntity<List<TabItemEntity>>(-1, null, "当前网络不可用", false)
        } else {
            val request: Request = ApiNet.instance.createRequest("/pay/withdraw/tab", null, "post")
            val call: Call = ApiNet.instance.mClient.newCall(request)
            try {
                val response: Response = call.execute()
                if (response.code() != 200) {
                    LogUtils.e(call.request().url(), call.request().headers(), response.code(), response.message())
                    BaseEntity<List<TabItemEntity>>(-1, null, response.message() ?: "网络请求错误", false)
                } else {
                    val body: ResponseBody? = response.body()
                    val json = body?.string() ?: ""
                    LogUtils.e(call.request().url(), call.request().headers(), json)
                    GsonUtils.fromJson<BaseEntity<List<TabItemEntity>>>(
                        json,
                        GsonUtils.getType(BaseEntity::class.java, GsonUtils.getListType(TabItemEntity::class.java))
                    )
                }
            } catch (e: Exception) {
                BaseEntity<List<TabItemEntity>>(-1, null, "网络请求错误", false)
            }
        }
    }
    BusHelper.reloadTabTags()
    return true
}
