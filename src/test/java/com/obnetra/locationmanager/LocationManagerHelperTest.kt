/*
 * Robolectric tests of LocationManagerHelper.instance.build(context, callback), which should hand
 * back geocoded addresses for a location fix. A Geocoder shadow answers every coordinate with one
 * city and records whether any lookup ran on the main looper. Each test enables the network
 * provider on the shadow LocationManager, grants coarse permission where needed, simulates one
 * fix, and waits for the callbacks. The shared flag lets the second test show that lookups stayed
 * off the main thread.
 */
package com.obnetra.locationmanager

import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.draroria.earnmore.idleUntil
import java.util.Locale
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Kept at top level because Robolectric creates the shadow instance itself. It is volatile because
 * the shadow may write it on a worker thread while the test reads it on the main thread.
 */
@Volatile
private var geocodedOnMain = false

/** The host's geocoder: every fix is in 杭州市. */
@Implements(Geocoder::class)
class CityGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        // The OR keeps the flag true once any lookup has run on the main looper; later off-main
        // calls cannot clear it.
        geocodedOnMain = geocodedOnMain || Looper.myLooper() == Looper.getMainLooper()
        // maxResults is ignored: every call returns one Address at the asked coordinates.
        return listOf(Address(Locale.CHINA).apply { this.latitude = latitude; this.longitude = longitude; locality = "杭州市" })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CityGeocoder::class])
class LocationManagerHelperTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun looksUpTheCityOfTheFixOnlyWithPermission() {
        val manager = app.getSystemService(LocationManager::class.java)
        // The simulated fixes below come from NETWORK_PROVIDER, so that provider is enabled here.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 30.27; longitude = 120.15 }

        var addresses: List<Address>? = null
        LocationManagerHelper.instance.build(app) { addresses = it }
        // No permission has been granted yet, so build is expected to hand back nothing.
        assertNull(addresses)

        // No fix known yet: asked from a worker thread (as the web page's location check does), the city comes with the first fix
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // build is called from a worker thread, and join waits for that call to return before any
        // fix exists, so the city can only arrive through the fix simulated next.
        thread { LocationManagerHelper.instance.build(app) { addresses = it } }.join()
        shadowOf(manager).simulateLocation(fix)
        idleUntil { addresses != null }
        assertEquals("杭州市", addresses?.single()?.locality)
    }

    @Test
    fun twoAsksBeforeTheFirstFixBothStopAndGeocodeOffTheMainThread() {
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val cities = mutableListOf<String?>()
        // Two requests are made before any fix. Each callback appends under the list's lock
        // because callbacks may run on other threads.
        repeat(2) { LocationManagerHelper.instance.build(app) { synchronized(cities) { cities.add(it?.single()?.locality) } } }
        shadowOf(manager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 30.27; longitude = 120.15 })
        // Both requests must receive the city from the single simulated fix.
        idleUntil { synchronized(cities) { cities.size == 2 } }
        assertEquals(listOf("杭州市", "杭州市"), cities)
        // Both listeners are gone after the fix, and the lookups left the main thread free
        assertEquals(emptyList<Any>(), shadowOf(manager).getLocationUpdateListeners())
        assertFalse(geocodedOnMain)
    }
}
