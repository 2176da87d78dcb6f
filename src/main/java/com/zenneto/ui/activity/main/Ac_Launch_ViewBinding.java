/*
 * Looks up an Ac_Launch's top spacer, logo and content views in the given hierarchy, assigns them
 * to its fields, and reverses that on unbind.
 */
package com.zenneto.ui.activity.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenneto.R;

public final class Ac_Launch_ViewBinding implements Unbinder {
  private Ac_Launch target;

  public Ac_Launch_ViewBinding(Ac_Launch target, View view) {
    this.target = target;

    target.emptySpaceTop = Utils.findRequiredView(view, R.id.empty_space_top, "field 'emptySpaceTop'");
    target.mLogo = Utils.findRequiredView(view, R.id.home_logo, "field 'mLogo'");
    target.mContent = Utils.findRequiredView(view, com.adopteunmec.androides.R.id.content, "field 'mContent'");
  }

  @Override
  public void unbind() {
    Ac_Launch target = this.target;
    // Reading target into a local before nulling it makes any second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptySpaceTop = null;
    target.mLogo = null;
    target.mContent = null;
  }
}
