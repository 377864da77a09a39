/*
 * Draws one answer button whose look follows its Type. Each change of type reloads the edge and
 * line images and the background for that state, and shows the tick or the cross badge. Every
 * constructor inflates the layout and finds the child views first, so the type setter and
 * refreshView can use the lateinit views. The text and hiddenRedBag properties go straight to the
 * title and red-bag views.
 */
package com.draroria.earnmore.otherViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import com.draroria.earnmore.R
import com.draroria.earnmore.utils.loadNetworkImage
import com.brararel.kwnet.Api

/**
 * 答题按钮view
 */
class AnswerView : FrameLayout {
    /**
     * The value doubles as the index into the five per-state lists in refreshView, so those lists
     * must keep the order Normal, Right, Error.
     */
    enum class Type(val value: Int) {
        Normal(0),
        Right(1),
        Error(2)
    }  // 按键type: 0 默认状态  1 答对状态  2 答错状态

    private lateinit var baseView: View
    private lateinit var ivLeftLine: ImageView
    private lateinit var ivRightLine: ImageView
    private lateinit var ivLeft: ImageView
    private lateinit var ivRight: ImageView
    private lateinit var ivStatusYes: ImageView
    private lateinit var ivStatusError: ImageView
    private lateinit var cvStatusYes: CardView
    private lateinit var cvStatusError: CardView
    private var tvTitle: TextView? = null
    private var ivRedBag: ImageView? = null

    /**
     * The initializer writes the backing field directly without calling the setter, so refreshView
     * does not run before initView has found the views.
     */
    var type: Type = Type.Normal   // 按键type: 0 默认状态  1 答对状态  2 答错状态
        set(value) {
            field = value
            refreshView()
        }

    /**
     * Reads and writes pass through to the title view. If that view has not been found, reads give
     * null and writes are dropped.
     */
    var text: CharSequence?
        get() = tvTitle?.text
        set(value) {
            tvTitle?.text = value
        }

    /**
     * The setter only toggles the red bag. refreshView applies the same flag again, so the setting
     * survives a type change.
     */
    var hiddenRedBag = false
        set(value) {
            field = value
            ivRedBag?.isVisible = !value
        }

    constructor(context: Context) : super(context) {
        initView(context)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }


    private fun initView(context: Context) {
        // The layout is inflated without a parent, so its root loses its layout params; it is
        // added with MATCH_PARENT in both directions.
        baseView = View.inflate(context, R.layout.item_answer_btn, null)
        addView(baseView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // Every lateinit view must be found here, because refreshView at the end of this method
        // and any later type change read them without null checks.
        ivLeft = findViewById(R.id.iv_btn_left)
        ivRight = findViewById(R.id.iv_btn_right)
        ivLeftLine = findViewById(R.id.iv_btn_left_line)
        ivRightLine = findViewById(R.id.iv_btn_right_line)
        ivStatusError = findViewById(R.id.iv_error)
        ivStatusYes = findViewById(R.id.iv_right)
        cvStatusError = findViewById(R.id.cv_error)
        cvStatusYes = findViewById(R.id.cv_right)
        tvTitle = findViewById(R.id.tv_answer)
        ivRedBag = findViewById(R.id.iv_answer_red_bag)

        refreshView()
    }

    /**
     * Reloads every image on each call, including the tick, cross and red-bag images that do not
     * depend on type. Example: type Error has value 2, so the third entry of each list is used and
     * only the cross badge is shown.
     */
    private fun refreshView() {
        val leftLineLs = listOf(
            Api.Image.answer_btn_normal_left_line,
            Api.Image.answer_btn_yes_left_line,
            Api.Image.answer_btn_error_left_line
        )
        val rightLineLs = listOf(
            Api.Image.answer_btn_normal_right_line,
            Api.Image.answer_btn_yes_right_line,
            Api.Image.answer_btn_error_right_line
        )
        val leftLs = listOf(
            Api.Image.answer_btn_normal_left,
            Api.Image.answer_btn_yes_left,
            Api.Image.answer_btn_error_left
        )
        val rightLs = listOf(
            Api.Image.answer_btn_normal_right,
            Api.Image.answer_btn_yes_right,
            Api.Image.answer_btn_error_right
        )
        val bgLs = listOf(
            R.drawable.shape_answer_btn_bg,
            R.drawable.shape_answer_btn_bg_right,
            R.drawable.shape_answer_btn_bg_error
        )

        ivLeftLine.loadNetworkImage(leftLineLs[type.value])
        ivRightLine.loadNetworkImage(rightLineLs[type.value])
        ivLeft.loadNetworkImage(leftLs[type.value])
        ivRight.loadNetworkImage(rightLs[type.value])
        baseView.setBackgroundResource(bgLs[type.value])
        ivStatusYes.loadNetworkImage(Api.Image.answer_btn_yes)
        ivStatusError.loadNetworkImage(Api.Image.answer_btn_error)
        ivRedBag?.loadNetworkImage(Api.Image.answer_btn_red_bag)

        when (type) {
            Type.Normal -> {
                cvStatusYes.isVisible = false
                cvStatusError.isVisible = false
            }
            Type.Right -> {
                cvStatusYes.isVisible = true
                cvStatusError.isVisible = false
            }
            Type.Error -> {
                cvStatusError.isVisible = true
                cvStatusYes.isVisible = false
            }
        }
        ivRedBag?.isVisible = !hiddenRedBag

    }

}
