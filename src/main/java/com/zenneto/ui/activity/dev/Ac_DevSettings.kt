/*
 * Developer screen that lists stored settings and values for inspection and offers a few reset
 * actions. onCreate inflates the layout, wires the buttons and toolbar, then calls setUi. setUi
 * rebuilds each section by clearing its container and appending one key/value row per entry
 * through addBloc. Shared preference entries are sorted into sections by key prefix or exact name.
 * The application section reads the first stored Application record, and the geoloc section reads
 * a LocationUtils location. The clean action calls setUi again so the screen shows the state left
 * after cleaning.
 */
package com.zenneto.ui.activity.dev

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.zenneto.R
import com.zenneto.data.model.Application
import com.zenneto.ui.activity.base.Ac_Aum
import com.zenneto.util.LocationUtils
import com.zenneto.util.Utils
import com.zenneto.util.realm.AumModule
import com.zenneto.util.ui.UIUtils

class Ac_DevSettings : Ac_Aum() {

    private fun initOnClickListeners() {
        // Writes false to five tutorial flags, each with its own edit and apply, then shows a Done
        // message.
        findViewById<TextView>(R.id.restore_tuto).setOnClickListener {
                sharedPref.edit().putBoolean("Pref_Tuto_Shop", false).apply()
                sharedPref.edit().putBoolean("Pref_Tuto_Carousel", false).apply()
                sharedPref.edit().putBoolean("Pref_Tuto_Profil_Basket", false).apply()
                sharedPref.edit().putBoolean("Pref_Tuto_Profil_Charm", false).apply()
                sharedPref.edit().putBoolean("Pref_Tuto_Ninja", false).apply()
                UIUtils.broadcastMessage("Done")
            }
        findViewById<TextView>(R.id.clean_db).setOnClickListener {
                // The screen is refreshed after cleaning, but if no Application record remains,
                // its old rows stay, because that section is cleared only when a record exists.
                AumModule.cleanAllExceptAccount()
                setUi()
                UIUtils.broadcastMessage("Done")
            }

        findViewById<TextView>(R.id.test).setOnClickListener {
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.adopteunmec.androides.R.layout.ac_dev_settings)

        initOnClickListeners()

        // setup toolbar
        setSupportActionBar(findViewById(R.id.toolbar))
        // Clearing the title keeps the action bar from showing the activity label; the navigation
        // arrow set next calls onBackPressed.
        title = null
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = Utils.getVectorDrawable(com.adopteunmec.androides.R.drawable.ic_arrow_left_pink)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        setUi()
    }

    private fun setUi() {
        findViewById<TextView>(R.id.dev_build).text = getString(com.adopteunmec.androides.R.string.dev_settings_build, "4.1.5", 440)

        //
        // Application
        //
        val application = realm.where(Application::class.java).findFirst()
        // Clearing happens inside the null check, so repeated setUi calls replace the module rows
        // rather than appending duplicates only while a record exists.
        if (application != null) {
            findViewById<LinearLayout>(R.id.dev_application).removeAllViews()
            addBloc(findViewById(R.id.dev_application), "payment", application.modulePayment)
            addBloc(findViewById(R.id.dev_application), "reset_password", application.modulePasswordReset)
            addBloc(findViewById(R.id.dev_application), "friends", application.moduleFriends)
            addBloc(findViewById(R.id.dev_application), "facebook_register", application.moduleFacebookRegister)
            addBloc(findViewById(R.id.dev_application), "loop", application.moduleLoop)
            addBloc(findViewById(R.id.dev_application), "cross", application.moduleCross)
            addBloc(findViewById(R.id.dev_application), "cyril", application.moduleCyril)
            addBloc(findViewById(R.id.dev_application), "instagram", application.moduleInstagram)
            addBloc(findViewById(R.id.dev_application), "lab", application.moduleLab)
            addBloc(findViewById(R.id.dev_application), "giphy", application.moduleGiphy)
        }

        //
        // Shared Preferences
        //
        val all = sharedPref.all

        //
        // User
        //
        findViewById<LinearLayout>(R.id.dev_user).removeAllViews()
        // All preference sections walk the same map, read once above; rows appear in the map's
        // iteration order, and a key matching no section is shown nowhere.
        for ((key, value) in all) {
            if (key.startsWith("Pref_User_")) {
                addBloc(findViewById(R.id.dev_user), key, value.toString())
            }
        }

        //
        // Geoloc
        //
        findViewById<LinearLayout>(R.id.dev_geoloc).removeAllViews()
        val location = LocationUtils().location
        // A missing location makes the safe calls yield null, so both rows read "not set".
        addBloc(findViewById(R.id.dev_geoloc), "LATITUDE", location?.latitude?.toString() ?: "not set")
        addBloc(findViewById(R.id.dev_geoloc), "LONGITUDE", location?.longitude?.toString() ?: "not set")

        //
        // Filter
        //
        findViewById<LinearLayout>(R.id.dev_filter).removeAllViews()
        for ((key, value) in all) {
            if (key.startsWith("Pref_Filter_")) {
                addBloc(findViewById(R.id.dev_filter), key, value.toString())
            }
        }

        //
        // Notifs
        //
        findViewById<LinearLayout>(R.id.dev_notifs).removeAllViews()
        for ((key, value) in all) {
            if (key.startsWith("Pref_Notif_")) {
                addBloc(findViewById(R.id.dev_notifs), key, value.toString())
            }
        }

        //
        // Other
        //
        findViewById<LinearLayout>(R.id.dev_other).removeAllViews()
        for ((key, value) in all) {
            // This section collects every environment-prefixed key plus four exact key names.
            if (key.startsWith("Pref_Environment_")
                    || key == "Pref_Search_Filter"
                    || key == "Pref_Threads_Filter"
                    || key == "Pref_RGPD_Adjust"
                    || key == "Pref_Since_Clean_Database") {
                addBloc(findViewById(R.id.dev_other), key, value.toString())
            }
        }
    }


    //
    // Utils
    //
    private fun addBloc(parent: LinearLayout, key: String, value: Boolean) {
        // Module flags are converted to text, so each shows as true or false.
        addBloc(parent, key, value.toString())
    }

    private fun addBloc(parent: LinearLayout, key: String, value: String) {
        // The row is inflated with no parent, filled with key and value, then appended to the
        // given container.
        val view = View.inflate(this, com.adopteunmec.androides.R.layout.item_dev_pref, null)
        val keyView: TextView = view.findViewById(R.id.key)
        val valueView: TextView = view.findViewById(R.id.value)

        keyView.text = key
        valueView.text = value
        parent.addView(view)
    }
}
