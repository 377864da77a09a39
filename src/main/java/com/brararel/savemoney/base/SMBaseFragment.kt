/*
 * Base fragment that inflates getLayoutId() and stores the created view in baseView. It then calls
 * the no-argument onViewCreated hook and reports an "open" event under the subclass's simple name.
 * The coroutine scope is cancelled in onDestroy. Screen adaptation is computed from a 428 dp
 * design width.
 */
package com.brararel.savemoney.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.brararel.savemoney.utils.UmengPointHandler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

import me.jessyan.autosize.internal.CustomAdapt

abstract class SMBaseFragment : Fragment(), CustomAdapt, CoroutineScope by MainScope() {

    /**
     * baseView is assigned only in onViewCreated, so reading it earlier throws.
     */
    lateinit var baseView : View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseView = view
        onViewCreated()

        UmengPointHandler.send(this::class.java.simpleName, mapOf("type" to "open"))
    }


    abstract fun onViewCreated()

    override fun onDestroy() {
        super.onDestroy()
        // The scope is cancelled in onDestroy rather than onDestroyView, so coroutines can outlive
        // the fragment's view.
        cancel()
    }

    abstract fun getLayoutId(): Int


    override fun isBaseOnWidth(): Boolean {
        return true
    }

    override fun getSizeInDp(): Float {

        return 428F
    }
}
