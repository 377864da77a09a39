/*
 * Base fragment that inflates getLayoutId's layout, stores the root in baseView and then calls the
 * single-argument onViewCreated hook. It also serves as a MainScope coroutine scope that lives
 * until onDestroy.
 */
package com.draroria.earnmore.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Fragment 基类：加载 getLayoutId 的布局，baseView 赋值后调用 onViewCreated(view)
 */
abstract class BaseFragment : Fragment(), CoroutineScope by MainScope() {

    /**
     * lateinit: reading it before onViewCreated has run throws.
     */
    lateinit var baseView: View

    abstract fun getLayoutId(): Int

    abstract fun onViewCreated(view: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // baseView is assigned before the hook runs, so subclasses may read it inside
        // onViewCreated(view).
        baseView = view
        onViewCreated(view)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scope ends in onDestroy, not onDestroyView, so coroutines outlive the view.
        cancel()
    }
}
