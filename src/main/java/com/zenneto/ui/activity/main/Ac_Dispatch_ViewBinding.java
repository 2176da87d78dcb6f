/*
 * Copies the layout root and the video view of an Ac_Dispatch out of an inflated hierarchy into
 * its fields, then nulls them on unbind.
 */
package com.zenneto.ui.activity.main;

import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.adopteunmec.androides.R;

public final class Ac_Dispatch_ViewBinding implements Unbinder {
  private Ac_Dispatch target;

  public Ac_Dispatch_ViewBinding(Ac_Dispatch target, View view) {
    this.target = target;

    // Fails with an exception naming the field if this id is absent from view.
    target.layout = Utils.findRequiredView(view, R.id.layout, "field 'layout'");
    target.videoView = Utils.findRequiredViewAsType(view, com.zenneto.R.id.dispatch_videoview, "field 'videoView'", VideoView.class);
  }

  @Override
  public void unbind() {
    Ac_Dispatch target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.videoView = null;
  }
}
