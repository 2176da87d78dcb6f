/*
 * Collects the user's nickname as a registration step hosted by Ac_Launch. onActivityCreated wires
 * the next button, the keyboard action and a length watcher, then init fills the field from the
 * activity's paramsInscription map, preferring a saved "pseudo" over the part of the saved email
 * before the "@". init also shows the length limits from the Realm ConfigField with id "pseudo".
 * verifPseudo checks the length against that same config, stores the encoded nickname back into
 * paramsInscription and opens the geolocation step. onHiddenChanged reruns init each time the
 * fragment is shown, so layoutView and mActivity must already be set by then.
 */
package com.zenneto.ui.fragment.launch.registeration

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.adopteunmec.androides.R
import com.zenneto.data.model.config.ConfigField
import com.zenneto.ui.activity.main.Ac_Launch
import com.zenneto.ui.fragment.base.F_Base
import com.zenneto.util.ui.UIUtils

import kotlinx.android.synthetic.main.f_registration_nickname.view.*

/**
 * This class will allow the user to choose his nickname
 */
class F_RegisterationNickname : F_Base() {

    private lateinit var layoutView: View
    private lateinit var mActivity: Ac_Launch

    companion object {
        fun newInstance(): F_RegisterationNickname {
            return F_RegisterationNickname()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        layoutView = inflater.inflate(R.layout.f_registration_nickname, container, false)

        return layoutView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host must be Ac_Launch, because init and verifPseudo read its paramsInscription and
        // realmConfig.
        mActivity = activity as Ac_Launch
        initOnClickListeners()

        layoutView.pseudo.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // && binds tighter than ||, so either an Enter key event or the Done action
                // triggers verification. Returning false still lets the default editor handling
                // run.
                if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    verifPseudo()
                }
                return false
            }
        })

        // Added once here; init() runs on every showing.
        layoutView.pseudo.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Next is enabled from 3 characters on, so "ab" disables it and "abc" enables it.
                // The config limits are only checked later, in verifPseudo.
                layoutView.next.isEnabled = layoutView.pseudo.text.toString().length > 2
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // onHiddenChanged is not called for the first display, so init runs here when the fragment
        // starts out visible.
        if (!isHidden) {
            init()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            init()
        } else {
            // Undoes the screen setup that init registered with initScreenEvent.
            deleteScrenEvent(layoutView)
        }
    }

    private fun init() {
        mActivity.hideLogo(false)
        var initDone = false

        initScreenEvent(layoutView, layoutView.layout, mActivity.emptySpaceTop, layoutView.empty_space_bottom)

        if (mActivity.paramsInscription["pseudo"] != null) {
            layoutView.pseudo.setText(Uri.decode(mActivity.paramsInscription["pseudo"].toString()))
            initDone = true
        }

        // Without a saved nickname, suggest the part of the email before the "@"
        if (!initDone && mActivity.paramsInscription["email"] != null) {
            val email = mActivity.paramsInscription["email"].toString()
            // Values in paramsInscription are URL-encoded, so the "@" is searched for as "%40".
            // For example, "jo%40mail.com" yields "jo".
            if (email.isNotEmpty() && email.contains(Uri.encode("@"))) {
                layoutView.pseudo.setText(Uri.decode(email.substring(0, email.indexOf(Uri.encode("@")))))
            }
        }

        val config = mActivity.realmConfig.where(ConfigField::class.java).equalTo("id", "pseudo")?.findFirst()
        if (config != null) {
            // format is assumed present whenever the config row exists.
            layoutView.label_explain.text = getString(R.string.inscription_pseudo_text_explain, config.format!!.min_length, config.format!!.max_length)
            layoutView.label_explain.visibility = View.VISIBLE
        }

        // Recomputed here because setText above may have filled the field without the user typing.
        layoutView.next.isEnabled = layoutView.pseudo.text.toString().length > 2
    }

    private fun initOnClickListeners() {
        layoutView.next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                verifPseudo()
            }
        })
    }

    /*
     * =================================================
     * DATA VERIFICATION
     * ================================================
     */

    /**
     * Check the pseudo length against the config and go to the next step if it is valid
     */
    private fun verifPseudo() {

        UIUtils.closeKeyboard(activity, layoutView.pseudo)
        val pseudoEntered = layoutView.pseudo.text.toString()
        var hasError = false

        val config = mActivity.realmConfig.where(ConfigField::class.java).equalTo("id", "pseudo")?.findFirst()
        // Without a config row the step cannot pass: a generic error is shown instead. A nickname
        // that is too short is reported before one that is too long.
        if (config != null) {
            if (pseudoEntered.length < config.format!!.min_length) {
                temporaryDisclaimer(getString(R.string.pseudo_min_length_error))
                hasError = true
            } else if (pseudoEntered.length > config.format!!.max_length) {
                temporaryDisclaimer(getString(R.string.pseudo_max_length_error))
                hasError = true
            }
        } else {
            temporaryDisclaimer(getString(R.string.error))
            hasError = true
        }

        if (!hasError) {
            // Stored encoded so that init can decode it when the user returns to this step.
            mActivity.paramsInscription["pseudo"] = Uri.encode(pseudoEntered)
            mActivity.toFragment("Launch_Registration_Geolocation")
        }
    }

    private fun temporaryDisclaimer(error: String) {
        layoutView.disclaimer.text = error
        layoutView.disclaimer.visibility = View.VISIBLE

        // The Handler uses the current thread's looper and hides the disclaimer 6000 ms after this
        // call.
        val handler = Handler()
        handler.postDelayed({
            layoutView.disclaimer.visibility = View.GONE
        }, 6000)
    }
}
