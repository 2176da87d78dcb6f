package com.zenneto.util

import android.content.Context
import android.location.Location
import com.zenneto.AumApp

/**
 * Reads the last position that Ac_Location stored in the preferences.
 */
class LocationUtils {

    /**
     * Null while no position is stored.
     */
    val location: Location?
        get() {
            val sharedPref = AumApp.context.getSharedPreferences("AUM_Preferences", Context.MODE_PRIVATE)
            if (!sharedPref.contains("Pref_Location_Latitude") || !sharedPref.contains("Pref_Location_Longitude")) return null
            val location = Location("preferences")
            location.latitude = sharedPref.getFloat("Pref_Location_Latitude", 0f).toDouble()
            location.longitude = sharedPref.getFloat("Pref_Location_Longitude", 0f).toDouble()
            return location
        }
}
