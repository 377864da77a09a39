package com.draroria.earnmore.dialog

import android.content.Context

//提现申请已提交，审核后到账
class WithdrawApplySuccessDialog(context: Context) :
    ContentDialog(context, "提现申请成功", "提现申请已提交，审核通过后将到账微信零钱", "我知道了")
