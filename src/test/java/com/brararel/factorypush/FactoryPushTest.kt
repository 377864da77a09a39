package com.brararel.factorypush

import android.app.Activity
import android.os.Bundle
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.draroria.earnmore.idleUntil
import com.draroria.earnmore.runOnMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class FactoryPushTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        JVerificationInterface.stubLoginToken = null
    }

    private fun metaData(vararg values: Pair<String, String>) {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply { values.forEach { putString(it.first, it.second) } }
    }

    private fun token(): Pair<FactoryPush.Name, String?> {
        var got: Pair<FactoryPush.Name, String?>? = null
        FactoryPush.getToken(app) { name, token -> got = name to token }
        idleUntil { got != null }
        return got!!
    }

    @Test
    fun picksThePushChannelByRomAndMetaData() {
        metaData("com.huawei.hms.client.appid" to "appid=10086")
        FactoryPush.init(app, null)
        assertEquals(FactoryPush.Name.Jpush, token().first)

        ShadowBuild.setManufacturer("HUAWEI")
        val (name, huaweiToken) = token()
        assertEquals(FactoryPush.Name.HuaWei, name)
        assertNotNull(huaweiToken)

        metaData()
        assertEquals(FactoryPush.Name.Jpush, token().first)
    }

    @Test
    fun oneTapLoginResultsReachTheCaller() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(runOnMain { FactoryPush.verifyInit(activity) }.isSuccess)
        assertFalse(runOnMain { FactoryPush.verifyPreStart(activity) }.isSuccess)
        val unavailable = runOnMain { FactoryPush.verifyStart(activity, "privacy", "user", "logo") }
        assertFalse(unavailable.isSuccess)
        assertTrue(unavailable.isToSms)

        JVerificationInterface.stubLoginToken = "login-token"
        assertTrue(runOnMain { FactoryPush.verifyPreStart(activity) }.isSuccess)
        val login = runOnMain { FactoryPush.verifyStart(activity, "privacy", "user", "logo") }
        assertEquals(VerifyEntity(true, "login-token", login.operator, false), login)
        assertNotNull(login.operator)
    }
}
