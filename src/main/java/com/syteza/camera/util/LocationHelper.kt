/*
 * Keeps one process-wide instance that registers a single listener with the GPS and network
 * providers and caches the latest fix under one lock. connect() checks permission, registers the
 * listener with each provider present, and seeds the cache with the newer of their last known
 * fixes. Callbacks then arrive on the main looper and overwrite the cache. disconnect()
 * unregisters the listener but keeps the cache, so getCurrentLocation() can still return an older
 * fix after updates stop.
 */
package com.syteza.camera.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.syteza.camera.developer.debug.Log

/**
 * Keeps the device's latest location for geotagging. connect() starts listening to the GPS and
 * network providers once location permission is granted, and disconnect() stops it;
 * getCurrentLocation() gives the newest fix seen, or null before the first one.
 */
class LocationHelper private constructor() {

    companion object {
        private val TAG = Log.Tag("LocationHelper")
        /**
         * Updates come at most about once a second, and a minimum distance of 0 metres means a fix
         * is delivered even when the device has not moved.
         */
        private const val MIN_TIME_MS = 1000L
        private const val MIN_DISTANCE_M = 0f

        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls to getInstance() still
         * create only one instance.
         */
        private val sInstance: LocationHelper by lazy { LocationHelper() }

        fun getInstance(): LocationHelper = sInstance
    }

    /**
     * Guards mLastLocation and mConnected, which connect() and disconnect() change on the caller's
     * thread while the listener writes from the main looper.
     */
    private val mLock = Any()
    private var mLocationManager: LocationManager? = null
    private var mLastLocation: Location? = null
    private var mConnected = false

    private val mListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            synchronized(mLock) {
                // Each delivered fix replaces the cache without a time check, unlike the seeding
                // in connect().
                mLastLocation = location
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

    private fun hasPermission(context: Context): Boolean =
        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

    /** Starts location updates; does nothing without permission or when already connected. */
    @SuppressLint("MissingPermission")
    fun connect() {
        val context = AndroidContext.instance().get()
        synchronized(mLock) {
            // Repeated connect() calls return here, so the listener is not registered a second
            // time.
            if (mConnected) return
            if (!hasPermission(context)) {
                Log.w(TAG, "connect: no location permission")
                return
            }
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                ?: return
            mLocationManager = manager
            // GPS is tried first, and a network last-known fix replaces the GPS one only when its
            // time is later: times 5000 and 7000 keep the network fix.
            for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                try {
                    if (!manager.allProviders.contains(provider)) continue
                    manager.requestLocationUpdates(
                        provider, MIN_TIME_MS, MIN_DISTANCE_M, mListener, Looper.getMainLooper()
                    )
                    val last = manager.getLastKnownLocation(provider)
                    if (last != null && isNewer(last, mLastLocation)) {
                        mLastLocation = last
                    }
                    // Set once any provider registers. If every provider is absent or throws, the
                    // flag stays false and a later connect() tries again.
                    mConnected = true
                } catch (e: SecurityException) {
                    Log.e(TAG, "connect: $provider", e)
                } catch (e: IllegalArgumentException) {
                    Log.e(TAG, "connect: $provider", e)
                }
            }
        }
    }

    /** Stops location updates until the next connect(); the newest location is kept. */
    fun disconnect() {
        synchronized(mLock) {
            if (!mConnected) return
            // removeUpdates drops the listener from every provider it was registered with, and
            // mLastLocation is left as it is.
            mLocationManager?.removeUpdates(mListener)
            mConnected = false
        }
    }

    /** The newest location seen since the first connect(), or null. */
    fun getCurrentLocation(): Location? {
        synchronized(mLock) {
            return mLastLocation
        }
    }

    /**
     * A null current fix always loses, and equal times keep the current one.
     */
    private fun isNewer(candidate: Location, current: Location?): Boolean =
        current == null || candidate.time > current.time
}
