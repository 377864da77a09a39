/*
 * Base class for full-screen dialogs. onCreate inflates the subclass's addLayout() resource and
 * stretches the window to fill the screen. It then calls setupView() and reports an "open" event
 * keyed by the subclass's simple name. Subclasses can start endlessly repeating scale-pulse
 * animators on any view. dismiss() cancels those animators and the dialog's coroutine scope, then
 * reports a "close" event.
 */
package com.brararel.savemoney.base

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import com.brararel.savemoney.R
import com.brararel.savemoney.utils.UmengPointHandler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class SMBaseDialog(context: Context) :  Dialog(context, R.style.CustomDialog),CoroutineScope by MainScope() {

    private var mValueAnimator : ValueAnimator ?= null
    // Every animator started, so dismiss can cancel each of them
    private val mValueAnimatorList = mutableListOf<ValueAnimator>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated with a null root, so it has no parent, and addLayout() must
        // return a layout resource id.
        setContentView((context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(addLayout(), null))
        // Clearing the decor view's padding and setting both window dimensions to MATCH_PARENT
        // lets the content reach the screen edges.
        window?.decorView?.setPadding(0,0,0,0)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.MATCH_PARENT
        // The changed attributes are assigned back to the window so that the new size is applied.
        lp?.let { window?.attributes = it }

        // setupView runs after setContentView so subclasses can look up views from the inflated
        // layout.
        setupView()
        UmengPointHandler.send(this::class.java.simpleName, mapOf("type" to "open"))
    }

    /**
     * 加载布局
     */
    abstract fun addLayout() : Int

    /**
     * 初始化
     */
    abstract fun setupView()

    /**
     * 类型
     */
    enum class EventType(val value : String){

    }

    /////////////// 动画 ////////////////
    override fun dismiss() {
        // An infinite animator keeps running after the dialog closes unless it is cancelled here,
        // and so does a coroutine launched in the dialog's scope.
        super.dismiss()
        mValueAnimatorList.forEach { it.cancel() }
        // This cancels the MainScope job. Any later launch in this scope, for example after
        // reshowing the same instance, will not run.
        coroutineContext.cancel()
        UmengPointHandler.send(this::class.java.simpleName, mapOf("type" to "close"))
    }
    /**
     * 开启缩放动画
     */
    protected fun scaleAnimationView(view : View){
        // The field holds only the most recent animator; the list keeps each one for dismiss.
        mValueAnimator = ValueAnimator()
        mValueAnimator?.let { mValueAnimatorList.add(it) }
        // The scale is 1 plus the animated value, so the view goes 1 → 1.4 → 0.8 → 1 over 500 ms.
        mValueAnimator?.setFloatValues(0f,0.4f,-0.2f,0f)
        mValueAnimator?.duration = 500
        mValueAnimator?.let {
            it.cancel()
            it.removeAllUpdateListeners()
            it.setTarget(null)
            // With INFINITE repeats the pulse only stops when cancel is called, as dismiss does.
            it.repeatCount = ValueAnimator.INFINITE
            it.addUpdateListener { animator ->
                var scale = 1 + animator.animatedValue as Float
                view.scaleX = scale
                view.scaleY = scale
            }
            it.start()
        }
    }

    /**
     * 开启小幅缩放动画
     */
    protected fun scaleSmallAnimationView(view : View){
        mValueAnimator = ValueAnimator()
        mValueAnimator?.let { mValueAnimatorList.add(it) }
        // This is a gentler pulse: 1 → 1.15 → 0.9 → 1 over 400 ms, repeating until cancelled.
        mValueAnimator?.setFloatValues(0f,0.15f,-0.1f,0f)
        mValueAnimator?.duration = 400
        mValueAnimator?.let {
            it.cancel()
            it.removeAllUpdateListeners()
            it.setTarget(null)
            it.repeatCount = ValueAnimator.INFINITE
            it.addUpdateListener { animator ->
                var scale = 1 + animator.animatedValue as Float
                view.scaleX = scale
                view.scaleY = scale
            }
            it.start()
        }
    }

}
