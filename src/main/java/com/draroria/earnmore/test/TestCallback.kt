/*
 * Handles text entered for one row of the test screen: only the row labelled "网络代理" reacts, by
 * storing the trimmed input as the proxy setting and toasting whether it was cleared or set.
 */
package com.draroria.earnmore.test

import com.draroria.earnmore.utils.showToast
import com.brararel.kwnet.Api

/**
 * 测试页输入框的回调。"网络代理"一行保存代理地址（host:port），输入为空则清除，重启后生效
 */
class TestCallback(private val activity: TestActivity, private val position: Int) : (String) -> Unit {
    override fun invoke(text: String) {
        if (activity.mAdapter.getItem(position) != "网络代理") return
        Api.SP.proxy = text.trim()
        showToast(if (Api.SP.proxy.isEmpty()) "已清除网络代理" else "网络代理：${Api.SP.proxy}，重启后生效")
    }
}
