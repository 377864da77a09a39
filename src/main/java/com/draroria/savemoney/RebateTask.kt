/*
 * Fans one countdown tick out two ways: direct calls into every attached SaveMoneyFragment, and an
 * EventBus post for any subscriber listening for that event key.
 */
package com.draroria.savemoney

import com.draroria.earnmore.entity.EventEntity
import com.brararel.savemoney.SaveMoneyFragment
import org.greenrobot.eventbus.EventBus

//秒杀倒计时每秒一次：刷新首页零元购倒计时，并把剩余秒数通知 Flutter 页（SM_TIME_DOWN）
fun rebateTask(activity: SaveMoneyMainActivity, time: Int) {
    activity.supportFragmentManager.fragments.forEach {
        if (it is SaveMoneyFragment) it.timeCount(time)
    }
    EventBus.getDefault().post(EventEntity("SM_TIME_DOWN", time))
}
