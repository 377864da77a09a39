/*
 * A withdrawal-success notice on top of ContentDialog that also makes tv_money visible and fills
 * it with the formatted amount followed by 元.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.widget.TextView
import androidx.core.view.isVisible
import com.draroria.earnmore.R
import com.draroria.earnmore.utils.price

//提现成功
class WithdrawSuccessDialog(context: Context, private val amount: Double) :
    ContentDialog(context, "提现成功", "已到账微信零钱，请注意查收", "我知道了") {

    override fun setupView() {
        super.setupView()
        findViewById<TextView>(R.id.tv_money).apply { isVisible = true }.text = "${price(amount)}元"
    }
}
