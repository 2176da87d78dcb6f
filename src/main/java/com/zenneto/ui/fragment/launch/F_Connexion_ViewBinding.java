/*
 * Binds an F_Connexion's layout, spacer, disclaimer, mail and password fields, sign-in button,
 * loader and forgotten-password link from its view, and routes clicks on the two buttons to the
 * fragment's single onClick, which tells them apart by the View it receives. Each clickable view
 * is also kept in a field of this binding so unbind can detach its listener, since each listener
 * holds the fragment. Build one binding per inflated view and unbind it once.
 */
package com.zenneto.ui.fragment.launch;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.adopteunmec.androides.R;

public final class F_Connexion_ViewBinding implements Unbinder {
  private F_Connexion target;

  private View signInView;

  private View forgottenPasswordView;

  public F_Connexion_ViewBinding(final F_Connexion target, View view) {
    this.target = target;

    View clickView;
    target.mLayout = Utils.findRequiredView(view, R.id.layout, "field 'mLayout'");
    target.mEmptySpaceBottom = Utils.findRequiredView(view, R.id.empty_space_bottom, "field 'mEmptySpaceBottom'");
    target.mDisclaimer = Utils.findRequiredViewAsType(view, R.id.disclaimer, "field 'mDisclaimer'", TextView.class);
    target.mMail = Utils.findRequiredViewAsType(view, com.zenneto.R.id.connexion_mail, "field 'mMail'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(view, com.zenneto.R.id.connexion_password, "field 'mPassword'", EditText.class);
    // The clickable view is looked up once, then cast for the field and reused as the listener
    // host; castView fails if it is not a TextView.
    clickView = Utils.findRequiredView(view, com.zenneto.R.id.signin, "field 'mSignIn' and method 'onClick'");
    target.mSignIn = Utils.castView(clickView, com.zenneto.R.id.signin, "field 'mSignIn'", TextView.class);
    signInView = clickView;
    // DebouncingOnClickListener ignores taps that arrive before the main thread has run again
    // after an accepted one, so a fast double tap reaches onClick once.
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mProgressLoader = Utils.findRequiredView(view, R.id.loader, "field 'mProgressLoader'");
    clickView = Utils.findRequiredView(view, com.zenneto.R.id.connexion_forgottenpassword, "field 'mForgottenPassword' and method 'onClick'");
    target.mForgottenPassword = clickView;
    forgottenPasswordView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    F_Connexion target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
    target.mEmptySpaceBottom = null;
    target.mDisclaimer = null;
    target.mMail = null;
    target.mPassword = null;
    target.mSignIn = null;
    target.mProgressLoader = null;
    target.mForgottenPassword = null;

    // Removing the listener drops the view's reference to the fragment, which the anonymous
    // listener captured.
    signInView.setOnClickListener(null);
    signInView = null;

    forgottenPasswordView.setOnClickListener(null);
    forgottenPasswordView = null;
  }
}
