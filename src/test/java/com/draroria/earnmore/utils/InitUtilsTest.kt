/*
 * Checks app-wide setup performed by the Robolectric application. ARouter must resolve each
 * service interface to the class that implements it. An exception thrown in a main-thread
 * MainScope coroutine must be logged under the UMCrash tag without stopping that scope. A rewarded
 * video played through TDADUtils must be reported to a local Backend server.
 */
package com.draroria.earnmore.utils

import android.app.Activity
import android.os.Looper
import backend.Backend
import brariRen.IAlibcService
import brariRen.IAppActionService
import brariRen.ICommonService
import brariRen.IEquityService
import brariRen.ILoginService
import brariRen.IMobileChargeService
import brariRen.ISaveHomeService
import com.alibaba.android.arouter.launcher.ARouter
import com.anythink.core.api.ATSDK
import com.brararel.alibaichuann.ALibcService
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.savemoney.SaveHomeService
import com.draroria.AppService
import com.draroria.arouterService.CommonService
import com.draroria.arouterService.EquityService
import com.draroria.arouterService.LoginService
import com.draroria.arouterService.MobileChargeService
import com.draroria.earnmore.tdad.TDADUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

@RunWith(RobolectricTestRunner::class)
class InitUtilsTest {
    @Test
    fun aRouterFindsEveryServiceByItsInterface() {
        // Navigation by interface returns the registered provider, compared by class. If nothing
        // is registered it returns null, and the assertion fails showing null.
        RuntimeEnvironment.getApplication()
        mapOf(
            IAppActionService::class.java to AppService::class.java,
            ICommonService::class.java to CommonService::class.java,
            IEquityService::class.java to EquityService::class.java,
            ILoginService::class.java to LoginService::class.java,
            IMobileChargeService::class.java to MobileChargeService::class.java,
            IAlibcService::class.java to ALibcService::class.java,
            ISaveHomeService::class.java to SaveHomeService::class.java,
        ).forEach { (service, impl) -> assertEquals(impl, ARouter.getInstance().navigation(service)?.javaClass) }
    }

    @Test
    fun crashOnTheMainThreadIsReportedToUmengAndTheAppGoesOn() {
        RuntimeEnvironment.getApplication()
        //页面的协程作用域（BaseActivity 用的 MainScope）在主线程抛出异常
        val scope = MainScope()
        // MainScope has a SupervisorJob, so a failing child does not cancel the scope. The log
        // entry shows the exception was reported outside the coroutine.
        scope.launch { throw IllegalStateException("boom") }
        shadowOf(Looper.getMainLooper()).idle()
        // single() requires exactly one UMCrash entry. Its message carries a version name and a
        // version code.
        val log = ShadowLog.getLogsForTag("UMCrash").single()
        assertEquals("DefenseCrash v1.0.0(1)", log.msg)
        assertEquals("boom", log.throwable.message)
        var goesOn = false
        // A second launch in the same scope runs, which shows the scope is still active after the
        // crash.
        scope.launch { goesOn = true }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(goesOn)
    }

    @Test
    fun rewardVideoIsReportedAndRewarded() {
        val backend = Backend().start()
        try {
            Api.App.host = backend.baseUrl
            // The device id in the headers is how the server records the ad show against a user.
            ApiNet.instance.headersCallback = { mapOf("deviceId" to "dev-ad") }
            Robolectric.buildActivity(Activity::class.java).setup()
            ATSDK.init(RuntimeEnvironment.getApplication(), "app", "key")
            TDADUtils.instance.appHasInit = true
            var result: TDADUtils.AdInfoM? = null
            // The callback receives the result object; idling the main looper lets the ad finish
            // and the callback run.
            TDADUtils.openRewardVideoAd("scene") { result = it }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(TDADUtils.ResultType.Success, result?.type)
            assertNotNull(result?.info?.showId)
            //上报在后台线程
            repeat(50) { if (backend.users.values.sumOf { it.adShows } == 0) Thread.sleep(100) }
            assertEquals(1, backend.users.values.sumOf { it.adShows })
        } finally {
            // Cleared so later tests in the same process do not send this device id.
            ApiNet.instance.headersCallback = null
            backend.stop()
        }
    }
}
