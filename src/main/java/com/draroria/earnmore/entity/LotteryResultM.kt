package com.draroria.earnmore.entity


/**
 * 抽奖码流程的结果：scene 为要播放的广告场景，type 为结果类型
 */
data class LotteryResultM(var scene: String?, var type: Int)
