/*
 * Drives a collapsing header: the bottom content layout and the EquityTopLayout above it move up
 * together as nested scrolling from the inner scroll views comes in. layoutDependsOn captures the
 * header, onLayoutChild sizes the content below it, and onNestedPreScroll turns each scroll delta
 * into a shared translationY from the header's effectByOffset result. Flings that start with the
 * content pulled down snap to one of two rest positions through a Scroller stepped on the main
 * Handler. fold() animates the collapse in fixed 4 px steps. The fling flags carry state between
 * the nested-scroll callbacks, so their call order matters.
 */
package com.brararel.savemoney.equity

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.Scroller
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.brararel.savemoney.R

/**
 *  function:头部可缩放的界面 Recycler的滚动逻辑
 */
class EquityBottomContentBehavior : CoordinatorLayout.Behavior<EquityBottomContentLayout> {

    private val context: Context
    private lateinit var equityBottomContentLayout: EquityBottomContentLayout
    private lateinit var equityTopLayout: EquityTopLayout
    /**
     * Holds the snap animation started in onUserStopDragging; mFlingRunnable reads currY from it.
     */
    private val mScroller: Scroller
    private val mScrollDuration = 800
    /**
     * Bound to the main looper, so both runnables change view translations on the UI thread.
     */
    private val mHandler: Handler
    private var mVerticalPagingTouch: Int = 0
    /**
     * Set when a pre-fling starts and cleared only when a non-touch nested scroll stops.
     */
    private var mIsFling: Boolean = false
    /**
     * True when a new touch scroll starts during a fling; onNestedPreScroll then swallows the
     * remaining fling deltas.
     */
    private var mIsFlingAndDown: Boolean = false
    /**
     * When true, onLayoutChild re-reads the header height and sizes the content again.
     */
    var isReLayouting = false
    /**
     * Header height as of the last custom layout; collapse and snap distances are measured from
     * it.
     */
    private var mSimpleTopDistance: Int = 0
    /**
     * Running total of pixels folded so far; fold() resets it to 0.
     */
    private var mFoldingDy: Int = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.context = context
        mScroller = Scroller(context)
        mHandler = Handler(context.mainLooper)
    }

    /**
     * Reposts itself until the Scroller finishes or is aborted, copying each interpolated Y into
     * the content translation.
     */
    private val mFlingRunnable = object : Runnable {
        override fun run() {
            if (mScroller.computeScrollOffset()
            ) { //滚动动画未结束时返回true
                equityBottomContentLayout.translationY = mScroller.currY.toFloat()
                mHandler.post(this)
            }

        }
    }

    private val mFoldingRunnable = object : Runnable {
        override fun run() {
            // Steps in 4 px until the total reaches the header height, e.g. 125 steps for a 500 px
            // header; a height that is not a multiple of 4 ends slightly past it.
            if (mFoldingDy < mSimpleTopDistance) {
                mFoldingDy += 4
                // layoutFolding takes the step (4 px), as effectByOffset adds it to its own
                // offset.
                layoutFolding(4)
                mHandler.post(this)
            }
        }
    }

    /**
     * Keeps the header translation equal to the content's, so both move as one piece.
     */
    private fun layoutFolding(dy: Int) {
        mVerticalPagingTouch += dy
        val effect = equityTopLayout.effectByOffset(dy)
        equityBottomContentLayout.translationY = -mSimpleTopDistance * effect
        equityTopLayout.translationY = equityBottomContentLayout.translationY
    }

    /**
     * Called when the parent CoordinatorLayout is about the lay out the given child.
     *
     * @param parent The parent CoordinatorLayout to lay out child within
     * @param child The child to lay out
     * @param layoutDirection The resolved layout direction [android.view.View.LAYOUT_DIRECTION_LTR]}
     * or [android.view.View.LAYOUT_DIRECTION_RTL]}.
     * @return true if the child was laid out in a custom manner, false to apply default layout
     */
    override fun onLayoutChild(
        parent: CoordinatorLayout,
        child: EquityBottomContentLayout,
        layoutDirection: Int
    ): Boolean {
        // equityTopLayout must already be set by layoutDependsOn here, or the lateinit access
        // throws.
        if (!::equityBottomContentLayout.isInitialized || isReLayouting) {
            equityBottomContentLayout = child
            equityBottomContentLayout.setEquityBottomContentBehavior(this)
            if (equityBottomContentLayout.layoutParams is CoordinatorLayout.LayoutParams) {
                val layoutParams = equityBottomContentLayout.layoutParams as CoordinatorLayout.LayoutParams
                // The content fills the whole parent height and starts just below the header;
                // returning true skips the default layout.
                layoutParams.height = parent.height
                layoutParams.topMargin = equityTopLayout.height
                mSimpleTopDistance = equityTopLayout.height
                child.layoutParams = layoutParams
                return true
            }
        }
        return super.onLayoutChild(parent, child, layoutDirection)
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: EquityBottomContentLayout,
        dependency: View
    ): Boolean {
        // Always reports a change, so the parent treats the child as changed each time the header
        // changes.
        return true
    }

    override fun layoutDependsOn(
        parent: CoordinatorLayout,
        child: EquityBottomContentLayout,
        dependency: View
    ): Boolean {
        // Only the view with this id is a dependency, and it must be an EquityTopLayout or the
        // cast fails.
        if (dependency.id == R.id.equityTopLayout) {
            equityTopLayout = dependency as EquityTopLayout
            return true
        }
        return false
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: EquityBottomContentLayout,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        //按住屏幕 滑动的同时松开，然后再次按住仍在滑动
        if (mIsFling && type == ViewCompat.TYPE_TOUCH) {
            //fling and touch 时暂停其它滚动
            mIsFlingAndDown = true
        }
        // Accepts every nested scroll on any axis.
        return true
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: EquityBottomContentLayout,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        // During a fling, tiny deltas (5 px or less) are eaten so the inner view slows to a stop.
        if (mIsFling && Math.abs(dy) <= 5) {
            //帮助快速滑动时的刹车
            consumed[1] = dy
            return
        }
        Log.d(
            "scrolltrace",
            "onNestedPreScroll dy:" + dy + "  child.translationY:" + child.translationY
        )
        mVerticalPagingTouch += dy
        // Fling deltas arriving after a new touch are consumed whole, so the old fling no longer
        // moves anything.
        if (type == ViewCompat.TYPE_NON_TOUCH && mIsFlingAndDown) {
            consumed[1] = dy
            return
        }
        // 子滚动视图不能向上滚动
        if ((child.translationY < 0 ||
                    child.translationY == 0F && dy > 0) &&
            !child.getScrollableView().canScrollVertically(-1)
        ) {
            //这一坨代码呢是为了让头部效果出来不然头部会直接跳到可滚动的地方
            val effect = equityTopLayout.effectByOffset(dy)
            val move = -mSimpleTopDistance * effect
            if (move != child.translationY) {
                child.translationY = move
                equityTopLayout.translationY = move
                //只有在向上滑动的状态下 吧滑动告诉RV 只有这样才可以滑完再滑RV  不然 RV和当前呈现的界面一起滑动
                consumed[1] = dy
            }
        } else if ((child.translationY > 0 ||
                    child.translationY == 0F && dy < 0) &&
            !child.getScrollableView().canScrollVertically(-1)
        ) {
            //向下拉出时复位到初始位置
            child.translationY = 0F
            equityTopLayout.translationY = 0F
            consumed[1] = dy
        } else if (child.getScrollableView() is RecyclerView && dy > 0) {
            if (isExpanded()) {
                val effect = equityTopLayout.effectByOffset(dy)
                val move = -mSimpleTopDistance * effect
                if (move != child.translationY) {
                    child.translationY = move
                    equityTopLayout.translationY = move
                    //只有在向上滑动的状态下 吧滑动告诉RV 只有这样才可以滑完再滑RV  不然 RV和当前呈现的界面一起滑动
                    consumed[1] = dy
                }
            }
            val rootView = child.getRootScrollView()
            // The outer NestedScrollView is moved by the same dy even when the header consumed it.
            rootView.scrollY = rootView.scrollY + dy //外层滚动视图同步滚动dy
        }
    }

    override fun onNestedScrollAccepted(
        coordinatorLayout: CoordinatorLayout,
        child: EquityBottomContentLayout,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ) {
        //有新的滑动行为开始了 fling的操作可以停止了
        mScroller.abortAnimation()
        // After abortAnimation, computeScrollOffset returns false, so a pending mFlingRunnable
        // stops reposting.
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, axes, type)
    }

    /**
     * Called when a nested scrolling child is starting a fling or an action that would be
     * a fling. Return true to prevent this event from being passed up the parent hierarchy.
     *
     * Fling操作预布局
     * @param coordinatorLayout
     * @param child 即EquityBottomContentLayout
     * @param target 子布局的可聚焦的 view
     * @param velocityX
     * @param velocityY
     * @return
     */
    override fun onNestedPreFling(
        coordinatorLayout: CoordinatorLayout,
        child: EquityBottomContentLayout,
        target: View,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        mIsFling = true
        //有新的Fling 状态复位
        mIsFlingAndDown = false
        // Returning true here consumes the fling when the content is pulled down, so the inner
        // view does not fling.
        return onUserStopDragging()
    }

    override fun onStopNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: EquityBottomContentLayout,
        target: View,
        type: Int
    ) {
        // Only the end of a non-touch (fling) scroll clears the fling flag; a touch scroll ending
        // leaves it set.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            mIsFling = false
        }
        mVerticalPagingTouch = 0
    }

    /**
     * 在手指松开拖拽时，回弹到最小或最大高度
     */
    private fun onUserStopDragging(): Boolean {
        // At or above the rest position there is nothing to snap, so the fling is passed on.
        if (equityBottomContentLayout.translationY <= 0) {
            return false
        }
        val distance = (equityBottomContentLayout.height - mSimpleTopDistance).toFloat()
        // The snap threshold is 40% of the travel: with height 2000 and header 500, travel is 1500
        // and the threshold is 600. A translation of 300 snaps back to 0, while 800 snaps down to
        // 1500.
        val value = distance * 0.4F
        val t = equityBottomContentLayout.translationY.toInt()
        if (value > equityBottomContentLayout.translationY) {
            mScroller.startScroll(
                0,
                t,
                0,
                (-equityBottomContentLayout.translationY).toInt(),
                mScrollDuration
            )
        } else {
            mScroller.startScroll(
                0,
                t,
                0,
                (distance - equityBottomContentLayout.translationY).toInt(),
                mScrollDuration
            )
        }
        // Starts the animation loop; startScroll only sets the Scroller's state.
        mHandler.post(mFlingRunnable)
        return true
    }

    /**
     * Stops any running snap first so the two runnables do not both set translationY.
     */
    fun fold() {
        mScroller.abortAnimation()
        mHandler.removeCallbacks(mFlingRunnable)
        mFoldingDy = 0
        mHandler.post(mFoldingRunnable)
    }

    /**
     * With a 500 px header, a translation of -200 gives 200 < 500, so the header is still partly
     * shown.
     */
    fun isExpanded(): Boolean {
        val value = (-equityBottomContentLayout.translationY).toInt()
        return value < equityTopLayout.height
    }
}
