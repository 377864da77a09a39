/*
 * Forwards the save-money home page request to the save-home service that ARouter resolves,
 * through a lazily created shared instance.
 */
package com.example.communication

import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import brariRen.ISaveHome
import brariRen.ISaveHomeService
import kotlin.LazyThreadSafetyMode

//省钱大家庭节点服务调用工具类
class SaveHomeUtils : ISaveHome {

    companion object {
        val instance: SaveHomeUtils by lazy(LazyThreadSafetyMode.NONE) {
            SaveHomeUtils()
        }
    }

    /**
     * Looked up once. A null lookup is cached, so the blank-page fallback then persists.
     */
    private val saveHomeService: ISaveHomeService? by lazy {
        ARouter.getInstance().navigation(ISaveHomeService::class.java)
    }

    //省钱首页；没有服务时给空白页
    override fun getSaveFragment(): Fragment = saveHomeService?.getSaveFragment() ?: Fragment()
}
