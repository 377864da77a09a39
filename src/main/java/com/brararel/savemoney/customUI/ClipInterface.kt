/*
 * Three callbacks that a text field fires from the paste, cut and copy items of its menu.
 */
package com.brararel.savemoney.customUI

/**
 * 输入框的粘贴、剪切、复制菜单回调，在系统默认处理之前调用
 */
interface ClipInterface {
    fun onPaste()
    fun onCut()
    fun onCopy()
}
