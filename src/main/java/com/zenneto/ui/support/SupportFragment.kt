/*
 * Shows a support screen whose layout depends on whether the hosting activity is a LoggedActivity.
 * Logged sessions get a gray background, the logo and a deactivation link; other sessions see the
 * host domain label instead. Tapping contact opens a ChoicesBSD sheet with two reasons, and each
 * choice sends a report through SupportHelper. The bug choices offered depend on the account
 * loaded in onViewCreated.
 */
package com.zenneto.ui.support

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.adopteunmec.androides.R
import com.zenneto.AumApp
import com.zenneto.data.account.Account
import com.zenneto.data.account.AccountDao
import com.zenneto.databinding.SupportFragmentBinding
import com.zenneto.helper.SupportHelper
import com.zenneto.helper.kotlin.Let
import com.zenneto.ui.LoggedActivity
import com.zenneto.ui.base.TalravanActivity
import com.zenneto.ui.base.BaseFragment
import com.zenneto.ui.base.bsd.ChoicesBSD

class SupportFragment : BaseFragment() {

    var mAccount: Account? = null
    lateinit var mActivity: TalravanActivity
    lateinit var bind: SupportFragmentBinding


    override fun setLayoutConfiguration() {
        // First parameter keeps its default value
        setLayoutConfiguration(displayToolbar = false, displayBack = false)
    }

    override fun initOnClickListeners() {
        bind.supportContact.setOnClickListener {
            showSupportBottomSheet()
        }

        bind.supportDeactivation.setOnClickListener { getLoggedActivity()?.accountDeactivation() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        bind = SupportFragmentBinding.inflate(inflater, container, false)
        return bind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before calling super, so mActivity is already available if the base class's
        // onViewCreated leads to code that reads it.
        mActivity = activity as TalravanActivity
        super.onViewCreated(view, savedInstanceState)
        // A hidden fragment returns here with mAccount still null, so later reports get a null
        // account and only bug choices 3 and 6 are offered.
        if (isHidden) return
        mAccount = AccountDao.get()

        if (mActivity is LoggedActivity) {
            bind.root.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.gray_background))
            bind.aumLogo.visibility = View.VISIBLE
            bind.supportDomain.visibility = View.GONE
            bind.supportDeactivation.visibility = View.VISIBLE
        } else {
            bind.aumLogo.visibility = View.GONE
            bind.supportDomain.visibility = View.VISIBLE
            bind.supportDeactivation.visibility = View.GONE
            bind.supportDomain.text = AumApp.getString(R.string.host_domain)
        }
}

    override fun initUi(fromViewCreated: Boolean) {
        super.initUi(fromViewCreated)
        getLaunchActivity()?.hideLogo(false)
        // OR keeps the view's existing paint flags and only adds the underline.
        bind.supportDeactivation.paintFlags = bind.supportDeactivation.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    fun showSupportBottomSheet() {
        val choicesBSD = ChoicesBSD(mActivity)

        // mutableMapOf keeps insertion order, so reason 1 is listed first. It swaps the same sheet
        // to the bug list. Reason 2 sends a report straight away with no bug id.
        choicesBSD.addChoices(
            mutableMapOf(
                SupportHelper.getSupportReportReasonStringId(1) to { showProblemBSD(choicesBSD) },
                SupportHelper.getSupportReportReasonStringId(2) to { SupportHelper.sendReportToSupport(mActivity, mAccount, 2) },
            )
        )
        choicesBSD.show()
    }

    fun showProblemBSD(choicesBSD: ChoicesBSD) {
            // Removes the two reason entries before the bug entries are added to the same sheet.
            choicesBSD.clearChoices()

        // Insertion order is the display order. An account with a user id and sex 1 gives 3, 8, 4,
        // 6. Without a user id, only 3 and 6 are shown.
        val choicesMap = linkedMapOf<Int, () -> Unit>()
        choicesMap[SupportHelper.getSupportReportBugStringId(3)] = { SupportHelper.sendReportToSupport(mActivity, mAccount, 1, 3) }
            mAccount?.user?.id?.let {
                choicesMap[SupportHelper.getSupportReportBugStringId(8)] = { SupportHelper.sendReportToSupport(mActivity, mAccount, 1, 8) }
                choicesMap[SupportHelper.getSupportReportBugStringId(4)] = { SupportHelper.sendReportToSupport(mActivity, mAccount, 1, 4) }
            }
            choicesMap[SupportHelper.getSupportReportBugStringId(6)] = { SupportHelper.sendReportToSupport(mActivity, mAccount, 1, 6) }
            // Choice 7 is added only when the user id and sex both pass through Let.bothLet and
            // sex equals 0.
            Let.bothLet(mAccount?.user?.id, mAccount?.sex) { _, sex ->
                if (sex == 0) {
                    choicesMap[SupportHelper.getSupportReportBugStringId(7)] = { SupportHelper.sendReportToSupport(mActivity, mAccount, 1, 7) }
                }
            }

        choicesBSD.addChoices(choicesMap)
        choicesBSD.show()
    }
}
