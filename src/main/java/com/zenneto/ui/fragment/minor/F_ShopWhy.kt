/*
 * Shows a pager of six shop explanation pages, each built from three string resources, under a
 * toolbar whose back arrow and the shop button both trigger the activity's back action.
 * newInstance sets the 402 flag, which onCreateView restores from saved state and init uses to
 * reveal an error message. init runs from onCreateView when the fragment is not hidden, and again
 * from onHiddenChanged whenever it is shown. While the fragment is visible, an Ac_Logged host has
 * its bottom navigation hidden; it comes back when the fragment is hidden.
 */
package com.zenneto.ui.fragment.minor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.adopteunmec.androides.R
import com.zenneto.ui.activity.base.Ac_Aum
import com.zenneto.ui.activity.main.Ac_Logged
import com.zenneto.ui.adapter.Ad_ShopWhy
import com.zenneto.ui.fragment.base.F_Base
import com.zenneto.util.Utils

/**
 * Shop explanation fragment
 */
class F_ShopWhy : F_Base(), View.OnClickListener {
    @BindView(R.id.toolbar)
    lateinit var mToolbar: Toolbar

    @BindView(R.id.shop_why_pager)
    lateinit var mViewPager: ViewPager

    @BindView(R.id.shop_why_error)
    lateinit var mShopWhyError: TextView

    @BindView(R.id.layout)
    lateinit var mLayout: View

    /**
     * Set by newInstance from the EXTRA_FROM_402 argument and carried across recreation by
     * onSaveInstanceState; when true, init shows the error text.
     */
    private var mFrom402 = false
    /**
     * Assigned in onCreateView by casting the host activity, so a host that is not an Ac_Aum fails
     * there with a ClassCastException; every later method relies on it.
     */
    private lateinit var mActivity: Ac_Aum

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.f_minor_shop_why, container, false)
        ButterKnife.bind(this, view)
        mActivity = activity as Ac_Aum
        // A fragment the system recreates gets its 402 flag back from the saved state.
        savedInstanceState?.let { mFrom402 = it.getBoolean("SAVEINSTANCE_FROM_402") }

        if (mActivity is Ac_Logged) {
            (mActivity as Ac_Logged).setBottomNavigationVisibility(false)
        }

        // A fragment added hidden skips setup here; onHiddenChanged runs init once it is shown.
        if (!isHidden) init()

        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("SAVEINSTANCE_FROM_402", mFrom402)
    }

    private fun setToolbar() {
        mActivity.setSupportActionBar(mToolbar)
        mToolbar.title = null
        mToolbar.setNavigationIcon(Utils.getVectorDrawable(R.drawable.ic_arrow_left_pink))
        mToolbar.setNavigationOnClickListener {
            mActivity.onBackPressed()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Each time the fragment is shown again, init reruns, setting the toolbar as the support
        // action bar again and building a fresh adapter.
        if (!hidden) {
            if (mActivity is Ac_Logged) {
                (mActivity as Ac_Logged).setBottomNavigationVisibility(false)
            }

            init()
        } else {
            if (mActivity is Ac_Logged) {
                (mActivity as Ac_Logged).setBottomNavigationVisibility(true)
            }
        }
    }

    private fun init() {
        setToolbar()

        // Nothing here hides the error text again, so without the flag it keeps whatever
        // visibility the layout gives it.
        if (mFrom402) mShopWhyError.visibility = View.VISIBLE

        val data: MutableList<Ad_ShopWhy.ShopWhyObject> = ArrayList()
        data.add(Ad_ShopWhy.ShopWhyObject(R.string.shop_why_1_label, R.string.shop_why_1_text, R.string.shop_why_1_desc))
        data.add(Ad_ShopWhy.ShopWhyObject(R.string.shop_why_2_label, R.string.shop_why_2_text, R.string.shop_why_2_desc))
        data.add(Ad_ShopWhy.ShopWhyObject(R.string.shop_why_3_label, R.string.shop_why_3_text, R.string.shop_why_3_desc))
        data.add(Ad_ShopWhy.ShopWhyObject(R.string.shop_why_4_label, R.string.shop_why_4_text, R.string.shop_why_4_desc))
        data.add(Ad_ShopWhy.ShopWhyObject(R.string.shop_why_5_label, R.string.shop_why_5_text, R.string.shop_why_5_desc))
        data.add(Ad_ShopWhy.ShopWhyObject(R.string.shop_why_6_label, R.string.shop_why_6_text, R.string.shop_why_6_desc))

        val adapter = Ad_ShopWhy(data)
        // With six pages the limit is 6, so the pager keeps every page alive instead of recreating
        // pages while swiping.
        mViewPager.offscreenPageLimit = data.size
        mViewPager.adapter = adapter
    }

    @OnClick(R.id.shop)
    override fun onClick(v: View) {
        // Only the shop view is handled; any other id is ignored.
        when (v.id) {
            com.zenneto.R.id.shop -> mActivity.onBackPressed()
        }
    }

    companion object {
        fun newInstance(args: Bundle?): F_ShopWhy {
            val fragment = F_ShopWhy()
            if (args != null) {
                // A missing key leaves the flag false; a null args bundle skips the read
                // altogether.
                fragment.mFrom402 = args.getBoolean("EXTRA_FROM_402", false)
            }
            return fragment
        }
    }
}
