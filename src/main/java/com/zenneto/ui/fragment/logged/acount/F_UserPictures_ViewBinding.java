/*
 * Binds an F_UserPictures screen: toolbar, smart-choice row and switch, Instagram block with
 * connect and disconnect buttons, cover image with its settings indicators, last-picture error
 * text, and two RecyclerViews for the user's photos and Instagram items. The connect, disconnect
 * and cover views forward clicks to the fragment's one onClick, which receives the tapped View to
 * tell them apart. Those three are also kept in this binding's fields so unbind can remove their
 * listeners after nulling all fourteen fragment fields.
 */
package com.zenneto.ui.fragment.logged.acount;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.adopteunmec.androides.R;
import com.zenneto.ui.customView.SwitchCompatCustom;

public final class F_UserPictures_ViewBinding implements Unbinder {
  private F_UserPictures target;

  private View instagramConnectView;

  private View instagramDisconnectView;

  private View coverView;

  public F_UserPictures_ViewBinding(final F_UserPictures target, View view) {
    this.target = target;

    View clickView;
    target.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSmartchoice = Utils.findRequiredView(view, com.zenneto.R.id.picture_smartchoice, "field 'mSmartchoice'");
    // The switch is a SwitchCompatCustom; a view of another class under this id makes
    // findRequiredViewAsType throw.
    target.mSmartchoiceSwitch = Utils.findRequiredViewAsType(view, com.zenneto.R.id.picture_smartchoice_switch, "field 'mSmartchoiceSwitch'", SwitchCompatCustom.class);
    target.mInstagram = Utils.findRequiredView(view, com.zenneto.R.id.user_instagram, "field 'mInstagram'");
    // The description names both the field and onClick so a missing id reports what was being
    // bound.
    clickView = Utils.findRequiredView(view, com.zenneto.R.id.user_pictures_instagram_connect, "field 'mInstagramConnect' and method 'onClick'");
    target.mInstagramConnect = clickView;
    instagramConnectView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    clickView = Utils.findRequiredView(view, com.zenneto.R.id.user_pictures_instagram_disconnect, "field 'mInstagramDisconnect' and method 'onClick'");
    target.mInstagramDisconnect = clickView;
    instagramDisconnectView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    clickView = Utils.findRequiredView(view, com.zenneto.R.id.user_picture_cover, "field 'mCover' and method 'onClick'");
    // mCover needs an ImageView, so castView fails if the cover id points to another view type.
    target.mCover = Utils.castView(clickView, com.zenneto.R.id.user_picture_cover, "field 'mCover'", ImageView.class);
    coverView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Binding runs in constructor order, so a missing view here aborts after earlier fields and
    // listeners are already set on the fragment.
    target.mCoverSettingsEnable = Utils.findRequiredView(view, com.zenneto.R.id.user_picture_cover_settings_enable, "field 'mCoverSettingsEnable'");
    target.mCoverSettingsDisable = Utils.findRequiredView(view, com.zenneto.R.id.user_picture_cover_settings_disable, "field 'mCoverSettingsDisable'");
    target.mLastPictureError = Utils.findRequiredViewAsType(view, R.id.last_picture_error, "field 'mLastPictureError'", TextView.class);
    // mList and mInstagramList are separate RecyclerViews under different ids; no adapter is set
    // on either here.
    target.mList = Utils.findRequiredViewAsType(view, com.zenneto.R.id.user_photos_list, "field 'mList'", RecyclerView.class);
    target.mInstagramBloc = Utils.findRequiredView(view, com.zenneto.R.id.user_instagram_bloc, "field 'mInstagramBloc'");
    target.mInstagramList = Utils.findRequiredViewAsType(view, com.zenneto.R.id.user_instagram_list, "field 'mInstagramList'", RecyclerView.class);
    target.mInstagramProgress = Utils.findRequiredView(view, com.zenneto.R.id.user_instagram_loader, "field 'mInstagramProgress'");
  }

  @Override
  public void unbind() {
    F_UserPictures target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mSmartchoice = null;
    target.mSmartchoiceSwitch = null;
    target.mInstagram = null;
    target.mInstagramConnect = null;
    target.mInstagramDisconnect = null;
    target.mCover = null;
    target.mCoverSettingsEnable = null;
    target.mCoverSettingsDisable = null;
    target.mLastPictureError = null;
    target.mList = null;
    target.mInstagramBloc = null;
    target.mInstagramList = null;
    target.mInstagramProgress = null;

    // Each of the three listeners captured target, so detaching them keeps these views from
    // holding the fragment after unbind.
    instagramConnectView.setOnClickListener(null);
    instagramConnectView = null;

    instagramDisconnectView.setOnClickListener(null);
    instagramDisconnectView = null;

    coverView.setOnClickListener(null);
    coverView = null;

  }
}
