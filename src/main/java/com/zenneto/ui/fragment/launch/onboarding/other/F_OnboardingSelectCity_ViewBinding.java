/*
 * Binds an F_OnboardingSelectCity's layout, spacer, city text field and WheelPicker list, and
 * forwards clicks on the validate view to the fragment's onClick. Validate has no fragment field,
 * so validateView here is the only handle unbind has to clear its listener.
 */
package com.zenneto.ui.fragment.launch.onboarding.other;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.adopteunmec.androides.R;
import com.aigestudio.wheelpicker.WheelPicker;

public final class F_OnboardingSelectCity_ViewBinding implements Unbinder {
  private F_OnboardingSelectCity target;

  private View validateView;

  public F_OnboardingSelectCity_ViewBinding(final F_OnboardingSelectCity target, View view) {
    this.target = target;

    View clickView;
    target.mLayout = Utils.findRequiredView(view, R.id.layout, "field 'mLayout'");
    target.mEmptySpaceBottom = Utils.findRequiredView(view, R.id.empty_space_bottom, "field 'mEmptySpaceBottom'");
    target.mCity = Utils.findRequiredViewAsType(view, com.zenneto.R.id.select_city, "field 'mCity'", EditText.class);
    // findRequiredViewAsType throws if the view under this id is not a WheelPicker, naming mList
    // in the message.
    target.mList = Utils.findRequiredViewAsType(view, com.zenneto.R.id.select_list, "field 'mList'", WheelPicker.class);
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
    F_OnboardingSelectCity target = this.target;
    // target is read into a local and nulled first so a repeated unbind throws instead of clearing
    // the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
    target.mEmptySpaceBottom = null;
    target.mCity = null;
    target.mList = null;

    validateView.setOnClickListener(null);
    validateView = null;

  }
}
