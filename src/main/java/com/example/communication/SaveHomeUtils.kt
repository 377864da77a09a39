package com.example.communication

import com.alibaba.android.arouter.launcher.ARouter
import brariRen.ISaveHomeService
import kotlin.LazyThreadSafetyMode

//省钱大家庭节点服务调用工具类
class SaveHomeUtils {

    companion object {
        val instance: SaveHomeUtils by lazy(LazyThreadSafetyMode.NONE) {
            SaveHomeUtils()
        }
    }

    /**
     * Looked up by type on first read; a null result stays cached for the instance's lifetime.
     */
    private val saveHomeService: ISaveHomeService? by lazy {
        ARouter.getInstance().navigation(ISaveHomeService::class.java)
    }
}
