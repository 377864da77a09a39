/*
 * Callbacks that a SignContentView host implements. signClick fires before the sign request,
 * signFinishedNeedToRefreshData is asked once the request finishes, then signFinished receives the
 * outcome. close serves the close icon.
 */
package com.draroria.earnmore.otherViews.sign

import com.draroria.earnmore.entity.RewardResultEntity
import com.draroria.earnmore.entity.Sign7ListEntity

/**
 * 签到视图的回调
 */
interface SignContentListener {
    //签到完成后视图是否重新加载签到数据
    fun signFinishedNeedToRefreshData(): Boolean

    //tomorrow 为明天的签到天，reward 为本次领到的红包、钻石
    fun signFinished(tomorrow: Sign7ListEntity.Sign, reward: RewardResultEntity, isSuccess: Boolean, watchVideo: Boolean)

    //点击签到：watchVideo 为看视频翻倍领取
    fun signClick(watchVideo: Boolean)

    fun close()
}
