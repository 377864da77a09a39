/*
 * One-method hook invoked after a dialog has closed.
 */
package com.draroria.earnmore

/**
 * 弹窗关闭后的通知
 */
interface DismissListener {
    fun dismiss()
}
