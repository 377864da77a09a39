/*
 * One-method hook for a dialog's main button action.
 */
package com.draroria.earnmore

/**
 * 弹窗主按钮的点击
 */
interface GuideDialog {
    fun action()
}
