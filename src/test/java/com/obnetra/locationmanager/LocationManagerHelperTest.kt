package com.obnetra.locationmanager

import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocationManagerHelperTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun looksUpTheAddressOfTheLastFixOnlyWithPermission() {
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 30.27; longitude = 120.15 })
        shadowOf(Geocoder(app)).setFromLocation(listOf(Address(Locale.CHINA).apply { locality = "杭州市" }))

        var addresses: List<Address>? = null
        LocationManagerHelper.instance.build(app) { addresses = it }
        assertNull(addresses)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        LocationManagerHelper.instance.build(app) { addresses = it }
        assertEquals("杭州市", addresses?.single()?.locality)
    }
}
