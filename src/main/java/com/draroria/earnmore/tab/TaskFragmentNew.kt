package com.draroria.earnmore.tab

//任务页：TaskDailyEarn 按此名查找
typealias TaskFragmentNew = TaskFragment
