/*
 * A row of four one-character edit boxes for entering a code, sized and placed by hand as a
 * ViewGroup. The constructor inflates each box and limits it to one character. It also gives every
 * box a shared text watcher, a delete-key listener and itself as its ClipInterface hook. Typing
 * moves focus to the first empty box, and once all four boxes hold a character,
 * listener.onComplete receives the joined string. A pasted string of four digits fills the boxes
 * in order, and delete in any box empties them all. onMeasure rewrites childPadding and onLayout
 * reads it, so a measure pass must come before layout.
 */
package com.brararel.savemoney.customUI

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat

import com.brararel.savemoney.R
import com.brararel.savemoney.utils.dp2pxAutoSM

class VerificationCodeInput(context: Context, attributeSet: AttributeSet? = null) : ViewGroup(context, attributeSet),ClipInterface {
    private val boxWidth: Int = 33.dp2pxAutoSM(context)//单个盒子的宽度
    private val boxHeight: Int = 33.dp2pxAutoSM(context)//单个盒子的高度
    /**
     * Starts at 21dp, but onMeasure overwrites it from the offered width, and onLayout places the
     * boxes with the new value.
     */
    private var childPadding: Int = 21.dp2pxAutoSM(context)//盒子间距
    /**
     * checkAndCommit, backFocusClearAll and onPaste all loop to this count and cast getChildAt
     * results, so the view must hold exactly this many children.
     */
    private val box = 4//输入框个数
    private val TYPE_NUMBER = "number"
    private val TYPE_TEXT = "text"
    private val TYPE_PASSWORD = "password"
    private val TYPE_PHONE = "phone"
    var listener: VerCideListener? = null
    /**
     * Fixed to TYPE_PHONE, so the init loop always takes the phone branch and each box gets the
     * phone keypad.
     */
    private val inputType = TYPE_PHONE
    //焦点框背景色
    private val boxBgFocus:Drawable?

    //正常背景色
    private val boxBgNormal:Drawable?

    // 按下删除键时清空全部输入框
    private val keyListener=OnKeyListener{
            // Reacts to every key event with the delete code, down and up alike, because the event
            // action is not checked.
            v,keyCode,event ->
            if (keyCode==KeyEvent.KEYCODE_DEL){
                backFocusClearAll()
            }
        // Returning false leaves the event unconsumed, so the box still handles the key itself
        // after being cleared.
        return@OnKeyListener false}

    init {
        boxBgFocus=ShapeDrawable()
        boxBgNormal=ResourcesCompat.getDrawable(context.resources, R.drawable.bg_edit_text, null)
        var listenEditText:ListenPasteEditText
        val watcher:TextWatcher=  object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Text cleared by backFocusClearAll arrives here empty and is skipped, so clearing
            // neither moves focus nor commits.
            override fun afterTextChanged(s: Editable?) {
                if (s!=null&&s.length>0) {
                    focus()
                    checkAndCommit()
                }
            }
        }
        for (i in 0 until box){
            listenEditText=View.inflate(context,R.layout.layout_edit_text,null) as ListenPasteEditText
            val layoutParams=LinearLayout.LayoutParams(boxWidth,boxHeight)
            layoutParams.bottomMargin=childPadding
            layoutParams.topMargin=childPadding
            layoutParams.leftMargin=childPadding
            layoutParams.rightMargin=childPadding
            layoutParams.gravity=Gravity.CENTER
            listenEditText.layoutParams=layoutParams
            listenEditText.lisenter = this
            listenEditText.setOnKeyListener(keyListener)
            //设置字体颜色
            listenEditText.setTextColor(Color.BLACK)
            listenEditText.gravity=Gravity.CENTER
            //设置文本框的过滤器，下面代码表示文本框的最大字符数
            listenEditText.filters=arrayOf(InputFilter.LengthFilter(1))

            if (TYPE_NUMBER==inputType){
                listenEditText.inputType = InputType.TYPE_CLASS_NUMBER
            }else if (TYPE_PASSWORD==inputType){
                listenEditText.transformationMethod= PasswordTransformationMethod.getInstance()
            }else if (TYPE_TEXT==inputType){
                listenEditText.inputType = InputType.TYPE_CLASS_TEXT
            }else if(TYPE_PHONE==inputType){
                listenEditText.inputType = InputType.TYPE_CLASS_PHONE
            }
            // Ids run 0 to 3, matching each box's child index.
            listenEditText.id=i
            //1个汉字=2个ems
            listenEditText.setEms(1)
            //输入监听
            listenEditText.addTextChangedListener(watcher)
            // Adding at index i keeps getChildAt(i) equal to box i, which every loop in this class
            // relies on.
            addView(listenEditText,i)
            // Only the first box takes focus at creation, so typing starts from the left.
            if (i==0){
                listenEditText.isFocusable=true
                listenEditText.isFocusableInTouchMode=true
                listenEditText.requestFocus()
            }

        }
    }

    /**
     * 测量
     */
     override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width offered by the parent in this pass.
        var needFitWidth = MeasureSpec.getSize(widthMeasureSpec)
        if (needFitWidth==-1){
            //需要适配父控件。
            needFitWidth=getScreenWidth()
        }
        Log.d(this::class.java.name,"onMeasure width ${needFitWidth}")
        val childCount=childCount
        //测量所有的子控件
        if (childCount>0){
            for (i in 0 until childCount){
                val childAt = getChildAt(i)
                // The boxes have fixed LayoutParams sizes, so each is measured to exactly boxWidth
                // by boxHeight whatever the parent offers.
                measureChild(childAt,widthMeasureSpec,heightMeasureSpec)
            }
        }
        //根据子控件位置，来配置自己的位置。
        if (childCount>0){
            val childAt = getChildAt(0)
            val childMeasureWidth = childAt.measuredWidth
            val childMeasureHeight = childAt.measuredHeight
            //算出需要的间隙=减去的宽度/间隙的个数。
            if (needFitWidth!=ViewGroup.LayoutParams.WRAP_CONTENT){
                // Spreads the spare width over five gaps, one before each box and one after the
                // last. Example: width 1080 and box width 99 give (1080 - 396) / 5 = 136 by
                // integer division.
                childPadding=(needFitWidth-childCount*childMeasureWidth)/(childCount+1)
            }

            val realHeight=childMeasureHeight+childPadding*2
            // With 136 and 99 this is 396 + 680 = 1076, leaving 4 px lost to rounding; realHeight
            // is 99 + 272 = 371.
            val realWidth=childCount*childMeasureWidth+(childCount+1)*childPadding
            // resolveSize takes the spec size under EXACTLY and caps the wanted size at it under
            // AT_MOST.
            var measuredWidth=resolveSize(realWidth,widthMeasureSpec)
            var measuredHeight=resolveSize(realHeight,heightMeasureSpec)
            setMeasuredDimension(measuredWidth,measuredHeight)
        }
    }

    /**
     * 布局
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val childCount=childCount
        if (childCount>0){
            for (i in 0 until childCount){
                val childAt = getChildAt(i)
                childAt.visibility= VISIBLE
                val childMeasureWidth = childAt.measuredWidth
                val childMeasureHeight = childAt.measuredHeight
                // Equals childPadding * (i + 1) + width * i. With 136 and 99, box 2 starts at 408
                // + 198 = 606.
                val leftChild=childPadding+childPadding*i+childMeasureWidth*i
                // Every box sits one gap from the top, which centres it inside the measured height
                // of box height plus two gaps.
                val topChild=childPadding
                val rightChild=leftChild+childMeasureWidth
                val bottomChild=topChild+childMeasureHeight
                childAt.layout(leftChild,topChild,rightChild,bottomChild)
            }
        }
    }

    private fun getScreenWidth(): Int {
        val dm: DisplayMetrics = resources.displayMetrics
        return dm.widthPixels
    }


    override fun onPaste() {
        // Example: "1234" puts 1, 2, 3 and 4 in the boxes, while "12a4" or "12345" changes
        // nothing. Each append fires the watcher, so the fourth one triggers onComplete.
        val cutAndCopyText = getCutAndCopyText()
        if (isNumeric(cutAndCopyText)&&cutAndCopyText.length==box) {
            val childCount=childCount
            if (childCount>0){
                for (i in 0 until childCount){
                    val childAt = getChildAt(i)
                    (childAt as EditText).append(cutAndCopyText[i].toString())
                }
            }
        }
    }

    /**
     * Copy and cut leave the boxes unchanged.
     */
    override fun onCopy() {

    }

    override fun onCut() {

    }
    /**
     * Picks the normal or focus drawable by the flag; if the chosen drawable is null the
     * background stays as it was.
     */
    fun setBg(editText: EditText, focus:Boolean){
        if (boxBgNormal!=null&&!focus){
            editText.background=boxBgNormal
        }else if (boxBgFocus!=null&&focus){
            editText.background=boxBgFocus
        }
    }
    /**
     * Focuses the first empty box in child order. Example: "1", "", "3", "" focuses box 1. If all
     * boxes are full, focus stays where it is.
     */
    private fun focus() {
        val childCount=childCount
        if (childCount>0){
            for (i in 0 until childCount){
                val childAt = getChildAt(i)
                val text = (childAt as EditText).text
                if (text.isEmpty()){
                    childAt.requestFocus()
                    return
                }
            }
        }
    }
    /**
     * Each box holds at most one character, so the joined length reaches box only when all four
     * are filled.
     */
    private fun checkAndCommit(){
        val data = StringBuilder()
        for (index in 0 until box){
            val childAt = getChildAt(index) as EditText
            val s=childAt.text.toString()
            if (s.isNotEmpty()){
                data.append(s)
            }
        }
        if (data.length==box&&listener!=null){
            listener?.onComplete(data.toString())
        }
    }

    fun backFocusClearAll() {
        for (i in 0 until box){
            val childAt=getChildAt(i) as EditText
            // setText("") fires the watcher with empty text, which it ignores.
            childAt.setText("")
            childAt.clearFocus()
        }
        // Clearing focus on every box first means the request here always lands on the first box.
        getChildAt(0).requestFocus()
    }

    private fun isNumeric(str: String?): Boolean {
        // Null or empty input is rejected. Any character Character.isDigit accepts counts, not
        // only ASCII 0 to 9.
        if (str.isNullOrEmpty()){
            return false
        }else{
            str.forEach {
                if (!Character.isDigit(it)){
                    return false
                }
            }
        }
        return true
    }
    /**
     * 获取剪贴板的内容
     */
    private fun getCutAndCopyText(): String {
        // Stays empty when there is no clip, the clip has no items, or its first item has no text,
        // and onPaste then rejects it.
        var cutText = ""
        val clipboard: ClipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboard.hasPrimaryClip() && clipboard.primaryClip!!.itemCount > 0){
            val text = clipboard.primaryClip!!.getItemAt(0).text
            if (text!=null){
                cutText = text.toString()
            }
        }
        return cutText
    }

    /**
     * Same as assigning listener directly; replaces any earlier listener.
     */
    fun setCompleteListener(listener:VerCideListener ){
        this.listener=listener
    }

}
