/*
 * Gathers the app's server paths, web page addresses, image addresses and saved user and setting
 * values in one nested singleton. Callers pair a relative path from App with getRequestWith or
 * postRequestWith, which pass it to ApiNet and type the result as BaseEntity of the type named at
 * the call site. The debug flag picks test or production addresses only when App and H5 are first
 * initialized, so it has to be set before either is touched. SP reads and writes each value
 * directly through the SPUtils default store on every access. Image builds fixed image addresses
 * once from a shared prefix.
 */
package com.brararel.kwnet

import com.blankj.utilcode.util.SPUtils

/**
 * Api itself holds only the debug flag and the two request helpers. The JVM initializes each
 * nested object separately, the first time one of its non-const members is read, and that is why
 * the moment isDebug is set matters.
 */
object Api {
    /**
     * Read only while App and H5 initialize: App.host and H5.reward copy the choice at that
     * moment. Changing it afterwards affects neither. For example, setting it to false after
     * App.host was first read leaves the test host in place until App.host is assigned directly.
     */
    var isDebug = true

    //阻塞请求 Api.App.host + path，data 按 T 解析
    inline fun <reified T> getRequestWith(path: String): BaseEntity<T> = ApiNet.getLaunch(path)

    /**
     * Both helpers are public, inline and reified, so the body is copied into each caller and T is
     * the concrete type written there. ApiNet.post must therefore stay public for callers to
     * compile. Only a path goes in, so a caller cannot hand a request body to this helper.
     */
    inline fun <reified T> postRequestWith(path: String): BaseEntity<T> = ApiNet.post(path)

    /**
     * Holds the base host and relative paths. Const paths are inlined into callers at compile time
     * and do not trigger App initialization; reading host or lotteryHasAdd does.
     */
    object App {
        // Picked from isDebug once, when App initializes. Because it is a var it can be reassigned
        // at runtime, and every request built from App.host after that uses the new value.
        var host = if (isDebug) "http://api-test.sample.example" else "https://api.sample.example"

        // Kept only in memory, unlike the SP values: each process start resets it to true, and
        // nothing in this object saves a change to it.
        var lotteryHasAdd = true//是否加入抽奖活动

        //获取app配置信息
        const val appVersion = "config/appVersion"
        //信息流广告数据上报
        const val addToponATAdInfo = "/video/topon/addToponATAdInfo"
        //获取抽奖活动信息
        const val getLotterySwitch = "/video/topon/getLotterySwitch"
        //设置ecpm
        const val setUserEcpm = "/user/user/setUserEcpm"
        // A separate V2 path kept beside setUserEcpm. Both constants remain, so callers choose
        // which endpoint is hit by the name they use.
        const val setUserEcpmV2 = "/user/user/V2/setUserEcpm"
        //获取验证码
        const val getVerificationCode = "/user/user/sendCode"
        //用户登录
        const val login = "/user/user/login"
        //手机号绑定
        const val phoneLogin = "/user/user/phoneBind"
        //用户解绑手机号
        const val unbindPhone = "/user/user/unbindPhone"
        //验证是否为新设备
        const val isNewDevice = "/user/user/isNewDevice"
        //获取用户信息
        const val getIndexUser = "/user/user/getIndexUser"
        //获取用户是否有抽奖资格
        const val getPrizeDrawProbabilityByUser =
            "/subject/prizeDraw/getPrizeDrawProbabilityByUser"
        //获取用户抽奖前的消息
        const val getPrePrizeDrawInfo =
            "/subject/prizeDraw/getPrePrizeDrawInfo"
        //获取用户中奖信息
        const val getWinningAwardByUser =
            "/reward/jackpot/getWinningAwardByUser"

        //进行抽奖
        const val doPrizeDraw =
            "/subject/prizeDraw/doPrizeDraw"

        //获取用户抽奖的奖品
        const val getRewardToUser =
            "/reward/jackpot/getRewardToUser"

        //激励视频获得金币
        const val rewardVideo =
            "/reward/video/rewardVideo"

        //获取账户余额
        const val getAccountBalance = "/user/user/getAccountBalance"

        //奖池奖励
        const val jackpotReward =
            "/reward/jackpot/jackpotReward"

        //获取首页红包雨
        const val aroundRedReward =
            "/reward/home/aroundRedReward"

        //获取首页弹幕
        const val barrageReward =
            "/reward/home/barrageReward"

        //获取首页弹幕点击弹幕获得的金币
        const val barragePortionReward =
            "/reward/home/barragePortionReward"

        // 全部领取
        const val barrageAllReward =
            "/reward/home/barrageAllReward"

        //记录用户行为
        const val behaviour = "/behaviour/addUserBehavior"

        //新用户金额
        const val newUserAmount =
            "/reward/home/newUserAmount"

        //引导阈值
        const val guidThreshold =
            "/reward/home/guidThreshold"
        //新用户奖励领取
        const val newUserToReceive =
            "/reward/home/newUserToReceive"
        //判断ecpm统计
        const val decideCountEcpm =
            "/reward/home/decideCountEcpm"

        //拼图红包领取
        const val getPortionToReceive = "/reward/to/getPortionToReceive"

        //每日任务列表
        const val getTaskList =
            "/reward/task/getDayList"

        //获取停留任务列表
        const val getStayCountList =
            "/reward/task/getStayCountList"

        //获取周边配置
        const val aroundConfig =
            "/reward/to/getAroundConfig"

        //根据id查询金币配置信息
        const val configToReward =
            "/reward/video/configToReward"

        //专题奖励
        const val subjectReward =
            "/reward/video/subjectReward"

        //周边奖领取
        const val aroundToReceive =
            "/reward/home/aroundToReceive"

        //周边全部领取
        const val aroundAllReward =
            "/reward/home/aroundAllReward"

        //周边宝箱
        const val aroundBox =
            "/reward/home/aroundBox"

        // 领取任务奖励
        const val getTaskToReceive = "/reward/to/getTaskToReceive"

        //获取钻石
        const val getToDiamond = "/reward/to/getToDiamond"

        //获取总奖励值
        const val getTotalReward = "/reward/to/getTotalReward"

        // A complete address rather than a relative path, so it must not be appended to App.host
        // the way the other constants are.
        const val ossHost = "https://files.sample.example/zhuanduoduo/prod/domain-app"

        //额外返现奖励
        const val extraCashBackReward="/reward/to/extraCashBackReward"

        //记录用户推送信息开关
        const val addOrModifyUserPushSwitch="/user/user/addOrModifyUserPushSwitch"

        //获取用户推送开关信息
        const val getPushSwitchByUser="/user/user/getPushSwitchByUser"

        //获取广告配置
        const val getAdvertisingConfig="/user/user/getAdvertisingConfig"

        //创建订单
        const val createOrder="/cps/order/createOrder"

        //查询用户是否有零元购订单
        const val getIsZeroBuyOrderByUser="/cps/order/getIsZeroBuyOrderByUser"

        //获取渠道列表
        const val getChannelList="/pay/pay/getChannelList"

        //删除用户
        const val delete="/user/user/delete"

        //绑定推送用户
        const val addJGBindUser="/user/jg/addJGBindUser"

        //绑定厂商推送
        const val factoryPushBind="/user/jg/addFactoryBindUser"

       //预估提现
       const val estimateWithdraw="/pay/withdraw/estimateWithdraw"

       //获取提现信息
        const val withdrawInfo="/pay/withdraw/withdrawInfo"

        //提交提现申请
        const val withdraw="/pay/withdraw/withdraw"

        //活动提现
        const val activityWithdraw="/pay/withdraw/activityWithdraw"

        //提现记录
        const val recordList="/pay/withdraw/recordList"

        //提现成功记录
        const val recordSuccessList="/pay/withdraw/recordSuccessList"

        //切换提现方式
        const val changeWithdraw="/pay/withdraw/changeWithdraw"

        //获取签到信息
        const val sign_user="/reward/sign/user"

        //签到页面信息
        const val sign_page="/reward/sign/pageV1"

        //提现前广告次数数据上报
        const val adCount="/pay/withdraw/adCount"

        // 宝箱领取
        const val boxToReceive =
            "/reward/home/boxToReceive"

        //获取App开关
        const val switch_ = "/config/getAppSwitch"

        //日提现侧边列表
        const val withdrawalActivityList = "/reward/activity/withdrawalActivityList"
        //日提现侧边视频
        const val withdrawalActivityVideo = "/reward/activity/withdrawalActivityVideo"
        //提现成功用户
        const val withdrawalSucceedUser = "/pay/data/withdrawalSucceedUser"

        //顶部标签
        const val topTab = "/pay/withdraw/topTab"

        //提现标签页
        const val tomorrowWithdraw = "/pay/withdraw/tab"

        //领取提现机会
        const val chanceWithdraw = "/pay/withdraw/chanceWithdrawV2"

        // Shares the /pay/withdraw prefix with the withdrawal paths above and is joined to
        // App.host in the same way.
        const val signInWithdraw = "/pay/withdraw/signInWithdraw"


        //获取商品列表
        const val getGoodList = "/reward/rewardgood/getGoodList"
        //获取商品类型列表
        const val getGoodTypeList = "/reward/rewardgood/getGoodTypeList"
        //获取详情
        const val getGoodDetailsBySkuId = "/reward/rewardgood/getGoodDetailsBySkuId"
        // Sits with the other /reward/rewardgood paths. The constant holds only the path, so any
        // query parameters have to be added by the caller.
        const val getRandomGoodDetails = "/reward/rewardgood/getRandomGoodDetails"

        //获取打卡列表
        const val getClockInList = "/reward/task/getClockInList"


        // Under /cps/order, like createOrder and getIsZeroBuyOrderByUser.
        const val checkOrderPayByUser = "/cps/order/checkOrderPayByUser"

        //查询话费兑换列表
        const val getPhoneRechargeOrderByList="/cps/phoneCoupon/getPhoneRechargeOrderByList"

        //查询用户话费券发放
        const val getPhoneCouponGrantByUser="/cps/phoneCoupon/getPhoneCouponGrantByUser"

        //兑换话费
        const val sendPhoneCompensationAmount="/cps/phoneCoupon/sendPhoneCompensationAmount"

        //话费补偿金额
        const val phoneCompensationAmount = "/cps/phoneCoupon/phoneCompensationAmount"

        //获取话费充值配置
        const val getRechargePhoneBillConfig="/cps/phoneCoupon/getRechargePhoneBillConfig"

        //获取可兑换话费优惠券数量
        const val getPhoneCouponGrantNumByUser="/cps/phoneCoupon/getPhoneCouponGrantNumByUser"

        //领取连续奖励
        const val getContinueReward="/reward/to/getContinueReward"

        //获取页面配置列表
        const val getPageConfigList = "/cps/homepage/getPageConfigList"

        //获取商品详情
        const val getGoodsInfo = "/cps/goods/itemInfo"

        //首页配置信息
        const val getHomePageConfigList = "/cps/homepage/getHomePageConfigList"

        //首页返现弹窗
        const val cashbackPopup = "/cps/homepage/cashbackPopup"

        //话题列表
        const val getTopicList = "/cps/goods/getTopicList"

        //商品列表
        const val getGoodsListByTopicId = "/cps/goods/getGoodsListByTopicId"

        //话题详情
        const val topicInfo = "/cps/goods/topicInfo"

        //商品搜索
        const val getGoodsBySearch = "/cps/goods/getGoodsBySearch"

        //猜你喜欢
        const val getGuessLikeByList = "/cps/goods/getGuessLikeByList"

        //根据id查询专题配置
        const val getSubjectConfigById="/subject/subjectConfig/getSubjectConfigById"

        //获取每日提现
        const val getDayWithdraw="/subject/daywithdraw/getDayWithdraw"
        // Uses the same /subject/daywithdraw prefix as getDayWithdraw, and the two names differ
        // only in case and suffix. Mixing them up sends the request to the other endpoint without
        // any compile error.
        const val getDayWithDrawList="/subject/daywithdraw/getDayWithDrawList"

        //签到提现转盘信息
        const val getTurntable="/subject/daywithdraw/getTurntable"
        //每日提现预览
        const val daywithdrawPreview="/subject/daywithdraw/preview"
        //转盘抽奖
        const val turntableLottery="/subject/daywithdraw/turntableLottery"
        //前往提现领奖
        const val goWithdraw="/subject/daywithdraw/goWithdraw"

        // These three share the /cps/privilege prefix with hotSearch below.
        const val getPrivilegeHome="/cps/privilege/index"
        const val getPrivilegeClassify="/cps/privilege/classify"
        const val getPrivilegeProductClassify="/cps/privilege/productClassify"

        // 查询热门搜索词
        const val hotSearch = "/cps/privilege/hotSearch"

        //办卡
        const val handleCard="/cps/handleCard/handleCard"
        //抖音订单
        const val dyOrder="/cps/cpsOrder/dy/order"

        // Under /cps/goods, with the other goods and topic paths.
        const val getGoodsSearchRecord="/cps/goods/getGoodsSearchRecord"

        // Lives under /user/user with the account paths, even though it is listed among commerce
        // constants.
        const val getDrawSpace="/user/user/getDrawSpace"

        //删除话题
        const val removeTopic="/cps/goods/removeTopic"
        //保存或更新话题
        const val saveOrUpdateTopic="/cps/goods/saveOrUpdateTopic"
    }

    /**
     * Holds full web page addresses, not paths, so none of these go through App.host.
     */
    object H5 {
        /**
         * Fixed when H5 initializes, from isDebug, and declared val, so unlike App.host it cannot
         * be switched later. A build that changes isDebug after first touching H5 keeps whichever
         * page was picked then.
         */
        val reward = if (isDebug)"https://h5-test.sample.example/caishenka/ddk/#/pages/prize/index"
        else "https://h5.sample.example/caishenka/ddk/#/pages/prize/index"

        /**
         * appNameCn is inserted into the query without URL encoding. With the default value the
         * query ends in appName=ddk&path=UserAgreement; a value containing & or = would add or
         * change parameters.
         */
        fun getUserLink(appNameCn: String = "ddk"): String =
            "https://pages.sample.example/caishenka/agreement/newPrivacy.html?appName=$appNameCn&path=UserAgreement"

        /**
         * Same page and same appName handling as getUserLink; only the path parameter differs,
         * PrivacyPolicy instead of UserAgreement. A change to the shared default has to be made in
         * both.
         */
        fun getPrivacyLink(appNameCn: String = "ddk"): String =
            "https://pages.sample.example/caishenka/agreement/newPrivacy.html?appName=$appNameCn&path=PrivacyPolicy"
    }

    /**
     * 带固定参数的配置接口：getPageConfigList 按 pageType 取某一处的配置
     */
    object URL {
        //省钱底部"抽华为"盲盒 tab 的名称、图标与跳转
        const val modifyBlindBox = "${App.getPageConfigList}?pageType=magicTab"
    }

    /**
     * Every property here passes straight through to SPUtils.getInstance(). Getters read on each
     * access with no cache, and when a key is absent they return the default written beside it.
     * Setters call put with true as the last argument, which in that library saves with commit
     * rather than apply, so the caller blocks until the write finishes. The key strings are what
     * is stored: renaming one leaves values saved under the old key unread.
     */
    object SP {
        /**
         * Reads as an empty string until an id is stored, so callers have to treat the empty
         * result as unset.
         */
        var deviceId: String
            get() = SPUtils.getInstance().getString("DEVICE_ID", "")
            set(value) {
                // A synchronous commit. Calling this setter on the main thread waits for the disk
                // write.
                SPUtils.getInstance().put("DEVICE_ID", value, true)
            }

        /**
         * Independent of the login flag: writing either one never changes the other.
         */
        var token: String
            get() = SPUtils.getInstance().getString("TOKEN", "")
            set(value) {
                SPUtils.getInstance().put("TOKEN", value, true)
            }
        var nickname: String
            get() = SPUtils.getInstance().getString("NICKNAME", "")
            set(value) {
                SPUtils.getInstance().put("NICKNAME", value, true)
            }
        var headImg: String
            get() = SPUtils.getInstance().getString("HEAD_IMAGE", "")
            set(value) {
                SPUtils.getInstance().put("HEAD_IMAGE", value, true)
            }
        var phone: String
            get() = SPUtils.getInstance().getString("PHONE", "")
            set(value) {
                SPUtils.getInstance().put("PHONE", value, true)
            }
        /**
         * A missing id reads as 0, so 0 is the value that shows no user id has been stored.
         */
        var userId: Long//用户ID
            get() = SPUtils.getInstance().getLong("USER_ID", 0)
            set(value) {
                SPUtils.getInstance().put("USER_ID", value, true)
            }
        /**
         * Reads 0 until first written; only the number is saved, with no unit attached.
         */
        var lastSplashTime: Long
            get() = SPUtils.getInstance().getLong("LAST_SPLASH_TIME", 0)
            set(value) {
                SPUtils.getInstance().put("LAST_SPLASH_TIME", value, true)
            }
        /**
         * Uses a separate key from userAccept. Both default to false, so a fresh install counts as
         * agreeing to neither.
         */
        var secAccept: Boolean//隐私政策是否已经同意
            get() = SPUtils.getInstance().getBoolean("SECRET_ACCEPT", false)
            set(value) {
                SPUtils.getInstance().put("SECRET_ACCEPT", value, true)
            }
        var userAccept: Boolean//用户协议是否已经同意
            get() = SPUtils.getInstance().getBoolean("USER_ACCEPT", false)
            set(value) {
                SPUtils.getInstance().put("USER_ACCEPT", value, true)
            }
        /**
         * Unlike most flags here, this one and firstInLive default to true. A value never written
         * reads as first time until a caller stores false.
         */
        var firstInTube: Boolean
            get() = SPUtils.getInstance().getBoolean("firstInTube", true)
            set(value) {
                SPUtils.getInstance().put("firstInTube", value, true)
            }

        var firstInLive: Boolean
            get() = SPUtils.getInstance().getBoolean("firstInLive", true)
            set(value) {
                SPUtils.getInstance().put("firstInLive", value, true)
            }
        /**
         * Reads false until written, so an install that never received the server's answer counts
         * as not new.
         */
        var isNewDevice: Boolean//是不是新设备
            get() = SPUtils.getInstance().getBoolean("NEW_DEVICE", false)
            set(value) {
                SPUtils.getInstance().put("NEW_DEVICE", value, true)
            }
        /**
         * Uses its own key, NEW_RED, and defaults to false.
         */
        var isReciveNewRed: Boolean//是否领取过新手红包
            get() = SPUtils.getInstance().getBoolean("NEW_RED", false)
            set(value) {
                SPUtils.getInstance().put("NEW_RED", value, true)
            }

        /**
         * IS_BIND is a different key from PHONE_IS_BIND below; updating one leaves the other as it
         * was.
         */
        var isBind: Boolean//是否绑定
            get() = SPUtils.getInstance().getBoolean("IS_BIND", false)
            set(value) {
                SPUtils.getInstance().put("IS_BIND", value, true)
            }

        /**
         * Defaults to false and is stored apart from token, so the two can disagree if only one of
         * them is written.
         */
        var login: Boolean//是否登陆
            get() = SPUtils.getInstance().getBoolean("LOGIN", false)
            set(value) {
                SPUtils.getInstance().put("LOGIN", value, true)
            }

        var permission: Boolean
            //是否已授权
            get() = SPUtils.getInstance().getBoolean("PERMISSION", false)
            set(value) {
                SPUtils.getInstance().put("PERMISSION", value, true)
            }

        /**
         * Saved as a Float under LAUNCH_ECPM, so a Double loses precision on the round trip. For
         * example, writing 0.1 reads back as 0.10000000149011612.
         */
        var launchEcpm: Double
            get() = SPUtils.getInstance().getFloat("LAUNCH_ECPM", 0f).toDouble()
            set(value) {
                // toFloat narrows the value; a Double beyond Float's range is stored as Infinity.
                SPUtils.getInstance().put("LAUNCH_ECPM", value.toFloat(), true)
            }

        /**
         * Written separately from launchEcpm, and nothing ties the two writes together, so one can
         * be updated without the other.
         */
        var launchEcpmId: String
            get() = SPUtils.getInstance().getString("LAUNCH_ECPM_ID", "")
            set(value) {
                SPUtils.getInstance().put("LAUNCH_ECPM_ID", value, true)
            }
        /**
         * Defaults to an empty string like the other identifiers here.
         */
        var oaId: String
            get() = SPUtils.getInstance().getString("OAID", "")
            set(value) {
                SPUtils.getInstance().put("OAID", value, true)
            }
        var channel: String
            get() = SPUtils.getInstance().getString("CHANNEL", "")
            set(value) {
                SPUtils.getInstance().put("CHANNEL", value, true)
            }

        /**
         * This switch and those that follow, through storeSwitch, default to false, so anything
         * they gate stays off until a stored true arrives.
         */
        var switchLottery: Boolean
            get() = SPUtils.getInstance().getBoolean("SWITCHLOTTERY", false)
            set(value) {
                SPUtils.getInstance().put("SWITCHLOTTERY", value, true)
            }
        var firstSplashSwitch: Boolean
            get() = SPUtils.getInstance().getBoolean("FIRST_SPLASH_SWITCH", false)
            set(value) {
                SPUtils.getInstance().put("FIRST_SPLASH_SWITCH", value, true)
            }

        var moreAdSwitch: Boolean
            get() = SPUtils.getInstance().getBoolean("MORE_AD_SWITCH", false)
            set(value) {
                SPUtils.getInstance().put("MORE_AD_SWITCH", value, true)
            }

        var ksContentSwitch: Boolean
            get() = SPUtils.getInstance().getBoolean("KS_CONTENT_SWITCH", false)
            set(value) {
                SPUtils.getInstance().put("KS_CONTENT_SWITCH", value, true)
            }

        var withdrawCashAdSwitch: Boolean
            get() = SPUtils.getInstance().getBoolean("WITHDRAW_CASH_SWITCH", false)
            set(value) {
                SPUtils.getInstance().put("WITHDRAW_CASH_SWITCH", value, true)
            }

        var shortcutSwitch: Boolean
            get() = SPUtils.getInstance().getBoolean("SHORTCUT_SWITCH", false)
            set(value) {
                SPUtils.getInstance().put("SHORTCUT_SWITCH", value, true)
            }

        var shortHalfSwitch: Boolean
            get() = SPUtils.getInstance().getBoolean("SHORT_HALF_SWITCH", false)
            set(value) {
                SPUtils.getInstance().put("SHORT_HALF_SWITCH", value, true)
            }

        var contentHalfScreeAdSwitch: Boolean
            get() = SPUtils.getInstance().getBoolean("CONTENT_HALF_SCREEN_AD_SWITCH", false)
            set(value) {
                SPUtils.getInstance().put("CONTENT_HALF_SCREEN_AD_SWITCH", value, true)
            }

        var withdrawActivitySwitch: Boolean
            get() = SPUtils.getInstance().getBoolean("WITHDRAW_ACTIVITY_SWITCH", false)
            set(value) {
                SPUtils.getInstance().put("WITHDRAW_ACTIVITY_SWITCH", value, true)
            }
        /**
         * From here on, keys mix camelCase with the upper-case keys above. The key string, not the
         * property name, is what has to stay stable.
         */
        var withdrawCompleteSwitch: Boolean
            get() = SPUtils.getInstance().getBoolean("withdrawCompleteSwitch", false)
            set(value) {
                SPUtils.getInstance().put("withdrawCompleteSwitch", value, true)
            }

        var withdrawPopupSwitch: Boolean
            get() = SPUtils.getInstance().getBoolean("withdrawPopupSwitch", false)
            set(value) {
                SPUtils.getInstance().put("withdrawPopupSwitch", value, true)
            }

        var videoSwitch: Boolean
            get() = SPUtils.getInstance().getBoolean("VIDEO_SWITCH", false)
            set(value) {
                SPUtils.getInstance().put("VIDEO_SWITCH", value, true)
            }
        var subjectSwitch: Boolean
            get() = SPUtils.getInstance().getBoolean("subjectSwitch", false)
            set(value) {
                SPUtils.getInstance().put("subjectSwitch", value, true)
            }
        var prizesSwitch: Boolean
            get() = SPUtils.getInstance().getBoolean("prizesSwitch", false)
            set(value) {
                SPUtils.getInstance().put("prizesSwitch", value, true)
            }

        var webCastSwitch: Boolean
            get() = SPUtils.getInstance().getBoolean("webCastSwitch", false)
            set(value) {
                SPUtils.getInstance().put("webCastSwitch", value, true)
            }

        /**
         * The trailing comment sits inside the getter; the key is STORE_SWITCH.
         */
        var storeSwitch: Boolean
            get() = SPUtils.getInstance().getBoolean("STORE_SWITCH", false)//商店是否开启
            set(value) {
                SPUtils.getInstance().put("STORE_SWITCH", value, true)
            }

        /**
         * Defaults to 15 when never stored; only the integer is saved.
         */
        var roundRedTime: Int
            get() = SPUtils.getInstance().getInt("ROUND_RED_TIME", 15)
            set(value) {
                SPUtils.getInstance().put("ROUND_RED_TIME", value, true)
            }

        /**
         * Defaults to 10 when never stored.
         */
        var dialogTime: Int
            get() = SPUtils.getInstance().getInt("DIALOG_TIME", 10)
            set(value) {
                SPUtils.getInstance().put("DIALOG_TIME", value, true)
            }

        /**
         * Stored as free text with an empty default; nothing here checks its format.
         */
        var proxy:String
        get() = SPUtils.getInstance().getString("PROXY","")
        set(value) {
            SPUtils.getInstance().put("PROXY", value, true)
        }

        /**
         * A plain boolean with no date attached, so the per-day meaning holds only while callers
         * reset it to false. The same applies to showedSignDialog.
         */
        var signState:Boolean
            get() = SPUtils.getInstance().getBoolean("SIGN_STATE", false)//当天是否签到过
            set(value) {
                SPUtils.getInstance().put("SIGN_STATE", value, true)
            }
        /**
         * The key, SHOW_SIGN_DIALOG, differs from the property name showedSignDialog.
         */
        var showedSignDialog:Boolean
            get() = SPUtils.getInstance().getBoolean("SHOW_SIGN_DIALOG", false)//当天是否已经弹出了弹窗
            set(value) {
                SPUtils.getInstance().put("SHOW_SIGN_DIALOG", value, true)
            }

        /**
         * Reads empty until a version string is stored.
         */
        var showAppVersion:String
            get() = SPUtils.getInstance().getString("showAppVersion","")//协议弹窗已展示过的appVersion
            set(value) {
                SPUtils.getInstance().put("showAppVersion", value, true)
            }

        /**
         * Only stored here: App.host is initialized from isDebug, not from this value, so it
         * affects requests only where a caller copies it into App.host.
         */
        var customHost:String//自定义host
            get() = SPUtils.getInstance().getString("CUSTOM_HOST","")
            set(value) {
                SPUtils.getInstance().put("CUSTOM_HOST", value, true)
            }

        /**
         * Stores the Int exactly as given, even though the setter parameter is named isStatus;
         * defaults to 0.
         */
        var isDecide: Int
            get() = SPUtils.getInstance().getInt("IS_DECIDE", 0)
            set(isStatus) {
                SPUtils.getInstance().put("IS_DECIDE", isStatus, true)
            }

        /**
         * Defaults to 0. The key is AD_COUNT, shared by no other property in this object.
         */
        var adCount:Int
        get() = SPUtils.getInstance().getInt("AD_COUNT", 0)
        set(value) {
            SPUtils.getInstance().put("AD_COUNT", value, true)
        }

        /**
         * The key is SM_TIME_COUNT, while the property is smTime; keep the key string if the
         * property is renamed.
         */
        var smTime:Int
        get() = SPUtils.getInstance().getInt("SM_TIME_COUNT", 0)
        set(value) {
            SPUtils.getInstance().put("SM_TIME_COUNT", value, true)
        }

        /**
         * Defaults to false, so a guide gated on it reads as not yet shown.
         */
        var songAnswerGuide:Boolean
        get() = SPUtils.getInstance().getBoolean("songAnswerGuide", false)
        set(value){
            SPUtils.getInstance().put("songAnswerGuide",value,true)
        }

        /**
         * 手机号是否绑定
         */
        var isPhoneBind:Boolean
            get() = SPUtils.getInstance().getBoolean("PHONE_IS_BIND", false)
            set(isPhoneBind) {
                // The setter parameter shadows the property name; it is the value written to
                // PHONE_IS_BIND.
                SPUtils.getInstance().put("PHONE_IS_BIND", isPhoneBind, true)
            }

        /**
         * Defaults to false under its own key, ALIBC_IS_BIND.
         */
        var alibcIsBind:Boolean
            get() = SPUtils.getInstance().getBoolean("ALIBC_IS_BIND", false)
            set(value) {
                SPUtils.getInstance().put("ALIBC_IS_BIND", value, true)
            }
        //注册时间
        var registerTime: String
            get() = SPUtils.getInstance().getString("registerTime", "")
            set(value) {
                // Kept as text, with no parsing or format check at this level.
                SPUtils.getInstance().put("registerTime", value, true)
            }

        /**
         * province, city and mobileSp are independent string keys, each defaulting to empty.
         */
        var province:String
            get() = SPUtils.getInstance().getString("province", "")
            set(value) {
                SPUtils.getInstance().put("province", value, true)
            }

        var city:String
            get() = SPUtils.getInstance().getString("city", "")
            set(value) {
                SPUtils.getInstance().put("city", value, true)
            }

        var mobileSp:String
            get() = SPUtils.getInstance().getString("mobileSp", "")
            set(value) {
                SPUtils.getInstance().put("mobileSp", value, true)
            }

        /**
         * Stored as a Float with no conversion, unlike launchEcpm, which narrows from Double.
         */
        var lastTiktokCharge:Float
            get() = SPUtils.getInstance().getFloat("lastTiktokCharge", 0f)
            set(value) {
                SPUtils.getInstance().put("lastTiktokCharge", value, true)
            }

        //简化版A
        var simplifySwitchA: Boolean
            get() = SPUtils.getInstance().getBoolean("simplifySwitchA", false)
            set(value) {
                // simplifySwitchA and simplifySwitchB use separate keys, and nothing here stops
                // both from being true at once.
                SPUtils.getInstance().put("simplifySwitchA",value,true)
            }
        //简化版B
        var simplifySwitchB: Boolean
            get() = SPUtils.getInstance().getBoolean("simplifySwitchB", false)
            set(value) {
                SPUtils.getInstance().put("simplifySwitchB",value,true)
            }
        /**
         * Defaults to false like the other switches.
         */
        var rebateSwitch:Boolean
            get() =SPUtils.getInstance().getBoolean("rebateSwitch",false)
            set(value) {
                SPUtils.getInstance().put("rebateSwitch",value,true)
            }

        //是否定向推
        var isDirectionalPush:Boolean
            get() =SPUtils.getInstance().getBoolean("isDirectionalPush",false)
            set(value) {
                // Defaults to false until a stored value says otherwise.
                SPUtils.getInstance().put("isDirectionalPush",value,true)
            }
        //CPS h5支付时传给h5的referer
        var h5PayReferer:String
            get() =SPUtils.getInstance().getString("h5PayReferer","")
            set(value) {
                // Stored as given with an empty default; nothing here validates it as a referer.
                SPUtils.getInstance().put("h5PayReferer",value,true)
            }
        //特权tab
        var privilegeTabSwitch:Boolean
            get() =SPUtils.getInstance().getBoolean("privilegeTabSwitch",false)
            set(value) {
                // privilegeTabSwitch, cardEstimateSwitch and isHandleCard each default to false
                // under keys spelled the same as the property names.
                SPUtils.getInstance().put("privilegeTabSwitch",value,true)
            }

        //卡券估值
        var cardEstimateSwitch:Boolean
            get() =SPUtils.getInstance().getBoolean("cardEstimateSwitch",false)
            set(value) {
                SPUtils.getInstance().put("cardEstimateSwitch",value,true)
            }

        //是否办卡
        var isHandleCard:Boolean
            get() =SPUtils.getInstance().getBoolean("isHandleCard",false)
            set(value) {
                SPUtils.getInstance().put("isHandleCard",value,true)
            }

    }

    /**
     * Each val is computed once, by getUrl, when Image initializes, and is fixed after that.
     * getUrl is public, so names not listed here can still be built.
     */
    object Image {
        /**
         * host and dir must stay above the vals that call getUrl. Kotlin initializes object
         * properties top to bottom, so a val placed before them would read null and produce a
         * string beginning null/null/.
         */
        private val host = "https://images.sample.example/app"
        private val dir = "earn_more"
        /**
         * Joins the parts with single slashes and no checks. getUrl("a.png") gives host +
         * "/earn_more/a.png", and a path that starts with a slash yields a double slash.
         */
        fun getUrl(path: String): String {
            return "$host/$dir/$path"
        }

        /**
         * Home screen images. The string passed to getUrl is the file requested, so that string,
         * not the property name, must match what is hosted.
         */
        val barrageOff = getUrl("icon_barrage_off.png")
        val barrageOn = getUrl("icon_barrage_on.png")
        val barrageOff2 = getUrl("icon_barrage_off2.png")
        val barrageOn2 = getUrl("icon_barrage_on2.png")
        val homeBox = getUrl("icon_home_box.png")
        val homeBox2 = getUrl("icon_home_box2.png")
        val homeDiamond = getUrl("icon_home_diamond.png")
        val homeRedBag = getUrl("icon_home_red_bag.png")
        val homeWechat = getUrl("icon_home_wechat.png")
        val homeWechatBg = getUrl("icon_home_wechat_bg.png")

        val signCouponBg = getUrl("icon_coupon_bg.png")

        /**
         * signTopBg and signTopBgV2 point to separate files, and both stay available.
         */
        val signDay = getUrl("icon_sign_day.png")
        val signRule = getUrl("icon_sign_rule.png")
        val signWechat = getUrl("icon_sign_wechat.png")
        val signTopBg = getUrl("sign_top_bg.png")
        val signTopBgV2 = getUrl("sign_top_bg_v2.png")

        /**
         * Here the property and file names can differ: withdrawDiamond requests
         * icon_withdraw_zuanshi.png.
         */
        val withdrawBtn = getUrl("icon_withdraw_btn.png")
        val withdrawFinger = getUrl("icon_withdraw_finger.png")
        val withdrawHeadPlace = getUrl("icon_withdraw_head_place.png")
        val withdrawLeftLine = getUrl("icon_withdraw_left_line.png")
        val withdrawRecord = getUrl("icon_withdraw_record.png")
        val withdrawRedBag = getUrl("icon_withdraw_red_bag.png")
        val withdrawRightLine = getUrl("icon_withdraw_right_line.png")
        val withdrawSelected = getUrl("icon_withdraw_selected.png")
        val withdrawSetting = getUrl("icon_withdraw_setting.png")
        val withdrawTime = getUrl("icon_withdraw_time.png")
        val withdrawTopBg = getUrl("icon_withdraw_top_bg.png")
        val withdrawWechat = getUrl("icon_withdraw_wechat.png")
        val withdrawDiamond = getUrl("icon_withdraw_zuanshi.png")

        val taskLeftLine = getUrl("icon_task_left_line.png")
        val taskRightLine = getUrl("icon_task_right_line.png")
        val taskWechat = getUrl("icon_task_wechat.png")

        /**
         * The dialog images mostly use property names equal to their file names. The login pair is
         * an exception and requests icon_login_top.png and icon_login_wechat_big.png.
         */
        val dialog_btn_left_line = getUrl("dialog_btn_left_line.png")
        val dialog_btn_right_line = getUrl("dialog_btn_right_line.png")
        val dialog_close_white = getUrl("dialog_close_white.png")
        val dialog_diamond_big = getUrl("dialog_diamond_big.png")
        val dialog_diamond_left = getUrl("dialog_diamond_left.png")
        val dialog_diamond_right = getUrl("dialog_diamond_right.png")
        val dialog_finger = getUrl("dialog_finger.png")
        val dialog_red_bag = getUrl("dialog_red_bag.png")
        val dialog_top = getUrl("dialog_top.png")
        val dialog_wechat_green = getUrl("dialog_wechat_green.png")
        val dialog_wechat_circle = getUrl("dialog_wechat_circle.png")
        val dialog_check_yes = getUrl("dialog_check_yes.png")
        val dialog_close_circle = getUrl("dialog_close_circle.png")
        val dialog_withdraw_bg = getUrl("dialog_withdraw_bg.png")
        val dialog_withdraw_tag = getUrl("dialog_withdraw_tag.png")
        val dialog_new_bg = getUrl("dialog_new_bg.png")
        val dialog_new_left_line = getUrl("dialog_new_left_line.png")
        val dialog_new_right_line = getUrl("dialog_new_right_line.png")
        val dialog_new_top_bg = getUrl("dialog_new_top_bg.png")
        val dialog_login_top = getUrl("icon_login_top.png")
        val dialog_login_wechat_big = getUrl("icon_login_wechat_big.png")

        /**
         * home_tab_center_img and home_tab_center_img_new are separate files kept side by side.
         */
        val home_coin_bg = getUrl("home_coin_bg.png")
        val home_coin_bg2 = getUrl("home_coin_bg2.png")
        val home_coin_arrow_down = getUrl("home_coin_arrow_down.png")
        val home_tab_center_img = getUrl("home_tab_center_img.png")
        val home_tab_center_img_new = getUrl("home_tab_center_img_new.png")
        val btn_sign7_diamond = getUrl("btn_sign7_diamond.png")
        val sign7_received = getUrl("sign7_received.png")
        val icon_sign_rule_gray = getUrl("icon_sign_rule_gray.png")
        val iv_wechat_white = getUrl("iv_wechat_white.png")
        val hone_sign7 = getUrl("hone_sign7.png")

        val icon1_red_bag = getUrl("icon1_red_bag.png")
        val icon1_diamond_big = getUrl("icon1_diamond_big.png")
        val icon1_coin = getUrl("icon1_coin.png")
        val icon1_down_green = getUrl("icon1_down_green.png")
        val icon1_down_yellow = getUrl("icon1_down_yellow.png")

        //猜歌
        val lottery_back_bottom = getUrl("lottery_back_bottom.png")
        /**
         * Belongs to the lottery images grouped under the comment above, which share the lottery_
         * file prefix except bg_tip and the tag icons.
         */
        val lottery_back_close = getUrl("lottery_back_close.png")
        val lottery_back_top = getUrl("lottery_back_top.png")
        val lottery_code_center_bg = getUrl("lottery_code_center_bg.png")
        val lottery_code_coin = getUrl("lottery_code_coin.png")
        val bg_tip = getUrl("bg_tip.png")
        val lottery_back_bg_new = getUrl("lottery_back_bg_new.png")
        val lottery_back_btn_new = getUrl("lottery_back_btn_new.png")
        val iv_red_tag = getUrl("iv_red_tag.png")
        val iv_diamond_tag = getUrl("iv_diamond_tag.png")
        val iv_red_tag2 = getUrl("iv_red_tag2.png")
        val iv_diamond_tag2 = getUrl("iv_diamond_tag2.png")
        ///签到
        val icon1_tag_red = getUrl("icon1_tag_red.png")

        val icon1_novel_top = getUrl("icon1_novel_top.png")

        ///提现成功通知
        val other_withdraw_wechat = getUrl("other_withdraw_wechat.png")
        val other_withdraw_pick = getUrl("other_withdraw_pick.png")

        //其他提现弹窗
        val dialog_other_withdraw_bg = getUrl("dialog_other_withdraw_bg.png")
        val dialog_other_withdraw_click = getUrl("dialog_other_withdraw_click.png")
        /**
         * The requested file name is spelled countinue, so the file name, not the property name,
         * is what the server has to host.
         */
        val dialog_other_withdraw_continue = getUrl("dialog_other_withdraw_countinue.png")

        //金币溢出弹窗
        val dialog_over_wechat = getUrl("dialog_over_wechat.png")
        val dialog_over_bg = getUrl("dialog_over_bg.png")

        //签到完成弹窗
        val dialog_sign_yd = getUrl("dialog_sign_yd.png")
        /**
         * Three sibling images for the sign completion dialog, distinguished only by their
         * two-letter suffix.
         */
        val dialog_sign_dx = getUrl("dialog_sign_dx.png")
        val dialog_sign_lt = getUrl("dialog_sign_lt.png")
        val dialog_sign_new_btn_bg = getUrl("dialog_sign_new_btn_bg.png")
        val dialog_sign_new_top = getUrl("dialog_sign_new_top.png")
        val dialog_sign_tag = getUrl("dialog_sign_tag.png")

        //猜歌弹窗新
        val dialog_new_top_other = getUrl("dialog_new_top_other.png")
        val dialog_title_bg = getUrl("dialog_title_bg.png")
        val dialog_new_top = getUrl("dialog_new_top.png")
        /**
         * The property name drops the icon_ prefix that the requested file name carries.
         */
        val dialog_btn_bg = getUrl("icon_dialog_btn_bg.png")
        ////签到结果提示弹窗
        val dialog_sign_result_top_bg = getUrl("dialog_sign_result_top_bg.png")

//        领取提现机会弹窗
        val dialog_withdraw_chance_bg = getUrl("dialog_withdraw_chance_bg.png")
        /**
         * This pair and dialog_high_reward_message follow the chance dialog comment above; they
         * sit under the same shared prefix.
         */
        val dialog_withdraw_chance_btn = getUrl("dialog_withdraw_chance_btn.png")
        val dialog_high_reward_message = getUrl("dialog_high_reward_message.png")
        //话费首页图标
        val icon_mobile_charges = getUrl("icon_mobile_charges.png")

        /**
         * Error-state answer button pieces: left, left_line, right, right_line and a center image.
         * The yes group below has the same five, while the normal group lists no center image.
         */
        val answer_btn_error_left_line = getUrl("answer_btn_error_left_line.png")
        val answer_btn_error_left = getUrl("answer_btn_error_left.png")
        val answer_btn_error_right_line = getUrl("answer_btn_error_right_line.png")
        val answer_btn_error_right = getUrl("answer_btn_error_right.png")
        val answer_btn_error = getUrl("answer_btn_error.png")

        val answer_btn_normal_left_line = getUrl("answer_btn_normal_left_line.png")
        val answer_btn_normal_left = getUrl("answer_btn_normal_left.png")
        val answer_btn_normal_right_line = getUrl("answer_btn_normal_right_line.png")
        val answer_btn_normal_right = getUrl("answer_btn_normal_right.png")

        /**
         * A single image with no state variants, unlike the button pieces around it.
         */
        val answer_btn_red_bag = getUrl("answer_btn_red_bag.png")

        val answer_btn_yes_left_line = getUrl("answer_btn_yes_left_line.png")
        val answer_btn_yes_left = getUrl("answer_btn_yes_left.png")
        val answer_btn_yes_right_line = getUrl("answer_btn_yes_right_line.png")
        val answer_btn_yes_right = getUrl("answer_btn_yes_right.png")
        val answer_btn_yes= getUrl("answer_btn_yes.png")

        /**
         * cloud_left and cloud_right request title_right_icon.png and title_left_icon.png
         * respectively, so the file names are what decide which image appears.
         */
        val red_banner = getUrl("red_banner.png")
        val cloud_left = getUrl("title_right_icon.png")
        val cloud_right = getUrl("title_left_icon.png")
        val red_envelope = getUrl("red_envelope.png")

        /**
         * The requested file is icon_home_zero_buy.png, while the property is named icon_home_tag.
         */
        val icon_home_tag = getUrl("icon_home_zero_buy.png")//零元购标签

    }

}
