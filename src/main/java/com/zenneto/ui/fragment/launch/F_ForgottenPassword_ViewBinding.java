/*
 * Binds an F_ForgottenPassword's layout, spacer, label, disclaimer, mail field, send button and
 * loader from its view, and sends clicks on the send button to the fragment's onClick. The send
 * view is also kept in sendView so unbind can remove its listener, because that listener captures
 * the fragment and would otherwise keep it reachable from the view.
 */
package com.zenneto.ui.fragment.launch;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.adopteunmec.androides.R;

public final class F_ForgottenPassword_ViewBinding implements Unbinder {
  private F_ForgottenPassword target;

  private View sendView;

  public F_ForgottenPassword_ViewBinding(final F_ForgottenPassword target, View view) {
    this.target = target;

    View clickView;
    target.mLayout = Utils.findRequiredView(view, R.id.layout, "field 'mLayout'");
    target.mEmptySpaceBottom = Utils.findRequiredView(view, R.id.empty_space_bottom, "field 'mEmptySpaceBottom'");
    target.mLabel = Utils.findRequiredViewAsType(view, R.id.label, "field 'mLabel'", TextView.class);
    target.mDisclaimer = Utils.findRequiredViewAsType(view, R.id.disclaimer, "field 'mDisclaimer'", TextView.class);
    target.mMail = Utils.findRequiredViewAsType(view, com.zenneto.R.id.mail, "field 'mMail'", EditText.class);
    // The description string is what findRequiredView puts into its error message when the send id
    // is missing.
    clickView = Utils.findRequiredView(view, com.zenneto.R.id.forgottenpassword_send, "field 'mSend' and method 'onClick'");
    target.mSend = clickView;
    sendView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mProgressLoader = Utils.findRequiredView(view, R.id.loader, "field 'mProgressLoader'");
  }

  @Override
  public void unbind() {
    F_ForgottenPassword target = this.target;
    // Unbinding twice throws, since target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
    target.mEmptySpaceBottom = null;
    target.mLabel = null;
    target.mDisclaimer = null;
    target.mMail = null;
    target.mSend = null;
    target.mProgressLoader = null;

    sendView.setOnClickListener(null);
    sendView = null;
  }
}
