/*
 * Base activity that sets the layout from getLayoutId before calling the parameterless onCreate,
 * so subclasses can look up views there. It is also a main-thread coroutine scope that is
 * cancelled in onDestroy.
 */
package com.draroria.earnmore.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * 页面基类：设置 getLayoutId 的布局后调用无参 onCreate，协程随页面销毁取消
 */
abstract class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    abstract fun getLayoutId(): Int

    abstract fun onCreate()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every coroutine launched from the activity, so none of them resumes against a
        // destroyed screen.
        cancel()
    }
}
