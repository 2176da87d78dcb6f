/*
 * Shows a full-screen, swipeable gallery of picture URLs for one user, built from a Bundle by
 * newInstance, which refuses to build it when the pictures or the user id are missing. Each time
 * the fragment becomes visible, init looks the user up in the activity's Realm and fills the
 * header with either the pseudo or the Instagram name and avatar. It also wires the looping pager
 * to its page indicator. While shown, the fragment hides the logged activity's bottom navigation;
 * when hidden, it restores it and, outside Instagram mode, copies the current page back to the
 * profile screens' picture pagers. layoutView and mActivity must be set, by onCreateView and then
 * onActivityCreated, before init or onHiddenChanged run.
 */
package com.zenneto.ui.fragment.minor

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.zenneto.R
import com.zenneto.data.model.user.User
import com.zenneto.ui.activity.base.Ac_Aum
import com.zenneto.ui.activity.main.Ac_Logged
import com.zenneto.ui.adapter.Ad_PicturesZoomableViewPager
import com.zenneto.ui.customView.ViewPagerClickableLooping
import com.zenneto.ui.fragment.base.F_Base
import com.zenneto.ui.fragment.logged.menu.F_Profile
import com.zenneto.ui.fragment.logged.secondary.F_ProfileOther
import com.zenneto.util.Utils
import com.zenneto.util.glide.GlideApp
import com.rd.PageIndicatorView

import de.hdodenhof.circleimageview.CircleImageView

class F_PictureGallery : F_Base(), Ad_PicturesZoomableViewPager.OnActionListener
{
    // Picture URLs handed to the pager adapter; filled only by newInstance.
    private val mPicturesList = arrayListOf<String>()
    private lateinit var mActivity: Ac_Aum
    private lateinit var layoutView: View

    // Page to open first, used directly by the pager and, less one, by the indicator.
    private var mPos = 0
    private var mUserId: String? = null
    // Loaded from Realm on each init; stays null if no record matches mUserId.
    private var mUser: User? = null
    // mInstagram switches the header to the Instagram name and avatar; with mInstagramLink also
    // set, the header becomes a link to that profile.
    private var mInstagram = false
    private var mInstagramLink = false

    companion object
    {
        // Returns null when the bundle is null, has no pictures list, has an empty list or gives
        // no user id, so callers must handle a missing fragment. A missing position or flag
        // defaults to 0 or false.
        fun newInstance(bundle: Bundle?) : F_PictureGallery?
        {
            val galleryFragment = F_PictureGallery()

            if (bundle != null)
            {
                val pictures = bundle.getStringArrayList("EXTRA_PICTURES") ?: return null

                galleryFragment.mPicturesList.addAll(pictures)
                galleryFragment.mPos               = bundle.getInt("EXTRA_PICTURES_POS", 0)
                galleryFragment.mUserId            = bundle.getString("EXTRA_USER_ID", null)
                galleryFragment.mInstagram         = bundle.getBoolean("EXTRA_INSTAGRAM", false)
                galleryFragment.mInstagramLink     = bundle.getBoolean("EXTRA_INSTAGRAM_LINK", false)
            }

            return if (galleryFragment.mPicturesList.isEmpty() || galleryFragment.mUserId == null) null else galleryFragment
        }
    }

    private fun initOnClickListeners()
    {
        // Taps do nothing unless both Instagram flags are set, and the user name comes from mUser,
        // so the link depends on init having loaded the user.
        layoutView.findViewById<LinearLayout>(R.id.pseudo_bloc).setOnClickListener {
            if (mInstagram && mInstagramLink)
            {
                // Define the URI to the user page.
                val uri = Uri.parse("http://instagram.com/_u/" + mUser?.summary?.instagram?.infos?.user_name)
                val intent = Intent(Intent.ACTION_VIEW, uri)

                // Try to start the Instagram app.
                intent.`package` = "com.instagram.android"

                try
                {
                    startActivity(intent)
                }
                catch (e: ActivityNotFoundException)
                {
                    // Instagram app isn't installed, open Instagram with a web browser instead.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + mUser?.summary?.instagram?.infos?.user_name)))
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        layoutView = inflater.inflate(com.adopteunmec.androides.R.layout.f_minor_gallery, container, false)
        return layoutView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)

        // Assigned before the listeners and init run, since both read mActivity.
        mActivity = activity as Ac_Aum

        initOnClickListeners()

        if (mActivity is Ac_Logged)
            (mActivity as Ac_Logged).setBottomNavigationVisibility(false)

        // A fragment added hidden skips init here; onHiddenChanged runs it once the fragment is
        // shown.
        if (!isHidden)
            init()
    }

    private fun setToolbar()
    {
        // Installs the layout's toolbar as the action bar, with no title and a back arrow that
        // goes through the activity's back handling.
        mActivity.setSupportActionBar(layoutView.findViewById(R.id.toolbar))

        layoutView.findViewById<Toolbar>(R.id.toolbar).title = null

        layoutView.findViewById<Toolbar>(R.id.toolbar).navigationIcon = Utils.getVectorDrawable(com.adopteunmec.androides.R.drawable.ic_arrow_left_pink)

        layoutView.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            mActivity.onBackPressed()
        }
    }

    override fun onHiddenChanged(hidden: Boolean)
    {
        super.onHiddenChanged(hidden)

        if (!hidden)
        {
            if (mActivity is Ac_Logged)
                (mActivity as Ac_Logged).setBottomNavigationVisibility(false)

            // init runs again on every show, re-querying the user and rebuilding the adapter at
            // mPos. Pages swiped during an earlier showing are therefore not kept.
            init()
        }
        else if (mActivity is Ac_Logged)
        {
            (mActivity as Ac_Logged).setBottomNavigationVisibility(true)

            // Hands the page the user ended on back to the profile screen that opened the gallery,
            // found by its fragment tag; the other-user tag carries mUserId. A missing fragment or
            // pager is skipped by the safe calls.
            if (!mInstagram)
            {
                (mActivity.supportFragmentManager.findFragmentByTag("Logged_Profile_Other" + mUserId) as? F_ProfileOther)?.let { it.view!!.findViewById<ViewPagerClickableLooping>(R.id.profile_picture)?.setCurrentItem(layoutView.findViewById<ViewPagerClickableLooping>(R.id.viewpager).currentItem) }
                (mActivity.supportFragmentManager.findFragmentByTag("Logged_Profile") as? F_Profile)?.mPicture?.setCurrentItem(layoutView.findViewById<ViewPagerClickableLooping>(R.id.viewpager).currentItem)
            }
        }
    }

    private fun init()
    {
        setToolbar()

        if (mUserId != null)
        {
            // mUserId must hold a decimal integer, since toLong throws otherwise; the Realm "id"
            // field is matched as a Long.
            mUser = mActivity.realm.where(User::class.java).equalTo("id", mUserId?.toLong()).findFirst()

            if (mUser != null)
            {
                // In normal mode only the pseudo is shown. In Instagram mode, the avatar view is
                // made visible only when a profile picture URL exists.
                if (!mInstagram)
                {
                    layoutView.findViewById<TextView>(R.id.pseudo).text = mUser?.summary?.pseudo
                }
                else
                {
                    layoutView.findViewById<TextView>(R.id.pseudo).text = mUser?.summary?.instagram?.infos?.user_name
                    val pictureUrl = mUser?.summary?.instagram?.infos?.profile_picture

                    if (pictureUrl != null)
                    {
                        layoutView.findViewById<CircleImageView>(R.id.picture).visibility = View.VISIBLE
                        GlideApp.with(this).load(pictureUrl).aumPlaceholder().into(layoutView.findViewById(R.id.picture))
                    }
                }
            }
        }

        // The adapter gets the fragment's list and uses this fragment as the listener for its
        // actions.
        layoutView.findViewById<ViewPagerClickableLooping>(R.id.viewpager).adapter = Ad_PicturesZoomableViewPager(mPicturesList, true).apply { setListener(this@F_PictureGallery) }
        layoutView.findViewById<ViewPagerClickableLooping>(R.id.viewpager).setCurrentItem(mPos)

        // Setup pager indicator.
        if (layoutView.findViewById<ViewPagerClickableLooping>(R.id.viewpager).getIndicatorCount() > 1)
        {
            // Shown only when the looping pager reports more than one indicator page; otherwise
            // the indicator is hidden by the else branch.
            layoutView.findViewById<PageIndicatorView>(R.id.pictures_indicator).visibility = View.VISIBLE
            layoutView.findViewById<PageIndicatorView>(R.id.pictures_indicator).count = layoutView.findViewById<ViewPagerClickableLooping>(R.id.viewpager).getIndicatorCount()
            // The indicator is set one below mPos, so mPos 3 marks indicator 2 as fully selected.
            layoutView.findViewById<PageIndicatorView>(R.id.pictures_indicator).setProgress(mPos - 1, 1f)

            // Synchronize pager indicator.
            layoutView.findViewById<ViewPagerClickableLooping>(R.id.viewpager).setIndicatorPageChangeListener(object : ViewPagerClickableLooping.IndicatorPageChangeListener {
                override fun onIndicatorProgress(selectingPosition: Int, progress: Float) {
                    // Drag progress from the pager is forwarded so the indicator moves between
                    // dots while swiping.
                    layoutView.findViewById<PageIndicatorView>(R.id.pictures_indicator).setProgress(selectingPosition, progress)
                }

                override fun onIndicatorPageChange(newIndicatorPosition: Int) {}
            })
        }
        else
            layoutView.findViewById<PageIndicatorView>(R.id.pictures_indicator).visibility = View.GONE
    }

    // Back requests from the fragment base go through the activity, the same path as the toolbar
    // arrow.
    override fun back()
    {
        mActivity.onBackPressed()
    }
}
