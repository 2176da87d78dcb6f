/*
 * Binds an F_OnboardingSelectList's layout, label and WheelPicker list from its view, and forwards
 * taps on the validate view to the fragment's onClick; unbind nulls those three fields and
 * detaches the listener, and may run only once.
 */
package com.zenneto.ui.fragment.launch.onboarding.other;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.adopteunmec.androides.R;
import com.aigestudio.wheelpicker.WheelPicker;

public final class F_OnboardingSelectList_ViewBinding implements Unbinder {
  private F_OnboardingSelectList target;

  private View validateView;

  public F_OnboardingSelectList_ViewBinding(final F_OnboardingSelectList target, View view) {
    this.target = target;

    View clickView;
    target.mLayout = Utils.findRequiredView(view, R.id.layout, "field 'mLayout'");
    target.mLabel = Utils.findRequiredViewAsType(view, com.zenneto.R.id.select_label, "field 'mLabel'", TextView.class);
    target.mList = Utils.findRequiredViewAsType(view, com.zenneto.R.id.select_list, "field 'mList'", WheelPicker.class);
    // The validate view gets no fragment field; it is held in validateView only so that unbind can
    // reach it.
    clickView = Utils.findRequiredView(view, com.zenneto.R.id.select_validate, "method 'onClick'");
    validateView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    F_OnboardingSelectList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
    target.mLabel = null;
    target.mList = null;

    // Clearing the listener drops the view's reference to the fragment captured by the anonymous
    // listener.
    validateView.setOnClickListener(null);
    validateView = null;

  }
}
