/*
 * Gives MH45_SelectSettingActivity its toolbar, title and three linear layouts by looking each
 * view up by ID. The constructor fills the activity's fields, and unbind() empties them again.
 * Each lookup throws if its view is missing or has the wrong type, and the text in quotes names
 * the field in that error.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

public class MH45_SelectSettingActivity_ViewBinding implements Unbinder {
  private MH45_SelectSettingActivity target;

  public MH45_SelectSettingActivity_ViewBinding(MH45_SelectSettingActivity target) {
    // Binds against the window's decor view, so the activity must have set its content view before
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  public MH45_SelectSettingActivity_ViewBinding(MH45_SelectSettingActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
    target.linear1 = Utils.findRequiredViewAsType(source, R.id.linear1, "field 'linear1'", LinearLayout.class);
    target.linear2 = Utils.findRequiredViewAsType(source, R.id.linear2, "field 'linear2'", LinearLayout.class);
    target.linear3 = Utils.findRequiredViewAsType(source, R.id.linear3, "field 'linear3'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MH45_SelectSettingActivity target = this.target;
    // A second unbind() fails here. Clearing target first means this object no longer holds the
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.title = null;
    target.linear1 = null;
    target.linear2 = null;
    target.linear3 = null;
  }
}
