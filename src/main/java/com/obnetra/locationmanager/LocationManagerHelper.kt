/*
 * Finds the device's current address once per request and hands the geocoded result to a callback.
 * build picks a provider, checks permission, then either geocodes the last known location at once
 * or registers a one-shot listener whose first fix is geocoded instead. Geocoding runs on a new
 * thread each time, and the callback runs on that thread with at most one address, or null when
 * there is no location or the lookup throws. The shared instance keeps the manager and provider in
 * fields; the listener clears the manager after a fix or when the provider is disabled.
 */
package com.obnetra.locationmanager

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import androidx.core.app.ActivityCompat
import java.util.Locale
import kotlin.concurrent.thread

class LocationManagerHelper private constructor() {
    /**
     * Set by each build call and reset to null by the listener.
     */
    private var lManager: LocationManager? = null

    /**
     * Only written when a provider is found, so if none is available now, a provider chosen by an
     * earlier call is still used below.
     */
    private var locationProvider: String? = null

    companion object {

        /**
         * The lazy initializer is synchronized by default, so concurrent first access still
         * creates one shared object.
         */
        val instance: LocationManagerHelper by lazy {
            LocationManagerHelper()
        }
    }

    /**
     * 获取位置信息
     */
    fun build(context: Context, listener: (List<Address>?) -> kotlin.Unit) {
        // If the system service is missing, nothing happens and the callback is never called.
        lManager = (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?)?.also {
            //获取所有可用的位置提供器
            val providers: List<String> = it.getProviders(true)
            // Network is preferred over GPS when both are enabled.
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                //如果是网络定位
                Log.d("TAG", "如果是网络定位")
                locationProvider = LocationManager.NETWORK_PROVIDER;
            } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                //如果是GPS定位
                Log.d("TAG", "如果是GPS定位")
                locationProvider = LocationManager.GPS_PROVIDER
            } else {
                Log.d("TAG", "没有可用的位置提供器")
            }
            locationProvider?.let { locationProvider ->
                if (lacksLocationPermission(context)) {
                    // This return leaves build itself, not just the lambda, so without fine or
                    // coarse permission the callback is never invoked.
                    return
                }
                // Only picks the branch; the thread below reads the last known location again
                // instead of reusing this value.
                val lastLocation = it.getLastKnownLocation(locationProvider)
                if (lastLocation == null) {
                    // Asks for updates with no minimum time or distance. The listener removes
                    // itself after the first fix. The updates come on the main looper, as the
                    // caller's thread may have none.
                    it.requestLocationUpdates(
                            locationProvider,
                            0,
                            0f,
                            getListener(it, context, listener),
                            Looper.getMainLooper()
                    )
                    Log.e("mrwang", "action1")

                } else {
                    // The geocoder blocks on the network, so it runs off the caller's thread.
                    thread { getAddress(context, it.getLastKnownLocation(locationProvider), listener) }
                    Log.e("mrwang", "action2")
                }
            }
        }
    }

    private fun getListener(manager: LocationManager, context: Context, listener: (List<Address>?) -> kotlin.Unit) = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            Log.d("mrwang", "onLocationChanged")
            // Geocoding starts before unregistering, so the callback still fires even though
            // updates stop here.
            thread { getAddress(context, location, listener) }

            // Stops after one fix and drops the manager reference, so a later build call fetches
            // it again. The listener is removed from the manager it was registered on, which an
            // earlier listener's fix may already have dropped from lManager.
            manager.removeUpdates(this)
            lManager = null
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            Log.d("mrwang", "onStatusChanged")
            //status 新的状态
        }

        override fun onProviderEnabled(provider: String) {
            Log.d("mrwang", "onProviderEnabled")
            //开始使用位置提供器的时候回调
        }

        // Stops updates without calling the callback, so a pending request ends with no result.
        override fun onProviderDisabled(provider: String) {
            Log.d("mrwang", "onProviderDisabled")
            //位置提供器关闭的时候回调

            manager.removeUpdates(this)
            lManager = null
        }
    }

    private fun lacksLocationPermission(context: Context): Boolean {
        // True only on API 23 and up when both fine and coarse are denied; one granted is enough,
        // and older versions always count as granted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
    }

    /**
     * Blocks on Geocoder, so it is only called from the threads started above.
     */
    private fun getAddress(context: Context, location: Location?, listener: (List<Address>?) -> Unit = {}) {
        var result: List<Address>? = null
        try {
            if (location != null) {
                val gc = Geocoder(context, Locale.getDefault())
                // Asks for at most one address; the returned list may be empty.
                result = gc.getFromLocation(
                        location.latitude,
                        location.longitude, 1)
            }
        } catch (e: Exception) {
            // Any failure leaves result null, which the callback still receives.
            e.printStackTrace()
            Log.d("mrwang", "Exception:" + kotlin.Unit)
            e.printStackTrace()
        }

        Log.d("mrwang", "result:$result")

        // Runs on the background thread, so a caller touching views must switch to the main thread
        // itself.
        listener.invoke(result)
    }
}
