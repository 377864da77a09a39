/*
 * Runs the splash screen and decides how the app starts. If MainActivity is already in the stack
 * it forwards at once; otherwise it installs a header builder for network calls and takes one of
 * two paths. If both consent flags are already stored it looks up the server host; if not, it
 * hands off to initAfterAccept. Once a host is stored, startNext launches parallel coroutines for
 * ad config, switch flags, ad SDK init, device validity and OAID, which write their results into
 * Api.SP. A polling thread waits for them, then gotoNext chooses the next screen from those stored
 * flags. A failed host lookup opens a retry dialog that leads back into the same startNext path.
 */
package com.draroria.earnmore.launch

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.example.communication.AlibcUtils
import com.draroria.earnmore.BuildConfig
import com.draroria.earnmore.MainActivity
import com.draroria.earnmore.MyApp
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseActivity
import com.draroria.earnmore.dialog.NormalContentDialog
import com.draroria.earnmore.entity.AlibcInitEntity
import com.draroria.earnmore.entity.SwitchEntity
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.getAppStore
import com.draroria.earnmore.utils.getChannel
import com.draroria.earnmore.utils.getReChannel
import com.draroria.earnmore.utils.getResId
import com.draroria.earnmore.utils.opt
import com.draroria.savemoney.SaveMoneyMainActivity
import com.draroria.store.StoreActivity
import com.brararel.factorypush.FactoryPush
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LaunchActivity : BaseActivity() {

    private var systemDate = System.currentTimeMillis()//记住当前系统毫秒时间戳


    /**
     * True only when both consent flags were stored at creation, so the host-lookup path ran;
     * false when initAfterAccept handles the start instead.
     */
    var isOld = false
    /**
     * Cleared when the device check fails and againCheck returns false. The polling thread reads
     * it before navigating, so a finished splash does not open the next screen.
     */
    private var isValid = true
    override fun getLayoutId() = R.layout.activity_launch

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

    }

    override fun onCreate() {
        // The drawable name is the text after the last slash, so "@drawable/icon_launch_ys"
        // becomes "icon_launch_ys", and getResId resolves it against R.drawable.
        findViewById<ImageView>(R.id.iv_background).setImageResource(
            getResId("@drawable/icon_launch_ys".split("/").lastOrNull() ?: "", R.drawable::class.java)
        )

        // With MainActivity already alive, every init step below is skipped and only the incoming
        // extras are forwarded.
        if (ActivityUtils.isActivityExistsInStack(MainActivity::class.java)){
            gotoNextByIntent()
            return
        }
        val channel = getChannel()
        // The lambda reads Api.SP each time it runs. Values saved later, such as the token, oaid
        // or deviceId, therefore appear in any headers built after they are stored.
        ApiNet.instance.headersCallback =
            {
                mapOf(
                    "deviceId" to Api.SP.deviceId,
                    "platformId" to "1",
                    "channelCode" to getReChannel()
                ) + (if (Api.SP.userAccept && Api.SP.secAccept) {
                    // The Android ID is sent only when both consent flags are true; otherwise this
                    // part adds nothing to the map.
                    mapOf("androidId" to DeviceUtils.getAndroidID())
                } else {
                    emptyMap<String, String>()
                }) + mapOf(
                    "appVersion" to AppUtils.getAppVersionName(),
                    "appStore" to getAppStore(),
                    "oaid" to Api.SP.oaId,
                    "zt" to Api.SP.token,
                    "packageName" to "zdd8",
                    "ua" to "${System.getProperty("http.agent")}",
                    "loginState" to "${Api.SP.login}",
                    "model" to Build.MODEL,
                    "brand" to Build.BRAND,
                    "manufacturer" to Build.MANUFACTURER,
                    "accountType" to "${BuildConfig.accountType}"
                )
            }

        // Both consents stored means a returning user, who goes straight to host lookup. Anyone
        // else has storeSwitch set to true before initAfterAccept runs.
        if (Api.SP.secAccept && Api.SP.userAccept) {
            isOld = true
            startGetHost()
        } else {
            isOld = false
            Api.SP.storeSwitch=true
            launch {
                initAfterAccept(channel , this@LaunchActivity)
            }
        }


    }


    /**
     * 获取后台ip
     */
    fun startGetHost() {
        log("获取host开始")
        // Turns off Api debug mode and log output before any request is made.
        Api.isDebug = false
        LogUtils.getConfig().isLogSwitch = false
        launch {
            val response = withContext(Dispatchers.Default) {
                loadHost()
            }
            // A null or empty host opens the retry dialog. Otherwise the host is stored first,
            // because startNext's requests pass only paths such as "/config/getAppSwitch".
            if (!response.data.isNullOrEmpty()) {
                Api.App.host = response.data!!
                startNext()
            } else {
                showErrorDialog()
            }
        }


    }

    private fun startNext() {
        launch {
            // The init result is round-tripped through Gson into AlibcInitEntity only to be
            // logged. No later step waits for this coroutine.
            AlibcUtils.instance.run {
                val result = alibcInit(MyApp.instance)
                val okEntity = GsonUtils.fromJson(
                    GsonUtils.toJson(result),
                    AlibcInitEntity::class.java
                )
                LogUtils.e("alibcInitResult:$okEntity")
            }
        }

        // These are assigned just below and handed to waitForAds inside adJob, so they must all be
        // launched before adJob starts.
        lateinit var configJob: Job//获取广告配置
        lateinit var switchJob: Job
        lateinit var adInitJob: Job
        log("获取host结束")
        log("推送初始化开始-异步")
        FactoryPush.init(applicationContext) {
        }
        log("推送初始化结束-异步")

        configJob = launch {
            log("获取广告配置开始")

            // The async is awaited at once, so loadAdConfig runs off the main thread while this
            // job suspends until it finishes.
            val ac = async(Dispatchers.Default) {
                loadAdConfig()
            }
            ac.await()
            log("获取广告配置结束")
        }

        switchJob = launch {
            log("获取开关配置开始")
            val ac = async(Dispatchers.Default) {
                val response = Api.getRequestWith<SwitchEntity>("/config/getAppSwitch")
                val entity = response.data
                //保存开关
                Api.SP.switchLottery = entity?.lotterySwitch ?: false
                Api.SP.firstSplashSwitch = entity?.firstScreenSwitch ?: false
                Api.SP.moreAdSwitch = entity?.moreAdSwitch ?: false
                Api.SP.ksContentSwitch = entity?.contentSwitch ?: false
                Api.SP.withdrawCashAdSwitch = entity?.withdrawCashAdSwitch ?: true
                Api.SP.storeSwitch = entity?.onShelveSwitch ?: false
                Api.SP.videoSwitch = entity?.playletSwitch ?: false
                Api.SP.shortcutSwitch = entity?.shortcutButtonSwitch ?: false
                Api.SP.contentHalfScreeAdSwitch = entity?.contentHalfScreeAdSwitch ?: false
                Api.SP.shortHalfSwitch = entity?.shortHalfSwitch ?: false
                Api.SP.withdrawActivitySwitch = entity?.withdrawActivitySwitch ?: false
                Api.SP.withdrawCompleteSwitch = entity?.withdrawCompleteSwitch ?: false
                Api.SP.withdrawPopupSwitch = entity?.withdrawPopupSwitch ?: false

                Api.SP.subjectSwitch = entity?.subjectSwitch ?: false
                Api.SP.webCastSwitch = entity?.webCastSwitch ?: false
                Api.SP.prizesSwitch = entity?.prizesSwitch ?: false
                Api.SP.simplifySwitchA = entity?.simplifySwitchA ?: false
                Api.SP.simplifySwitchB = entity?.simplifySwitchB ?: false
                Api.SP.rebateSwitch = entity?.rebateSwitch ?: false
                Api.SP.privilegeTabSwitch = entity?.privilegeTabSwitch ?: false
                Api.SP.cardEstimateSwitch = entity?.cardEstimateSwitch ?: false
            }
            ac.await()
            //设置动态icon
            InitUtils.createShortcuts(this@LaunchActivity)
            log("获取开关配置结束")
        }
        adInitJob = launch {
            log("穿山甲广告初始化开始")
            withContext(Dispatchers.Default) {
                // suspendCoroutine turns the callback into a suspension point. adInitJob completes
                // only when adSdkInit calls its callback, and until then adJob's waitForAds has
                // this job to wait on.
                suspendCoroutine<Unit> { continuation ->
                    InitUtils.adSdkInit(
                        this@LaunchActivity,
                        "YOUR_AD_APP_ID",
                        "又省"
                    ) {
                        continuation.resume(Unit)
                    }
                }
            }
            log("穿山甲广告初始化结束")
        }

        val adJob = launch {
            InitUtils.atSdkInit(this@LaunchActivity)
            // Set after atSdkInit returns and before the KS SDK is initialised.
            TDADUtils.instance.appHasInit = true
            InitUtils.initKSSdk(this@LaunchActivity)
            withContext(Dispatchers.Default) {
                waitForAds(configJob ,adInitJob ,switchJob)
            }

            log("等待广告配置，开关获取，穿山甲初始化结束")
            System.currentTimeMillis()


            // Read after waitForAds returns, so it holds whatever the switch job or onCreate last
            // stored. checkStoreOff runs only when the store switch is off.
            if (!Api.SP.storeSwitch) {
                withContext(Dispatchers.Default) {
                    checkStoreOff(this@LaunchActivity)
                }
            }
        }


        //获取设备id
        val deviceJob = launch {
            //判断设备id为空的情况
            if (Api.SP.deviceId.isEmpty()) {
                // The device-id lookup runs only when no id has been stored yet.
                log("热云开始")
                val ro = withContext(Dispatchers.Default) { rohonCloud(this@LaunchActivity) }
                // With no id found nothing is stored, so the next launch looks it up again.
                if (ro != null) {
                    Api.SP.deviceId = ("zdd8" == "ddk").opt(
                        ro,
                        "zdd8_$ro"
                    )
                }
                log("热云结束")
            }


            //判断设备可用性
            log("isNewDevice接口开始")
            // The device check runs on the IO dispatcher. Its entity supplies both the validity
            // verdict and the user profile stored below.
            val entity =
                withContext(Dispatchers.IO) { checkResult() }
            log("isNewDevice接口结束")
            //初始化友盟
            InitUtils.umengInit(this@LaunchActivity)
            // The device counts as invalid when data is null or isValidDevice is not true. For
            // code 0 the fixed message is shown; for any other code the server msg is used,
            // falling back to the fixed text when it is null or empty.
            if (entity.data?.isValidDevice != true) {
                val msg = if (entity.code == 0) {
                    "当前设备不可用，请检查设备或者稍后再试"
                } else {
                    entity.msg?.takeIf { it.isNotEmpty() } ?: "当前设备不可用，请检查设备或者稍后再试"
                }
                // againCheck runs on the main thread. If it returns false, isValid is cleared and
                // the splash finishes; on true the flow continues as if the device were valid.
                val checkResult = withContext(Dispatchers.Main) {
                    againCheck(this@LaunchActivity, msg)
                }
                if (checkResult.not()) {
                    isValid = false
                    finish()
                }
            } else {
                // Each profile field is stored with an empty string, false or 0L default when the
                // server omits it.
                Api.SP.token = entity.data?.token ?: ""
                Api.SP.phone = entity.data?.phone ?: ""
                Api.SP.nickname = entity.data?.nickName ?: ""
                Api.SP.userId = entity.data?.userId ?: 0L
                Api.SP.headImg = entity.data?.headImage ?: ""
                Api.SP.isNewDevice = entity.data?.isNewDevice ?: false
                Api.SP.isReciveNewRed = entity.data?.isReciveNewRed ?: false
                Api.SP.isBind = entity.data?.isBind ?: false
                Api.SP.channel = entity.data?.channelCode ?: ""
                Api.SP.isPhoneBind = entity.data?.isBindPhone ?: false
                Api.SP.alibcIsBind = entity.data?.isBindTb ?: false
                Api.SP.registerTime = entity.data?.regTime ?: ""
                //注册时的城市信息
                Api.SP.province = entity.data?.province ?: ""
                Api.SP.city = entity.data?.city ?: ""
                Api.SP.mobileSp = entity.data?.sp ?: ""
            }

            //获取handleCard状态
            Api.SP.isHandleCard = withContext(Dispatchers.Default) {
                val response = Api.postRequestWith<Boolean>("/cps/handleCard/handleCard")
                response.data ?: false
            }
        }
        val oaidJob = launch {
            // 获取OAID
            log("oaid获取开始")
            withContext(Dispatchers.Default) {
                loadOaid()
            }
            log("oaid获取结束")
        }
        //延迟页跳转，保证广告已经展示或者需要的id和oaid取回来了
        Thread{
            // Checks every 100 ms until all three jobs are done. configJob, switchJob and
            // adInitJob count only through adJob's waitForAds. Navigation is posted to the main
            // looper so that gotoNext runs on the UI thread.
            while (!(adJob.isCompleted  && deviceJob.isCompleted && oaidJob.isCompleted)){
                Thread.sleep(100)
            }
            Handler(Looper.getMainLooper()).post {
                log("广告展示，deviceid，oaid获取完毕")
                if (isValid) {
                    gotoNext()
                }
            }

        }.start()
    }


    private fun showErrorDialog(){
        val dialog = NormalContentDialog(this,"提醒","抱歉，网络加载错误，请重试")
        // The callback built by retryCallback leads into retryHost, which reopens this dialog on
        // another failure.
        dialog.resultCallback = retryCallback(dialog,this)
        dialog.show()
    }


    /**
     * Same handling as startGetHost, but it asks loadRetryHost. Another failure reopens the
     * dialog. Called from the retry dialog's callback (retryCallback).
     */
    suspend fun retryHost() {
        val response = withContext(Dispatchers.Default){
            loadRetryHost()
        }
        if (!response.data.isNullOrEmpty()) {
            Api.App.host = response.data!!
            startNext()
        } else {
            showErrorDialog()
        }
    }


    private fun gotoNext() {
        // The launch eCPM is reported only for a new device with a nonzero value and a non-empty
        // id. The report runs in its own coroutine, so navigation does not wait for it.
        if (Api.SP.isNewDevice && Api.SP.launchEcpm != 0.0 && Api.SP.launchEcpmId.isNotEmpty()) {
            launch {
                reportLaunchEcpm()
            }
        }
        log("进入主页")
        jumpActivity()

    }

    private fun jumpActivity() {
        launch {
            // Checks run in order and the first match wins. For example, with storeSwitch and
            // rebateSwitch both true, the second check fails and SaveMoneyMainActivity opens.
            if (Api.SP.storeSwitch && ("zdd8" == "ddk" || "zdd8" == "yq" || "zdd8" == "dt")) {
                startActivity(Intent(this@LaunchActivity, StoreActivity::class.java))
                finish()
                return@launch
            }

        if (Api.SP.storeSwitch && !Api.SP.rebateSwitch) {
            startActivity(Intent(this@LaunchActivity, StoreActivity::class.java))
            finish()
            return@launch
        }
        if (Api.SP.rebateSwitch) {
            startActivity(Intent(this@LaunchActivity, SaveMoneyMainActivity::class.java))
            finish()
            return@launch
        }


        // A returning, bound, logged-out user is sent to jumpToLogin. There is no return
        // afterwards, so gotoNextByIntent still runs.
        if (!Api.SP.isNewDevice && Api.SP.isBind && !Api.SP.login) {
            withContext(Dispatchers.Main){jumpToLogin(this@LaunchActivity)}
        }

        gotoNextByIntent()
    }
    }

    /**
     * Each of the three branches waits 500 ms, opens MainActivity, finishes the splash and closes
     * every other activity except MainActivity. The shortcut branch forwards only "shortcut_name",
     * while the extras branch logs every key under FactoryPush.TAG and forwards all extras.
     */
    private fun gotoNextByIntent() {
        if (intent.hasExtra("shortcut_name")) {
            val bundle = Bundle()
            intent.getStringExtra("shortcut_name")?.let {
                bundle.putString("shortcut_name", it)
            }
            launch {
                delay(500)
                startActivity(Intent(this@LaunchActivity, MainActivity::class.java).apply {
                    putExtras(bundle)
                })
                finish()
                ActivityUtils.finishOtherActivities(MainActivity::class.java)
            }
        } else if (intent.extras != null) {
            intent.extras?.let {
                for (key in it.keySet()) {
                    LogUtils.e(FactoryPush.TAG, key, intent.extras?.get(key))
                }
            }
            launch {
                delay(500)
                startActivity(Intent(this@LaunchActivity, MainActivity::class.java).apply {
                    this@LaunchActivity.intent.extras?.let {
                        putExtras(it)
                    }
                })
                finish()
                ActivityUtils.finishOtherActivities(MainActivity::class.java)
            }
        } else {
            launch {
                delay(500)
                startActivity(Intent(this@LaunchActivity, MainActivity::class.java).apply {
                    this@LaunchActivity.intent.extras?.let {
                        putExtras(it)
                    }
                })
                finish()
                ActivityUtils.finishOtherActivities(MainActivity::class.java)
            }
        }
    }


    fun log(name: String) {
    }




}
