/*
 * Shows a card dialog whose close icon and card button both report through one callback: false for
 * close, true for the button. setupView wires both clicks, then starts a scale pulse on the button
 * that repeats without end until dismiss cancels it.
 */
package com.draroria.earnmore.dialog

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog

class CardDialog(context: Context) : BaseDialog(context) {
   private var mValueAnimator: ValueAnimator? = null
    /**
     * The caller must set this before any tap. Neither click dismisses the dialog itself, so the
     * receiver decides what happens next.
     */
    var callback: ((Boolean) -> Unit)?= null
    private var buttonView: View?= null
   override fun setupView(){
        baseView.findViewById<View>(R.id.ivClose).setOnClickListener {
            callback?.invoke(false)
        }

       buttonView = baseView.findViewById<View>(R.id.ivCardButton)
       buttonView?.setOnClickListener {
           callback?.invoke(true)
       }
       scaleAnimation()
   }

    private fun scaleAnimation() {
        mValueAnimator = ValueAnimator()
        // Scale is 1 plus the animated value, so each 500 ms cycle goes from 1.0 up to 1.2, down
        // to 0.9 and back to 1.0.
        mValueAnimator?.setFloatValues(0f, 0.2f, -0.1f, 0f)
        mValueAnimator?.duration = 500
        mValueAnimator?.cancel()
        mValueAnimator?.removeAllUpdateListeners()
        mValueAnimator?.setTarget(null)
        mValueAnimator?.repeatCount = ValueAnimator.INFINITE
        mValueAnimator?.addUpdateListener { animation ->
            val amount = animation.animatedValue as Float
            buttonView?.scaleX = (1f + amount)
            buttonView?.scaleY = (1f + amount)
        }
        mValueAnimator?.start()
    }

    override fun addLayout(): Int {
        return R.layout.dialog_card
    }

    override fun dismiss() {
        super.dismiss()
        // The base dismiss cancels only its own animator; this one repeats without end as well.
        mValueAnimator?.cancel()
    }
}
