/*
 * Shows a screen that lists several profile fields, one row per entry in the pipe-separated labels
 * and keys handed to newInstance, and opens a sub-editor when a row is tapped. Each row is matched
 * to its ConfigField in the activity's realmConfig. Its look comes from the pending edits in the
 * activity's shared paramsProfileEdit map, or else from the stored profile item: pink bold when
 * empty, a count for multi-value fields, a check for a single value. The rows are rebuilt by init
 * when the view is created visible and again each time the fragment is shown. The label, key and
 * value lists, plus the title, survive recreation through the saved-instance Bundle.
 */
package com.zenneto.ui.fragment.logged.acount.edit

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import butterknife.BindView
import butterknife.ButterKnife

import com.adopteunmec.androides.R
import com.zenneto.AumApp
import com.zenneto.data.model.config.ConfigField
import com.zenneto.data.model.user.account.Account
import com.zenneto.ui.activity.main.Ac_Logged
import com.zenneto.ui.adapter.edit.Ad_EditPicker
import com.zenneto.ui.fragment.base.F_Base
import com.zenneto.util.Utils
import com.google.gson.Gson

import java.util.Locale

class F_ProfileEditMultifields : F_Base() {
    private lateinit var mActivity: Ac_Logged
    private var mTitle: String? = null

    /**
     * mLabel, mKey and mValue are matched by index: row i shows mLabel[i] and edits the config
     * field whose id is mKey[i].
     */
    private val mAdapter: ArrayList<Ad_EditPicker> = ArrayList()
    private val mLabel: ArrayList<String> = ArrayList()
    /**
     * mKey and mValue are vars so the restore in onCreateView can swap in the saved lists.
     */
    private var mKey: MutableList<String> = ArrayList()
    private var mValue: MutableList<String> = ArrayList()

    @BindView(R.id.toolbar) lateinit var mToolbar: Toolbar
    @BindView(R.id.toolbar_title) lateinit var mToolbarTitle: TextView
    @BindView(R.id.content) lateinit var mContent: LinearLayout

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.f_profile_edit_multifields, container, false)
        ButterKnife.bind(this, root)
        mActivity = activity as Ac_Logged

        if (savedInstanceState != null) {
            savedInstanceState.getStringArrayList("SAVEINSTANCE_VALUE")?.let { mValue = it }
            savedInstanceState.getStringArrayList("SAVEINSTANCE_KEY")?.let { mKey = it }
            // mLabel is a val, so the saved labels are appended to it instead of replacing it.
            savedInstanceState.getStringArrayList("SAVEINSTANCE_LABEL")?.let { mLabel.addAll(it) }
            mTitle = savedInstanceState.getString("SAVEINSTANCE_TITLE")
        }

        // After the restore above, which gives back the title it shows.
        setToolbar()

        // A fragment created hidden builds its rows later, in onHiddenChanged, when it is shown.
        if (!isHidden) {
            init()
        }

        return root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copies are made because putStringArrayList takes an ArrayList, while these fields are
        // typed as MutableList.
        outState.putStringArrayList("SAVEINSTANCE_VALUE", ArrayList(mValue))
        outState.putStringArrayList("SAVEINSTANCE_KEY", ArrayList(mKey))
        outState.putStringArrayList("SAVEINSTANCE_LABEL", mLabel)
        outState.putString("SAVEINSTANCE_TITLE", mTitle)
    }

    private fun setToolbar() {
        mActivity.setSupportActionBar(mToolbar)
        // The toolbar's own title is cleared so that only mToolbarTitle shows the text.
        mToolbar.title = null
        mToolbar.navigationIcon = Utils.getVectorDrawable(R.drawable.ic_arrow_left_pink)
        mToolbar.setNavigationOnClickListener { mActivity.onBackPressed() }
        setHasOptionsMenu(false)

        mToolbarTitle.text = mTitle
    }

    /**
     * Each showing re-applies the toolbar and rebuilds the rows, so edits made on the sub-screen
     * appear. Hiding writes the adapter values back to the shared map.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            setToolbar()
            init()
        } else {
            onBackPressed()
        }
    }

    private fun init() {
        val account = mActivity.realm.where(Account::class.java).findFirst()
        // init runs on every showing: the rows of the one before go first.
        mContent.removeAllViews()
        for ((i, itemLabel) in mLabel.withIndex()) {
            val item = LayoutInflater.from(context).inflate(R.layout.bloc_profile_edit_value, null)

            val name = item.findViewById<TextView>(com.zenneto.R.id.value)
            name.text = itemLabel.lowercase(Locale.getDefault())

            // A key with no matching ConfigField gets no row; the continue also skips the click
            // listener.
            val configField = mActivity.realmConfig.where(ConfigField::class.java).equalTo("id", mKey.get(i)).findFirst()

            if (configField == null) continue

            var isAdd = true

            // Size and weight rows are still built and wired, but they are left off the screen
            // when the field has no valueSetup.
            if (configField.id == "size" ||
                    configField.id == "weight") {
                if (configField.valueSetup == null) isAdd = false
            }

            // A field without displayEdit has nothing to open, so it is skipped.
            val configEdit = configField.displayEdit ?: continue

            val profile = account!!.user!!.profile!!
            val profileItem = profile.getItem(mKey.get(i))

            // Multi-value fields are stored under "<id>[]" plus one entry per selected value
            if (mActivity.paramsProfileEdit.containsKey("${configField.id!!}[]")) {
                // Counts the non-empty entries whose key, up to its first '[', equals the id,
                // leaving out the "<id>[]" marker. For example, "hobby[]", "hobby[0]"="3" and
                // "hobby[1]"="" give count 1.
                var count = 0
                for ((key, value) in mActivity.paramsProfileEdit) {
                    if (key == "${configField.id!!}[]") continue

                    if (key.substringBefore('[') == configField.id) {
                        if (value!!.isNotEmpty()) {
                            count++
                        }
                    }
                }
                // A multi-value field with no chosen entries is marked as missing.
                if (count < 1) {
                    name.setTextColor(AumApp.getColor(R.color.pink))
                    name.setTypeface(null, Typeface.BOLD)
                } else {
                    val number = item.findViewById<TextView>(com.zenneto.R.id.value_number)
                    number.text = count.toString()
                }
            } else if (mActivity.paramsProfileEdit.containsKey(configField.id!!) &&
                    mActivity.paramsProfileEdit[configField.id!!] != null &&
                    mActivity.paramsProfileEdit[configField.id!!]!!.isNotEmpty()) {
                // The branches are tried in order: a non-empty pending value shows a check. No
                // stored item and no pending key, or a pending value that is null or empty, shows
                // pink bold. Only after those does the stored profile item decide.
                val check = item.findViewById<View>(com.zenneto.R.id.value_check)
                check.visibility = View.VISIBLE
            } else if (profileItem == null &&
                    !mActivity.paramsProfileEdit.containsKey(configField.id!!)) {
                name.setTextColor(AumApp.getColor(R.color.pink))
                name.setTypeface(null, Typeface.BOLD)
            } else if (mActivity.paramsProfileEdit.containsKey(configField.id!!) &&
                    mActivity.paramsProfileEdit[configField.id!!] == null) {
                name.setTextColor(AumApp.getColor(R.color.pink))
                name.setTypeface(null, Typeface.BOLD)
            } else if (mActivity.paramsProfileEdit.containsKey(configField.id!!) &&
                    mActivity.paramsProfileEdit[configField.id!!]!!.isEmpty()) {
                name.setTextColor(AumApp.getColor(R.color.pink))
                name.setTypeface(null, Typeface.BOLD)
            } else if (profileItem != null) {
                try {
                    // A stored JSON array shows its length: "[2,5,9]" shows 3. Text that is not an
                    // array throws, and the row shows a check instead.
                    val json = Gson().fromJson(profileItem.json, Array<Any>::class.java)
                    val number = item.findViewById<TextView>(com.zenneto.R.id.value_number)
                    number.text = json.size.toString()
                } catch (e: Exception) {
                    val check = item.findViewById<View>(com.zenneto.R.id.value_check)
                    check.visibility = View.VISIBLE
                }
            }

            item.setOnClickListener {
                val bundle = Bundle()

                // Size and weight always open as a wheel, whatever type displayEdit gives.
                if (configField.id == "size" ||
                        configField.id == "weight") {
                    bundle.putString("EXTRA_TYPE", "wheel")
                } else {
                    bundle.putString("EXTRA_TYPE", configEdit.type)
                }

                bundle.putString("EXTRA_TITLE", configEdit.label)
                bundle.putString("EXTRA_KEY", configField.id)

                // The current value comes from the plain pending entry first, then from all
                // entries of a multi-value field, then from the stored JSON.
                if (mActivity.paramsProfileEdit.containsKey(configField.id!!)) {
                    bundle.putString("EXTRA_VALUE", mActivity.paramsProfileEdit[configField.id!!])
                } else if (mActivity.paramsProfileEdit.containsKey("${configField.id!!}[]")) {
                    val builder = StringBuilder()
                    // Every entry whose key starts with the id is appended, the "<id>[]" marker
                    // included, each followed by '|'. The string therefore ends with a pipe.
                    for ((key, value) in mActivity.paramsProfileEdit) {
                        if (key.substringBefore('[') == configField.id) {
                            builder.append(value).append("|")
                        }
                    }
                    bundle.putString("EXTRA_VALUE", builder.toString())
                } else {
                    if (profileItem != null) bundle.putString("EXTRA_VALUE", profileItem.json)
                }

                // A max of zero or less means no limit, so EXTRA_MAX is left out.
                if (configEdit.max_checked > 0) {
                    bundle.putInt("EXTRA_MAX", configEdit.max_checked)
                }

                mActivity.toProfileEditSub(bundle)
            }

            if (isAdd) mContent.addView(item)
        }
    }

    /**
     * Writes each adapter's value into the shared map under the key at the same index, so mAdapter
     * and mKey must line up by position.
     */
    private fun onBackPressed() {
        for ((i, adapter) in mAdapter.withIndex()) {
            mActivity.paramsProfileEdit[mKey[i]] = adapter.value
        }
    }

    companion object {
        /**
         * The label, key and value strings are split on a literal '|' with trailing empty parts
         * dropped: "Height|Weight|" gives [Height, Weight]. With a non-null bundle, all three
         * extras must be present or the !! throws.
         */
        fun newInstance(bundle: Bundle?): F_ProfileEditMultifields {
            val fragment = F_ProfileEditMultifields()
            fragment.mKey.clear()
            fragment.mValue.clear()
            if (bundle != null) {
                fragment.mTitle = bundle.getString("EXTRA_TITLE")
                fragment.mLabel.addAll(bundle.getString("EXTRA_LABEL")!!.split("\\|".toRegex()).dropLastWhile { it.isEmpty() })
                fragment.mKey.addAll(bundle.getString("EXTRA_KEY")!!.split("\\|".toRegex()).dropLastWhile { it.isEmpty() })
                fragment.mValue.addAll(bundle.getString("EXTRA_VALUE")!!.split("\\|".toRegex()).dropLastWhile { it.isEmpty() })
            }
            return fragment
        }
    }
}
