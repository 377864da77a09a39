/*
 * Base for full-screen dialogs. onCreate inflates dialog_base, stretches the window to the whole
 * screen, inflates the subclass layout from addLayout into it and then calls setupView. onStart
 * and dismiss raise and lower RoundHandler.alertCoverCount, so that counter tracks how many
 * dialogs are showing. Open and close events are sent with the subclass's simple name. Subclasses
 * get looping scale-pulse animations and, through MainScope, a coroutine scope on the main thread.
 */
package com.draroria.earnmore.base

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import com.blankj.utilcode.util.LogUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.RoundHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * link is added to event names only by sendEvent, and only when it is non-empty.
 */
abstract class BaseDialog(context: Context, private val link: String = "") :
    Dialog(context, R.style.CustomDialog),
    CoroutineScope by MainScope() {

    abstract fun addLayout(): Int

    /**
     * This is called after baseView is assigned, so subclasses can look up their views through it.
     */
    abstract fun setupView()

    lateinit var baseView: View

    /**
     * Only the most recently started animator is kept, so dismiss cancels only that one.
     */
    private var mValueAnimator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        @SuppressLint("InflateParams")
        val view = inflater.inflate(R.layout.dialog_base, null) as RelativeLayout
        setContentView(view)
        // Clearing the decor padding lets the content reach the edges of the screen.
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
            // Writing attributes back is what makes the window apply the new width and height.
            window?.attributes = this
        }
        // Because a root is passed, inflate attaches the layout and returns that root, so baseView
        // is the dialog_base RelativeLayout, not the root of the subclass layout.
        baseView = inflater.inflate(addLayout(), view)
        // Swallow clicks on the dialog content
        baseView.setOnClickListener {}
        setupView()
        setCanceledOnTouchOutside(false)
        InitUtils.sendEvent(this::class.java.simpleName, mapOf("type" to EventType.Open.value))
    }

    override fun onStart() {
        super.onStart()
        // Runs on every show, not only the first; paired with the decrement in dismiss.
        RoundHandler.alertCoverCount++
    }

    override fun dismiss() {
        // Only a showing dialog was counted.
        if (isShowing) RoundHandler.alertCoverCount--
        super.dismiss()
        // Both pulse animators repeat without end, so this cancel is what stops them.
        mValueAnimator?.cancel()
        InitUtils.sendEvent(this::class.java.simpleName, mapOf("type" to EventType.Close.value))
    }

    protected fun scaleAnimationView(view: View) {
        mValueAnimator = ValueAnimator()
        // The scale is 1 plus the animated value, so it goes 1 → 1.4 → 0.8 → 1 over 500 ms, then
        // repeats.
        mValueAnimator?.setFloatValues(0f, 0.4f, -0.2f, 0f)
        mValueAnimator?.duration = 500
        mValueAnimator?.cancel()
        mValueAnimator?.removeAllUpdateListeners()
        mValueAnimator?.setTarget(null)
        mValueAnimator?.repeatCount = ValueAnimator.INFINITE
        mValueAnimator?.addUpdateListener {
            val value = 1 + (it.animatedValue as Float)
            view.scaleX = value
            view.scaleY = value
        }
        mValueAnimator?.start()
    }

    protected fun scaleSmallAnimationView(view: View) {
        mValueAnimator = ValueAnimator()
        // This is a milder pulse: 1 → 1.15 → 0.9 → 1 over 400 ms, then repeats.
        mValueAnimator?.setFloatValues(0f, 0.15f, -0.1f, 0f)
        mValueAnimator?.duration = 400
        mValueAnimator?.cancel()
        mValueAnimator?.removeAllUpdateListeners()
        mValueAnimator?.setTarget(null)
        mValueAnimator?.repeatCount = ValueAnimator.INFINITE
        mValueAnimator?.addUpdateListener {
            val value = 1 + (it.animatedValue as Float)
            view.scaleX = value
            view.scaleY = value
        }
        mValueAnimator?.start()
    }

    protected fun sendEvent(type: EventType) {
        // For example, FooDialog with link "abc" and Click gives "foodialog_abc_click"; with no
        // link it gives "foodialog_click".
        var eventName = this::class.java.simpleName.lowercase()
        if (link.isNotEmpty())
            eventName += "_$link"
        eventName += "_${type.value}"
        InitUtils.sendEvent(eventName)
        LogUtils.e(eventName)
    }

    enum class EventType(val value: String) {
        Click("click"),
        Open("open"),
        Close("close")
    }
}
