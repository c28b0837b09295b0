/*
 * Connects the activity's three check boxes and expand layout to their views by id, and clears
 * them again. The one-argument constructor uses the window's decor view as the source, so the
 * content view must already be set. unbind nulls the fields and throws if it is called a second
 * time.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

public class MH06_Modify_Project_Activity_ViewBinding implements Unbinder {
  private MH06_Modify_Project_Activity target;

  public MH06_Modify_Project_Activity_ViewBinding(MH06_Modify_Project_Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MH06_Modify_Project_Activity_ViewBinding(MH06_Modify_Project_Activity target,
      View source) {
    this.target = target;

    // Fails with the quoted field description if no view has the id or the view is not of the
    // expected type.
    target.cb1 = Utils.findRequiredViewAsType(source, R.id.checkBox1, "field 'cb1'", CheckBox.class);
    target.cb2 = Utils.findRequiredViewAsType(source, R.id.checkBox2, "field 'cb2'", CheckBox.class);
    target.cb3 = Utils.findRequiredViewAsType(source, R.id.checkBox3, "field 'cb3'", CheckBox.class);
    target.linearExpand = Utils.findRequiredViewAsType(source, R.id.linearExpand, "field 'linearExpand'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MH06_Modify_Project_Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cb1 = null;
    target.cb2 = null;
    target.cb3 = null;
    target.linearExpand = null;
  }
}
