package com.obnetra.locationmanager

import android.Manifest
import android.location.Address
import android.location.Location
import android.location.LocationManager
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationManagerHelperTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun looksUpTheAddressOfTheFixOnlyWithPermission() {
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 30.27; longitude = 120.15 }

        var addresses: List<Address>? = null
        LocationManagerHelper.instance.build(app) { addresses = it }
        shadowOf(manager).simulateLocation(fix)
        assertNull(addresses)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        LocationManagerHelper.instance.build(app) { addresses = it }
        assertNotNull(addresses)
    }
}
