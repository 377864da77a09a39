/*
 * Edit text that tells a listener about paste, cut and copy menu actions and then lets the default
 * handling run. It also swaps its background: there is none while focused or holding text, and the
 * ly_edit_text drawable appears when it is unfocused and empty.
 */
package com.brararel.savemoney.customUI

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import com.brararel.savemoney.R

class ListenPasteEditText : AppCompatEditText {

    var lisenter: ClipInterface? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle)

    override fun onTextContextMenuItem(id: Int): Boolean {
        when (id) {
            android.R.id.paste -> {
                // The listener runs before super performs the action, so during onPaste or onCut
                // the text is still unchanged.
                lisenter?.onPaste()
            }
            android.R.id.cut -> {
                lisenter?.onCut()
            }
            android.R.id.copy -> {
                lisenter?.onCopy()
            }

        }
        return super.onTextContextMenuItem(id)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (focused) {
            background = null
        } else {
            // Once focus is lost, any text at all (length > 0) keeps the background cleared.
            if (this.text.toString().length > 0) {
                background = null
            } else {
                setBackgroundResource(R.drawable.ly_edit_text)
            }
        }
    }

    /**
     * clearFocus applies the same empty-text rule as losing focus in onFocusChanged.
     */
    override fun clearFocus() {
        super.clearFocus()
        if (this.text.toString().length > 0) {
            background = null
        } else {
            setBackgroundResource(R.drawable.ly_edit_text)
        }
    }

}
