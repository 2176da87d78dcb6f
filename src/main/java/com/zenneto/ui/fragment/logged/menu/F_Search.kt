/*
 * A search screen that shows a grid of user profiles for one of several search types: filter-based
 * advance, geolocated, cross, hashtag, typed magic query and spoken audio query. The current type
 * lives in shared preferences under "Pref_Search_Filter" and in mSearchType, which is also the
 * Realm id of the stored Users_List and Util_NextUrl for that type. init decides from the stored
 * list whether to show it, refresh it or send a first request; search picks the endpoint and
 * enqueues the one shared searchCallback, built around SearchCallback(this), with loadMore feeding
 * later pages to the same callback. cleanSearch switches type by writing the preference, dropping
 * the adapter and calling init again. The speech recognizer is created in onResume and destroyed
 * in onStop, and recognized text goes through searchAudio to the magic endpoint.
 */
package com.zenneto.ui.fragment.logged.menu

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenneto.AumApp
import com.zenneto.R
import com.zenneto.data.event.GeolocReady
import com.zenneto.data.model.Application
import com.zenneto.data.model.base.ApiReturn
import com.zenneto.data.model.user.User
import com.zenneto.data.model.user.account.Account
import com.zenneto.data.model.user.other.Users_List
import com.zenneto.data.model.util.Util_NextUrl
import com.zenneto.network.HttpsClient
import com.zenneto.network.callback.AumCallback
import com.zenneto.network.callback.base.BaseCallback
import com.zenneto.network.callback.base.CharmCallback
import com.zenneto.network.service.S_Application
import com.zenneto.network.service.S_Search
import com.zenneto.network.service.S_User
import com.zenneto.ui.activity.main.Ac_Logged
import com.zenneto.ui.adapter.Ad_LoopSamples
import com.zenneto.ui.adapter.Ad_Users
import com.zenneto.ui.fragment.base.F_BaseEvent
import com.zenneto.util.LocationUtils
import com.zenneto.util.Utils
import com.zenneto.util.ui.UIUtils

import kotlinx.android.synthetic.main.f_search.view.*

import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Also acts as the listener for loop sample taps and for the user-card actions: charm, thread,
 * profile and paging.
 */
class F_Search : F_BaseEvent(), Ad_LoopSamples.OnActionListener, Ad_Users.OnActionListener {

    /**
     * Read from the "EXTRA_SEARCH_BACK" extra in newInstance; when true, setToolbar adds a back
     * arrow that calls the activity's onBackPressed.
     */
    private var back: Boolean = false
    internal lateinit var mActivity: Ac_Logged
    /**
     * Assigned in onCreateView, and every synthetic view access goes through it, so no UI method
     * may run before the view is inflated.
     */
    lateinit var layoutView: View

    /**
     * The first Account row in Realm, reloaded each time the fragment is shown again; its sex
     * value picks the cross titles and messages and one adapter flag.
     */
    internal var mAccount: Account? = null
    /**
     * For hashtag searches init sets this to "Search_Hashtag" followed by the id, for example
     * "Search_Hashtag12", so each hashtag keeps its own stored list, while setTitle sets the bare
     * "Search_Hashtag".
     */
    internal lateinit var mSearchType: String
    /**
     * Only read inside newInstance, where it is written to the search-type preference before the
     * fragment starts.
     */
    private var mSearchTypeRedirect: String? = null
    /**
     * Set to true right before every first-page request and to false in the search branch that
     * sends no request.
     */
    internal var mFirstGet = false
    /**
     * Mirrors the last setLoader call; onHiddenChanged and cleanSearch skip starting another
     * search while it is true.
     */
    private var mSearching = false
    /**
     * Set by newInstance for a magic redirect; setTitle gives the query field focus once and then
     * clears it.
     */
    private var mMagicSearchNeedFocus: Boolean = false

    /**
     * A non-null hashtag switches setTitle and init into hashtag mode regardless of the stored
     * preference.
     */
    private var hashtag: String? = null
    private var hashtagId: String? = null
    private var hashtagLabel: String? = null

    /**
     * One callback shared by every search, magic, audio and next-page request; it and
     * loopSamplesCallback are created in initCallbacks, so the enqueue calls that unwrap them with
     * !! must come after onActivityCreated.
     */
    private var searchCallback: BaseCallback<ApiReturn>? = null
    private var loopSamplesCallback: BaseCallback<ApiReturn>? = null
    /**
     * Only ever set to true, by setVisibility when the loop module and the account feature are
     * both on; it gates the loop samples request.
     */
    private var canInitLoopSamples: Boolean = false
    private var mAdapterloopSamples: Ad_LoopSamples? = null

    /**
     * Reset to null by cleanSearch, so the next setList builds a new adapter with the geoloc and
     * cross flags of the new type.
     */
    private var mAdapter: Ad_Users? = null
    /**
     * The last non-magic type passed to cleanSearch; clearing the query text goes back to it, or
     * to "Search_Advance" if none was set yet.
     */
    private var oldKey: String? = null
    /**
     * Vertical scroll offsets per search type, written by the list's scroll listener and replayed
     * by setList when called with geoloc set to true.
     */
    private var saveScrollAdvance: Int = 0
    private var saveScrollAudio: Int = 0
    private var saveScrollCross: Int = 0
    private var saveScrollGeoloc: Int = 0

    // Audio
    private var speechRecognizer: SpeechRecognizer? = null
    /**
     * Toggled by the recognition listener and by the record button; it decides whether a tap on
     * the button stops listening or starts it.
     */
    private var isRecording: Boolean = false
    /**
     * The last spoken or sample query; the Search_Audio branch of search resends it and sends
     * nothing while it is null or empty.
     */
    internal var magic_title_resultValue: String? = null

    /**
     * Collapses every hashtag type to one value for UI branching, for example "Search_Hashtag12"
     * gives "Search_Hashtag" while "Search_Geoloc" is returned unchanged; reading it before
     * mSearchType is assigned throws, because mSearchType is lateinit.
     */
    internal val key: String
        get() = if (mSearchType.contains("Search_Hashtag")) {
            "Search_Hashtag"
        } else {
            mSearchType
        }

    /**
     * True only when the "Pref_No_Filter_Geoloc" preference is on and both stored coordinates are
     * non-zero, so latitude 48.8 with longitude 0 gives false.
     */
    private val filterByNearMe: Boolean
        get() {
            val filterByNearMe = sharedPref.getBoolean("Pref_No_Filter_Geoloc", false)
            val latitude = sharedPref.getFloat("Pref_Location_Latitude", 0f)
            val longitude = sharedPref.getFloat("Pref_Location_Longitude", 0f)

            return filterByNearMe && latitude != 0f && longitude != 0f
        }

    /**
     * Builds the request parameters from every preference whose key starts with "Pref_Filter_", a
     * 12-character prefix, hence substring(12); each call returns a new map, so search can add geo
     * keys without touching the stored preferences.
     */
    private val sharedFilter: HashMap<String, Any>
        get() {
            val shared = HashMap<String, Any>()
            val prefs = sharedPref.all

            for ((key, value) in prefs) {
                if (key.startsWith("Pref_Filter_")) {
                    // With near-me filtering on, the place filters are left out because search
                    // sends the device coordinates instead.
                    if (filterByNearMe && (key == "Pref_Filter_country" || key == "Pref_Filter_region" || key == "Pref_Filter_subregion" || key == "Pref_Filter_city")) {
                        continue
                    }

                    // Range bounds become bracketed keys, for example "Pref_Filter_age_Min" set to
                    // 18 becomes "age[min]" with value "18".
                    if (key.contains("_Min")) {
                        val type = key.substring(12, key.indexOf("_Min"))
                        shared["${type}[min]"] = value.toString()
                    } else if (key.contains("_Max")) {
                        val type = key.substring(12, key.indexOf("_Max"))
                        shared["${type}[max]"] = value.toString()
                    } else if (value.toString().contains("|")) {
                        val prefList = value.toString().split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (prefList.isNotEmpty()) {
                            val prefListArray = prefList.copyOfRange(1, prefList.size)

                            when {
                                prefListArray.size == 1 -> shared[key.substring(12)] = prefListArray[0]
                                prefListArray.size > 1 -> for (i in prefListArray.indices) {
                                    val pref = prefListArray[i]
                                    shared[key.substring(12) + "[" + i + "]"] = pref
                                }
                            }
                        }
                    } else {
                        // Any other value is sent under its name without the prefix, except an
                        // empty string, which adds no key.
                        val isNullValue = value.toString().isEmpty()

                        if (!isNullValue) {
                            shared[key.substring(12)] = value.toString()
                        }
                    }
                }
            }

            return shared
        }

    /**
     * Both callbacks are wrapped in BaseCallback with the activity; search results go to
     * SearchCallback, which receives this fragment.
     */
    private fun initCallbacks() {
        searchCallback = BaseCallback(mActivity, SearchCallback(this))

        loopSamplesCallback = BaseCallback(mActivity, object : Callback<ApiReturn> {
            override fun onResponse(call: Call<ApiReturn>, response: Response<ApiReturn>) {
                // Only the "Callback_Success" outcome is handled; every other outcome, like
                // onFailure, leaves the samples panel as it is.
                when (AumCallback.BaseCallback.onResponse(response)) {
                    "Callback_Success" -> {
                        val loopSamples = response.body()?.meta?.examples

                        // A null list of examples is treated like an empty one, and neither
                        // creates nor updates the adapter.
                        if (loopSamples?.isNotEmpty() ?: false) {
                            // The layout manager and the adapter are built on the first successful
                            // response and reused afterwards, with later responses only replacing
                            // the adapter data.
                            if (layoutView.search_loop_samples.layoutManager == null) {
                                layoutView.search_loop_samples.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                            }
                            if (mAdapterloopSamples == null) {
                                mAdapterloopSamples = Ad_LoopSamples(response.body()?.meta?.examples)
                                mAdapterloopSamples?.setListener(this@F_Search)
                                layoutView.search_loop_samples.adapter = mAdapterloopSamples
                            } else {
                                mAdapterloopSamples?.update(response.body()?.meta?.examples)
                                mAdapterloopSamples?.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ApiReturn>, t: Throwable) {
            }
        })
    }

    private fun initOnClickListeners() {
        // Retry reloads with refresh and clean, so the stored list is shown again and a new first
        // page is requested.
        layoutView.retry.setOnClickListener { init(true, true) }
        layoutView.search_query_text_clean.setOnClickListener {
            layoutView.search_query_text.text = null

            UIUtils.closeKeyboard(mActivity, layoutView.search_query_text)

            // Leaving the query goes back to the type used before the magic search instead of
            // staying on "Search_Magic".
            cleanSearch(oldKey ?: "Search_Advance")
        }

        // Each type tab scrolls the list to the top when its type is already active, and otherwise
        // switches type through cleanSearch.
        layoutView.search_search.setOnClickListener {
            if (key == "Search_Advance") {
                layoutView.list.smoothScrollToPosition(0)
            } else {
                cleanSearch("Search_Advance")
            }
        }

        layoutView.search_geoloc.setOnClickListener {
            if (key == "Search_Geoloc") {
                layoutView.list.smoothScrollToPosition(0)
            } else {
                cleanSearch("Search_Geoloc")
            }
        }

        layoutView.search_cross.setOnClickListener {
            if (key == "Search_Cross") {
                layoutView.list.smoothScrollToPosition(0)
            } else {
                cleanSearch("Search_Cross")
            }
        }

        layoutView.search_audio.setOnClickListener {
            if (key == "Search_Audio") {
                layoutView.list.smoothScrollToPosition(0)
            } else {
                cleanSearch("Search_Audio")
            }
        }

        // Magic
        layoutView.search_magic_clean.setOnClickListener {
            // Clearing the shown query also clears the stored value, so a later Search_Audio
            // refresh sends no request.
            magic_title_resultValue = null
            layoutView.magic_title_result.text = null
            layoutView.magic_title_result_bloc.visibility = View.GONE
        }

        layoutView.search_audio_record.setOnClickListener {
            // Without microphone permission an error with no retry button is shown and the
            // activity is asked to explain and request it with code 102; nothing is recorded on
            // this tap.
            if (ContextCompat.checkSelfPermission(AumApp.context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                setError(R.string.permission_micro, false)

                mActivity.permissionExplanation(arrayOf(Manifest.permission.RECORD_AUDIO), 102)
                return@setOnClickListener
            }

            if (isRecording) {
                // The recognizer is created in onResume, so these unwraps depend on onResume
                // having run since the last onStop.
                speechRecognizer!!.stopListening()
                isRecording = false

                setLoaderAudioSearch(isRecording)
            } else {
                // The intent asks for free-form dictation in the given language and names this
                // package as the caller; results arrive in the listener from createListener.
                val speechRecognizerIntent = Intent()
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es-ES")
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mActivity.packageName)
                speechRecognizer!!.startListening(speechRecognizerIntent)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layoutView = inflater.inflate(R.layout.f_search, container, false)
        return layoutView
    }

    /**
     * The order matters: mActivity is needed by the callbacks, the callbacks must exist before
     * init enqueues a request, and setToolbar runs setTitle, which assigns mSearchType before
     * anything reads it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mActivity = activity as Ac_Logged
        mAccount = mActivity.realm.where(Account::class.java).findFirst()

        initCallbacks()
        initOnClickListeners()
        setToolbar()

        layoutView.pull_to_refresh.setOnRefreshListener { init(true) }

        Utils.resetAgeFilter(sharedPref)

        // A fragment added while hidden does not load here; onHiddenChanged loads it when it is
        // shown.
        if (!isHidden) {
            init(true, true)
        }

        // The Done action sends the typed text as a magic search, stops any running recognition
        // and closes the keyboard; other actions return false so default handling applies.
        layoutView.search_query_text.setOnEditorActionListener { textView, action, _ ->
            var handled = false

            when (action) {
                EditorInfo.IME_ACTION_DONE -> {
                    searchMagic(textView.text.toString())

                    if (speechRecognizer != null) {
                        speechRecognizer!!.stopListening()
                        speechRecognizer!!.cancel()
                    }

                    UIUtils.closeKeyboard(mActivity, layoutView.search_query_text)

                    handled = true
                }
            }

            handled
        }

        layoutView.search_query_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The clear button is visible only while the field holds at least one character.
                if (s.toString().count() > 0) {
                    layoutView.search_query_text_clean.visibility = View.VISIBLE
                } else {
                    layoutView.search_query_text_clean.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * setTitle must run before the menu check below because it assigns the mSearchType read there;
     * the filter-edit menu exists only for the advance search.
     */
    private fun setToolbar() {
        mActivity.setSupportActionBar(layoutView.toolbar)
        layoutView.toolbar.title = null
        if (back) {
            layoutView.toolbar.navigationIcon = Utils.getVectorDrawable(R.drawable.ic_arrow_left_pink)
            layoutView.toolbar.setNavigationOnClickListener { mActivity.onBackPressed() }
        }

        setTitle()

        if (mSearchType == "Search_Advance") {
            setHasOptionsMenu(true)
        } else {
            setHasOptionsMenu(false)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            // The account is read again so titles and adapter flags use the row currently stored.
            mAccount = mActivity.realm.where(Account::class.java).findFirst()
            setToolbar()
            // A search already loading (started by the filter's validation) is not sent twice.
            if (!mSearching) init(false, true)
        } else {
            UIUtils.closeKeyboard(activity, layoutView.search_query_text)
        }
    }

    override fun onResume() {
        super.onResume()

        // A recognizer is created only if onStop has released the previous one or none exists yet.
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context)
            speechRecognizer!!.setRecognitionListener(createListener())
        }
    }

    override fun onStop() {
        super.onStop()

        // The recognizer is cancelled and then destroyed, a RuntimeException from destroy is
        // ignored, and the reference is cleared so onResume builds a fresh one.
        if (speechRecognizer != null) {
            speechRecognizer!!.cancel()
            try {
                speechRecognizer!!.destroy()
            } catch (r: RuntimeException) {
            }
            speechRecognizer = null
        }
    }

    // region ui

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.f_search, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item!!.itemId) {
            // The edit item opens the activity's search filter screen.
            R.id.menu_edit -> {
                mActivity.toSearchFilter()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Sets mSearchType to the stored preference, defaulting to "Search_Advance", or to the bare
     * "Search_Hashtag", then updates the tab highlight and the title for that type.
     */
    private fun setTitle() {
        mSearchType = if (hashtag == null) {
            sharedPref.getString("Pref_Search_Filter", "Search_Advance")
        } else {
            "Search_Hashtag"
        }

        setSearchFilterLayout(key)

        layoutView.title.text = when (key) {
            "Search_Advance" -> {
                AumApp.getString(R.string.search_advance_title)
            }
            "Search_Geoloc" -> {
                // The geoloc title prefers the account's geoloc_event text and falls back to the
                // generic string.
                if (mAccount?.geoloc_event != null) {
                    mAccount?.geoloc_event
                } else {
                    AumApp.getString(R.string.search_geoloc_title)
                }
            }
            "Search_Cross" -> {
                // A sex value of 0 picks the boy variant of the cross title; any other value picks
                // the girl variant.
                if (mAccount!!.sex == 0) {
                    AumApp.getString(R.string.search_cross_boy_title)
                } else {
                    AumApp.getString(R.string.search_cross_girl_title)
                }
            }
            "Search_Hashtag" -> {
                // Hashtag mode hides the query bar and the type tabs, so the user cannot switch
                // type from here.
                layoutView.search_query.visibility = View.GONE
                layoutView.search_filter.visibility = View.GONE

                AumApp.getString(R.string.search_hashtag_title, hashtagLabel)
            }
            "Search_Magic", "Search_Audio" -> AumApp.getString(R.string.search_magic_title)
            else -> ""
        }

        if (mMagicSearchNeedFocus) {
            layoutView.search_query_text.getFocus(mActivity)
            mMagicSearchNeedFocus = false
        }
    }

    /**
     * With a non-empty stored list, refresh false only shows it and refresh true shows it and then
     * requests the first page; for example init(true, true) with 20 stored users shows those 20
     * and then calls search. With no stored list a request is sent, with the full-screen loader
     * only when clean is true, except for Search_Audio with moduleCyril on, which shows the loop
     * samples panel instead.
     */
    fun init(refresh: Boolean = false, clean: Boolean = false, geoloc: Boolean = false) {
        setVisibility()

        val loopActive = mActivity.realm.where(Application::class.java).findFirst()?.moduleCyril ?: false

        layoutView.error_bloc.visibility = View.GONE
        layoutView.container.visibility = View.VISIBLE

        // The hashtag type carries its id here, so stored results are looked up per hashtag.
        mSearchType = if (hashtag == null) {
            sharedPref.getString("Pref_Search_Filter", "Search_Advance")
        } else {
            "Search_Hashtag$hashtagId"
        }

        // Geoloc and cross searches need both location permissions; if they are granted and the
        // activity has no fix yet, it is asked for one, and onGeolocReady later runs init again.
        if (mSearchType == "Search_Geoloc" || mSearchType == "Search_Cross") {
            if (ContextCompat.checkSelfPermission(AumApp.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(AumApp.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (!mActivity.geolocReady) {
                    mActivity.location()
                }
            } else {
                setError(R.string.permission_geo, false)

                mActivity.permissionExplanation(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), 101)
            }
        }

        val users = mActivity.realm.where(Users_List::class.java).equalTo("id", mSearchType).findFirst()

        when {
            users != null && !users.users.isEmpty() && !refresh -> setList(geoloc)
            users != null && !users.users.isEmpty() -> {
                setList(geoloc)

                mFirstGet = true
                search()
            }
            else -> {
                if (mSearchType != "Search_Audio") {
                    layoutView.container.visibility = View.VISIBLE
                    layoutView.container_audio.visibility = View.GONE

                    if (clean) {
                        setLoader(true)
                    }

                    mFirstGet = true

                    search()
                } else {
                    if (loopActive) {
                        layoutView.container_audio.visibility = View.VISIBLE
                        layoutView.container.visibility = View.GONE

                        initLoopSamples()
                    } else {
                        layoutView.container.visibility = View.VISIBLE
                        layoutView.container_audio.visibility = View.GONE

                        if (clean) {
                            setLoader(true)
                        }

                        mFirstGet = true

                        search()
                    }
                }
            }
        }
    }

    /**
     * Shows the cross tab only when moduleCross is on; the query bar and the loop samples are
     * enabled only when both the application's loop module and the account's loop feature are on,
     * and the audio tab additionally needs moduleCyril.
     */
    private fun setVisibility() {
        val application = mActivity.realm.where(Application::class.java).findFirst()

        // Super Croisé
        if (application?.moduleCross ?: false) {
            layoutView.search_cross.visibility = View.VISIBLE
        } else {
            layoutView.search_cross.visibility = View.GONE
        }

        // Magic
        if (application?.moduleLoop ?: false && mAccount?.features?.loop ?: false) {
            if (application?.moduleCyril ?: false) {
                layoutView.search_audio.visibility = View.VISIBLE
            } else {
                layoutView.search_audio.visibility = View.GONE
            }

            layoutView.search_query_text.animateText()

            layoutView.search_loop_samples_bloc.visibility = View.VISIBLE
            layoutView.error_magic_text.visibility = View.GONE

            canInitLoopSamples = true
        } else {
            layoutView.search_query.visibility = View.GONE
            layoutView.search_audio.visibility = View.GONE
        }
    }

    private fun initLoopSamples() {
        // The samples are requested once per fragment: after the adapter exists no further request
        // is sent.
        if (mAdapterloopSamples == null && canInitLoopSamples) {
            val call = HttpsClient.getInstance().createApiService(S_Search::class.java).getLoopSamples()

            call.enqueue(loopSamplesCallback!!)
        }
    }

    /**
     * Picks the endpoint from mSearchType and sends the request through the shared callback.
     */
    private fun search() {
        if (mSearchType == "Search_Advance") {
            val filter = sharedFilter

            if (filterByNearMe) {
                // When near-me filtering is on, the geoloc endpoint is used even if no current
                // location is available, in which case the geo keys are simply left out.
                val location = LocationUtils().location

                if (location != null) {
                    filter["geo[lat]"] = location.latitude
                    filter["geo[lng]"] = location.longitude
                }

                val call = HttpsClient.getInstance().createApiService(S_Search::class.java).searchAdvanceWithGeoloc(filter)

                call.enqueue(searchCallback!!)
            } else {
                val call = HttpsClient.getInstance().createApiService(S_Search::class.java).searchAdvance(filter)

                call.enqueue(searchCallback!!)
            }
        } else if (mSearchType == "Search_Geoloc") {
            val call = HttpsClient.getInstance().createApiService(S_Search::class.java).searchGeoloc()

            call.enqueue(searchCallback!!)
        } else if (mSearchType == "Search_Cross") {
            val call = HttpsClient.getInstance().createApiService(S_Search::class.java).searchCross()

            call.enqueue(searchCallback!!)
        } else if (mSearchType.contains("Search_Hashtag")) {
            val call = HttpsClient.getInstance().createApiService(S_Search::class.java).searchHashtag(hashtagId)

            call.enqueue(searchCallback!!)
        } else if (mSearchType == "Search_Audio") {
            // An audio search is resent only when a spoken or sample query is stored; otherwise no
            // request is made.
            if (magic_title_resultValue?.isNotEmpty() ?: false) {
                val call = HttpsClient.getInstance().createApiService(S_Search::class.java).searchMagic(magic_title_resultValue)

                call.enqueue(searchCallback!!)
            }
        } else {
            // Types with no endpoint here, such as "Search_Magic" on pull-to-refresh or shown
            // again, only stop the loaders and show what is stored; no first page comes, so the
            // next pages are added to it. The magic query is sent from searchMagic.
            layoutView.pull_to_refresh.isRefreshing = false
            mFirstGet = false
            setLoader(false)
            setList()
        }
    }

    private fun searchMagic(text: String?) {
        // A null text returns at once and an empty text does nothing, so no type switch happens
        // for either.
        if (text?.isNotEmpty() ?: return) {
            layoutView.magic_title_result_bloc.visibility = View.GONE

            // Switching to Search_Magic first stores the type, updates the title and runs init,
            // which for this type ends in the branch of search that sends no request.
            cleanSearch("Search_Magic")
            // The query's results replace what cleanSearch showed: stored results or their absence.
            layoutView.error_bloc.visibility = View.GONE
            mFirstGet = true
            setLoader(true)

            val call = HttpsClient.getInstance().createApiService(S_Search::class.java).searchMagic(text!!)

            call.enqueue(searchCallback!!)
        }
    }

    // Cyril
    private fun searchAudio(text: String) {
        // Stores the text as the current audio query and shows it, keeping mSearchType unchanged;
        // the tab highlight is refreshed for that type.
        setAudioText(text)
        setSearchFilterLayout(mSearchType)

        layoutView.magic_title_result_bloc.visibility = View.VISIBLE
        mFirstGet = true
        setLoader(true)

        val call = HttpsClient.getInstance().createApiService(S_Search::class.java).searchMagic(text)

        call.enqueue(searchCallback!!)
    }

    /**
     * Reads the stored list for mSearchType and fills the grid, or shows the type-specific empty
     * message when there is none.
     */
    internal fun setList(geoloc: Boolean = false) {
        val cyrilActive = mActivity.realm.where(Application::class.java).findFirst()?.moduleCyril ?: false
        // A local snapshot of the key, so the adapter flags below use the value at the time of the
        // call.
        val key = key
        val users = mActivity.realm.where(Users_List::class.java).equalTo("id", mSearchType).findFirst()

        if (users != null && !users.users.isEmpty()) {
            // copyFromRealm gives the adapter detached copies of the users rather than live Realm
            // objects.
            val usersList = mActivity.realm.copyFromRealm(users.users)

            if (mSearchType == "Search_Audio" && cyrilActive) {
                layoutView.container_audio.visibility = View.GONE
                layoutView.container.visibility = View.VISIBLE

                // With no query of its own, the audio title shows the non-empty commentary stored
                // with the results.
                if ((magic_title_resultValue == null || magic_title_resultValue!!.isEmpty()) && users.commentary != null && (users.commentary == null || users.commentary!!.isNotEmpty())) {
                    setAudioText(users.commentary)
                }
            }

            if (layoutView.list.layoutManager == null) {
                // The grid uses four columns on tablets and two otherwise, set once for the life
                // of the view.
                layoutView.list.layoutManager = GridLayoutManager(context, if (UIUtils.isTablet()) 4 else 2, GridLayoutManager.VERTICAL, false)
            }

            if (mAdapter == null) {
                // The adapter flags come from the account's sex being 0 and from the active type
                // being geoloc or cross.
                mAdapter = Ad_Users(usersList, mAccount != null && mAccount!!.sex == 0, true, key == "Search_Geoloc", key == "Search_Cross")
                mAdapter?.setListener(this@F_Search)

                layoutView.list.adapter = mAdapter

                // Saves the scroll offset of each search type
                layoutView.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)

                        when (mSearchType) {
                            "Search_Advance" -> saveScrollAdvance = layoutView.list.computeVerticalScrollOffset()
                            "Search_Audio" -> saveScrollAudio = layoutView.list.computeVerticalScrollOffset()
                            "Search_Cross" -> saveScrollCross = layoutView.list.computeVerticalScrollOffset()
                            "Search_Geoloc" -> saveScrollGeoloc = layoutView.list.computeVerticalScrollOffset()
                        }
                    }
                })
            } else {
                mAdapter?.update(usersList)
                mAdapter?.notifyDataSetChanged()
            }

            if (geoloc) {
                when (mSearchType) {
                    "Search_Advance" -> layoutView.list.scrollBy(0, saveScrollAdvance)
                    "Search_Audio" -> layoutView.list.scrollBy(0, saveScrollAudio)
                    "Search_Cross" -> layoutView.list.scrollBy(0, saveScrollCross)
                    "Search_Geoloc" -> layoutView.list.scrollBy(0, saveScrollGeoloc)
                }
            }

            layoutView.list.scrollOnLoadMore()
        } else {
            // An empty result shows a message per type with a retry button; the audio type uses
            // the magic error panel instead.
            when (mSearchType) {
                "Search_Advance" -> setError(R.string.no_results_search_advance, true)
                "Search_Audio" -> setErrorMagic(AumApp.getString(R.string.no_results_search_magic))
                "Search_Geoloc" -> setError(R.string.no_results_search_geoloc, true)
                "Search_Cross" -> setError(if (mAccount?.sex == 0) R.string.no_results_search_cross_boy else R.string.no_results_search_cross_girl, true)
                else -> setError(R.string.no_results_search, true)
            }
        }
    }

    override fun charm(user: User) {
        // Sends a charm for the user's id; the result is handled by the shared charm callback with
        // this activity.
        val call = HttpsClient.getInstance().createApiService(S_User::class.java).postCharms(user.id)

        call.enqueue(CharmCallback.charmCallback(mActivity))
    }

    override fun toThread(userId: Long) = mActivity.toThread(userId)

    override fun toProfileOther(user: User, view: View?) {
        mActivity.toProfileOther(user.id, false, view)
    }

    /**
     * Fetches the next page from the URL stored under the current type; with no URL stored,
     * nothing is sent and the bottom loader stays hidden.
     */
    override fun loadMore() {
        val nextUrl = mActivity.realm.where(Util_NextUrl::class.java).equalTo("id", mSearchType).findFirst()

        if (nextUrl?.nextUrl != null) {
            // The bottom loader and the list's load-more state are set before the request, and
            // mFirstGet is left as it is.
            setLoaderMore(true)
            layoutView.list.setLoadMore()

            val call = HttpsClient.getInstance().createApiService(S_Application::class.java).getNext(nextUrl.nextUrl!!)

            call.enqueue(searchCallback!!)
        }
    }

    private fun setAudioText(text: String?) {
        magic_title_resultValue = text
        // Shows the query inside double quotes after toCapSentence has been applied to it.
        layoutView.magic_title_result.text = "\"" + UIUtils.toCapSentence(text) + "\""
    }

    /**
     * Also records the loading state in mSearching; both states keep the audio panel hidden, and
     * false shows the result container.
     */
    internal fun setLoader(loading: Boolean) {
        mSearching = loading

        layoutView.container.visibility = if (loading) View.GONE else View.VISIBLE
        layoutView.container_audio.visibility = View.GONE
        layoutView.loader.visibility = if (loading) View.VISIBLE else View.GONE
    }

    internal fun setLoaderMore(loading: Boolean) {
        layoutView.loader_more.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun setError(error: Int, retry: Boolean) {
        setError(AumApp.getString(error), retry)
    }

    /**
     * Replaces the result and audio panels and the loader with the error block; the retry button
     * appears only when retry is true, and permission errors pass false.
     */
    internal fun setError(error: String, retry: Boolean) {
        layoutView.retry.visibility = if (retry) View.VISIBLE else View.GONE
        layoutView.error_text.text = error
        layoutView.error_bloc.visibility = View.VISIBLE
        layoutView.container.visibility = View.GONE
        layoutView.container_audio.visibility = View.GONE
        layoutView.loader.visibility = View.GONE
    }

    /**
     * Shows the message inside the audio panel in place of the loop samples, hiding the other
     * panels.
     */
    internal fun setErrorMagic(error: String) {
        layoutView.search_loop_samples_bloc.visibility = View.GONE
        layoutView.error_magic_text.visibility = View.VISIBLE
        layoutView.error_magic_text.text = error
        layoutView.error_bloc.visibility = View.GONE
        layoutView.container.visibility = View.GONE
        layoutView.container_audio.visibility = View.VISIBLE
        layoutView.loader.visibility = View.GONE
    }

    /**
     * Switches to the given type: stores it, updates the menu, title and query panel, drops the
     * adapter and reloads with clean and geoloc set; "Search_Magic" is stored in the preference
     * but never kept as oldKey.
     */
    internal fun cleanSearch(key: String) {
        if (key != "Search_Magic") {
            oldKey = key
        }

        sharedPref.edit().putString("Pref_Search_Filter", key).apply()

        mSearchType = key

        if (this.key == "Search_Advance") {
            setHasOptionsMenu(true)
        } else {
            setHasOptionsMenu(false)
        }

        setTitle()

        // Dropping the adapter makes setList build a new one whose flags match the new type.
        mAdapter = null

        if (this.key == "Search_Audio") {
            layoutView.magic_title_result_bloc.visibility = View.VISIBLE
        } else {
            layoutView.magic_title_result_bloc.visibility = View.GONE
        }

        // For geoloc and cross, init runs only when a fix already exists and no search is loading;
        // otherwise onGeolocReady triggers it once the location arrives.
        if (this.key == "Search_Geoloc" || this.key == "Search_Cross") {
            if (ContextCompat.checkSelfPermission(AumApp.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(AumApp.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (!mActivity.geolocReady) {
                    mActivity.location()
                }
            } else {
                setError(R.string.permission_geo, false)

                mActivity.permissionExplanation(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), 101)
            }

            if (!mSearching) {
                if (mActivity.geolocReady) {
                    init(false, true, true)
                }
            }
        } else {
            init(false, true, true)
        }
    }

    /**
     * Clears every tab selection, then selects the tab of the given key; the query text is cleared
     * for every key except "Search_Magic", which keeps the text and turns it pink.
     */
    private fun setSearchFilterLayout(key: String?) {
        var needToClean = false

        layoutView.search_search.isSelected = false
        layoutView.search_geoloc.isSelected = false
        layoutView.search_cross.isSelected = false
        layoutView.search_audio.isSelected = false
        layoutView.search_query_text.setTextColor(AumApp.getColor(R.color.white))

        when (key) {
            "Search_Advance" -> {
                layoutView.search_search.isSelected = true
                needToClean = true
            }
            "Search_Geoloc" -> {
                layoutView.search_geoloc.isSelected = true
                needToClean = true
            }
            "Search_Cross" -> {
                layoutView.search_cross.isSelected = true
                needToClean = true
            }
            "Search_Audio" -> {
                layoutView.search_audio.isSelected = true
                needToClean = true
            }
            "Search_Magic" -> layoutView.search_query_text.setTextColor(AumApp.getColor(R.color.pink))
            else -> needToClean = true
        }

        if (needToClean) {
            layoutView.search_query_text.text = null
        }
    }

    @Subscribe
    fun onGeolocReady(event: GeolocReady) {
        init(false, true, true)
    }

    /**
     * Each speech phase updates isRecording and switches the record button and its progress
     * indicator.
     */
    private fun createListener() = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {
            isRecording = true
            setLoaderAudioSearch(isRecording)
        }

        override fun onBeginningOfSpeech() {
            isRecording = true
            setLoaderAudioSearch(isRecording)
        }

        override fun onEndOfSpeech() {
            isRecording = false
            setLoaderAudioSearch(isRecording)
        }

        override fun onError(error: Int) {
            isRecording = false
            setLoaderAudioSearch(isRecording)

            // ERROR_CLIENT does not show an error message; every other code shows the error text
            // with the user's pseudo.
            if (error != SpeechRecognizer.ERROR_CLIENT) {
                setErrorMagic(AumApp.getString(R.string.error_cyril, mAccount?.user?.summary?.pseudo.toString()))
            }
        }

        override fun onRmsChanged(rmsdB: Float) {
        }

        override fun onBufferReceived(buffer: ByteArray?) {
        }

        override fun onPartialResults(partialResults: Bundle?) {
        }

        override fun onEvent(eventType: Int, params: Bundle?) {
        }

        // Only the first recognition candidate is searched, and the recognizer is stopped and
        // cancelled whatever the result.
        override fun onResults(results: Bundle) {
            isRecording = false
            setLoaderAudioSearch(isRecording)

            val res = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

            if (res != null && res.size > 0) {
                val speech = res[0]

                searchAudio(speech)
            }

            speechRecognizer!!.stopListening()
            speechRecognizer!!.cancel()
        }
    }

    /**
     * A tapped sample runs as an audio query, exactly like spoken text, and any running
     * recognition is stopped.
     */
    override fun onLoopSampleClick(sample: String) {
        searchAudio(sample)

        if (speechRecognizer != null) {
            speechRecognizer!!.stopListening()
            speechRecognizer!!.cancel()
        }
    }

    fun setLoaderAudioSearch(loading: Boolean) {
        // INVISIBLE keeps the button's layout space while the progress indicator replaces it.
        layoutView.search_audio_record.visibility = if (loading) View.INVISIBLE else View.VISIBLE
        layoutView.search_audio_progress.visibility = if (loading) View.VISIBLE else View.GONE
    }

    // endregion

    companion object {

        /**
         * Copies the extras into the new fragment before it is attached; a null bundle gives an
         * advance or stored-type search with no back arrow.
         */
        fun newInstance(bundle: Bundle?): F_Search {
            val fragment = F_Search()

            if (bundle != null) {
                fragment.back = bundle.getBoolean("EXTRA_SEARCH_BACK")
                fragment.hashtag = bundle.getString("EXTRA_SEARCH_HASHTAG")
                // The hashtag extra must be "<id> <label>", for example "12 road trips" gives id
                // "12" and label "road trips".
                fragment.hashtagId = fragment.hashtag?.split(" ")?.get(0)
                fragment.hashtagLabel = fragment.hashtag?.substringAfter(" ")
                fragment.mSearchTypeRedirect = bundle.getString("EXTRA_SEARCH_TYPE")

                // Pour une redirection vers la recherche magique, la magic bar doit être directement ouverte,
                // afin que l'utilisateur puisse taper son texte de search
                if (fragment.mSearchTypeRedirect != null) {
                    // A "Search_Magic" redirect is cleared to null before being written, and
                    // writing a null string removes the preference, so setTitle falls back to
                    // "Search_Advance" with the query field focused.
                    if (fragment.mSearchTypeRedirect == "Search_Magic") {
                        fragment.mSearchTypeRedirect = null
                        fragment.mMagicSearchNeedFocus = true
                    }

                    val sharedPref = AumApp.context.getSharedPreferences("AUM_Preferences", Context.MODE_PRIVATE)
                    sharedPref.edit().putString("Pref_Search_Filter", fragment.mSearchTypeRedirect).apply()
                }
            }
            return fragment
        }
    }
}
