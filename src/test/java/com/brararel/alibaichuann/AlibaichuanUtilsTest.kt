package com.brararel.alibaichuann

import android.app.Activity
import com.draroria.earnmore.runOnMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AlibaichuanUtilsTest {
    @Test
    fun resultMapsForSuccessAndFailure() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals(mapOf("isSuccess" to true), runOnMain { AlibaichuanUtils.initUtils(RuntimeEnvironment.getApplication()) })

        val login = runOnMain { AlibaichuanUtils.login() }
        assertEquals(true, login["isSuccess"])
        assertNotNull(login["userId"])
        assertTrue(AlibaichuanUtils.checkLogin())

        assertEquals(mapOf("isSuccess" to true), runOnMain { AlibaichuanUtils.openByUrl(activity, "https://item.example/detail?id=7") })
        val failed = runOnMain { AlibaichuanUtils.openByUrl(activity, "") }
        assertEquals(false, failed["isSuccess"])
        assertNotNull(failed["code"])
        assertNotNull(failed["message"])
    }
}
