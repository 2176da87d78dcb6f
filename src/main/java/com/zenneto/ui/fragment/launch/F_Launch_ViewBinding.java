/*
 * Binds the home-screen F_Launch's layout plus six clickable views, each forwarding to the same
 * fragment onClick, which must tell them apart by the View passed in. Only the layout, the
 * facebook view and the environment view are stored on the fragment; signup, signin, support and
 * empty are kept solely in this binding so their listeners can be removed on unbind. Unbind may
 * run once.
 */
package com.zenneto.ui.fragment.launch;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.adopteunmec.androides.R;

public final class F_Launch_ViewBinding implements Unbinder {
  private F_Launch target;

  private View facebookView;

  private View environmentView;

  private View signupView;

  private View signinView;

  private View supportView;

  private View emptyView;

  public F_Launch_ViewBinding(final F_Launch target, View view) {
    this.target = target;

    View clickView;
    target.mLayout = Utils.findRequiredView(view, R.id.layout, "field 'mLayout'");
    clickView = Utils.findRequiredView(view, com.zenneto.R.id.home_facebook, "field 'mFacebook' and method 'onClick'");
    target.mFacebook = clickView;
    facebookView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    clickView = Utils.findRequiredView(view, com.zenneto.R.id.home_environment, "field 'mEnvironment' and method 'onClick'");
    // mEnvironment is typed as a TextView, so castView throws if the view with this id is some
    // other class.
    target.mEnvironment = Utils.castView(clickView, com.zenneto.R.id.home_environment, "field 'mEnvironment'", TextView.class);
    environmentView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // No fragment field receives this view; signupView is the only reference, used later to clear
    // the listener.
    clickView = Utils.findRequiredView(view, com.zenneto.R.id.home_signup, "method 'onClick'");
    signupView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    clickView = Utils.findRequiredView(view, com.zenneto.R.id.home_signin, "method 'onClick'");
    signinView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    clickView = Utils.findRequiredView(view, com.zenneto.R.id.home_support, "method 'onClick'");
    supportView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Even the view with id empty must exist, since findRequiredView throws when an id is absent.
    clickView = Utils.findRequiredView(view, com.zenneto.R.id.empty, "method 'onClick'");
    emptyView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    F_Launch target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the three fields set in the constructor are nulled; the other four click views never
    // reached the fragment.
    target.mLayout = null;
    target.mFacebook = null;
    target.mEnvironment = null;

    // Each listener closes over target, so clearing all six stops the views from keeping the
    // fragment reachable.
    facebookView.setOnClickListener(null);
    facebookView = null;

    environmentView.setOnClickListener(null);
    environmentView = null;

    signupView.setOnClickListener(null);
    signupView = null;

    signinView.setOnClickListener(null);
    signinView = null;

    supportView.setOnClickListener(null);
    supportView = null;

    emptyView.setOnClickListener(null);
    emptyView = null;

  }
}
