/*
 * Base activity that tracks the device position through the fused location provider and keeps it
 * in shared preferences. onCreate builds a high-accuracy request on a ten-minute interval and
 * creates the callback. If both location permissions are held, it also reads the last known
 * position. onResume then starts periodic updates, and onDestroy removes them. Every fix goes
 * through saveLocation, which records the coordinates, sometimes sends them to the backend, and
 * marks geolocation ready. Readiness is also set by setupLocation when a location is known, or by
 * an OK result for request code 201, and each time it is announced with a GeolocReady event.
 */
package com.zenneto.ui.activity.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.adopteunmec.androides.R
import com.zenneto.AumApp
import com.zenneto.data.event.GeolocReady
import com.zenneto.network.HttpsClient
import com.zenneto.network.callback.base.EmptyCallback
import com.zenneto.network.service.S_Geo
import com.zenneto.util.LocationUtils
import com.zenneto.util.ui.UIUtils
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import org.greenrobot.eventbus.EventBus

open class Ac_Location : Ac_Aum() {

	/**
	 * Becomes true at the first saved fix or other ready signal and is never reset; only this
	 * class writes it.
	 */
	var geolocReady = false
		private set

	private var mLocationRequest: LocationRequest? = null
	private var mFusedLocationClient: FusedLocationProviderClient? = null
	private var mLocationCallback: LocationCallback? = null

	/**
	 * Milliseconds used both as the update interval and as the minimum gap between backend sends:
	 * 600000 ms is ten minutes.
	 */
	private val geolocSendTimer = 600000L

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// start location
		mLocationRequest = createLocationRequest()

		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
		// Both fine and coarse permissions must be granted; without them no last location is read
		// here, and updates start only when a later permission check passes.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// instantly get last location if already authorised for location service
			mFusedLocationClient!!.lastLocation.addOnSuccessListener(this, { location -> saveLocation(location) })
		}

		// Created before onResume, which hands it to requestLocationUpdates; each fix in a batch
		// is saved in delivery order.
		mLocationCallback = object : LocationCallback() {
			override fun onLocationResult(locationResult: LocationResult?) {
				for (location in locationResult!!.locations) {
					saveLocation(location)
				}
			}
		}
	}

	private fun createLocationRequest(): LocationRequest {
		return LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(geolocSendTimer)
	}

	override fun onResume() {
		super.onResume()

		// Registers the same callback on each resume; removal happens only in onDestroy through
		// stopLocationUpdates.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& mFusedLocationClient != null) {
			// start auto refresh
			mFusedLocationClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback!!, null)
		}
	}

	override fun onDestroy() {
		stopLocationUpdates()
		super.onDestroy()
	}

	private fun stopLocationUpdates() {
		if (mFusedLocationClient != null) {
			mFusedLocationClient!!.removeLocationUpdates(mLocationCallback!!)
		}
	}

	fun setupLocationService() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			setupLocation()
		}
	}

	private fun setupLocation() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			if (mFusedLocationClient != null) {
				mFusedLocationClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback!!, null)
			}
			// With no known location an error message is broadcast, and readiness waits for
			// saveLocation to receive a fix.
			if (LocationUtils().location == null) {
				// no known location yet
				UIUtils.broadcastMessage(R.string.permission_geo_error)
			} else {
				// everything is good
				setGeolocReady()
			}
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// Only request code 201 with RESULT_OK marks readiness; other results are left to the
		// superclass.
		if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
			setGeolocReady()
		}
	}

	private fun saveLocation(location: Location?) {
		if (location != null) {
			val user = sharedPrefSecure.getString("Pref_User_Credentials")

			// A stored 0f counts as no earlier coordinate, so the very first fix is only recorded
			// and never sent.
			val lastLatitude = sharedPref.getFloat("Pref_Location_Latitude", 0f)
			val lastLongitude = sharedPref.getFloat("Pref_Location_Longitude", 0f)

			// two goals:
			// 1. record last-location
			// 2. notify the backend of the user's geoloc

			if (user != null
					/* Only while the app isn't visible */
					&& !AumApp.activityVisible
					/* Don't ping endpoint if location isn't different */
					&& lastLatitude != 0f && lastLatitude != location.latitude.toFloat()
					&& lastLongitude != 0f && lastLongitude != location.longitude.toFloat()
					/* Ping only when delay between now and last ping is greater than 10 minutes */
					&& sharedPref.getLong("Pref_Location_Send", 0) < System.currentTimeMillis() - geolocSendTimer) {
				// The timestamp is written before the request is enqueued, so the next send waits
				// ten minutes however this one ends.
				sharedPref.edit().putLong("Pref_Location_Send", System.currentTimeMillis()).apply()
				HttpsClient.getInstance().createApiService(S_Geo::class.java).sendGeolocPosition(
						location.latitude.toFloat(),
						location.longitude.toFloat()
				).enqueue(EmptyCallback.emptyCallback())
			}

			// always update shared-location
			sharedPref.edit().putFloat("Pref_Location_Latitude", location.latitude.toFloat())
					.putFloat("Pref_Location_Longitude", location.longitude.toFloat()).apply()
			// The flag stays true, so this path posts GeolocReady at most once per activity
			// instance.
			if (!geolocReady) setGeolocReady()
		}
	}

	private fun setGeolocReady() {
		geolocReady = true
		EventBus.getDefault().post(GeolocReady())
	}
}
