/*
 * Shows a new-version prompt on top of ContentDialog. Button 1 opens the download URL. When
 * forceUpdate is true there is no second button and the dialog cannot be cancelled. A null
 * forceUpdate counts as not forced.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import com.draroria.earnmore.entity.AppVersionEntity
import com.draroria.earnmore.utils.startOutWeb

/**
 * 新版本提示：立即更新打开下载地址；强制更新时不能取消
 */
class UpgradeDialog(context: Context, private val version: AppVersionEntity) : ContentDialog(
    context, "发现新版本 ${version.versionName ?: ""}", version.content ?: "",
    "立即更新", if (version.forceUpdate == true) null else "以后再说"
) {
    private var resultCallback: ((Boolean) -> Unit)? = null

    fun setResultCallback(callback: (Boolean) -> Unit) {
        resultCallback = callback
    }

    override fun setupView() {
        super.setupView()
        setCancelable(version.forceUpdate != true)
    }

    override fun onClick(which: Int) {
        if (which == 1) startOutWeb(context, version.downloadUrl, false)
        super.onClick(which)
    }

    override fun report() {
        // The callback receives true only when button 1 was the recorded click.
        resultCallback?.invoke(clicked == 1)
    }
}
