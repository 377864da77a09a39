/*
 * Checks that LotteryUtils.instance.getLTMainFragment() returns exactly androidx Fragment, not a
 * subclass, when the test app registers no lottery service.
 */
package com.example.communication

import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FacadesTest {
    @Test
    fun answersWithAnEmptyFragmentWhenNoLotteryServiceIsRegistered() {
        assertEquals(Fragment::class.java, LotteryUtils.instance.getLTMainFragment().javaClass)
    }
}
