/*
 * Single-method listener that receives the whole entered code as one String.
 */
package com.brararel.savemoney.customUI

/**
 * 验证码输入完成：四个输入框都填满时回调输入的内容
 */
interface VerCideListener {
    fun onComplete(content: String)
}
