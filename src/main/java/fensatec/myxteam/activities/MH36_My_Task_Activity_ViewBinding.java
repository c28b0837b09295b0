/*
 * Binds the my-task activity's title and empty-state text, toolbar icons, side drawer with its
 * navigation view, two date buttons, three radio groups and the range row, and nulls them all in
 * unbind(). Views are found once, when the binding is built. unbind() may be called only once, and
 * after it the activity must not use these fields.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.myxteam.font.RobotoTextView;
import fensatec.teamwork.R;

public class MH36_My_Task_Activity_ViewBinding implements Unbinder {
  private MH36_My_Task_Activity target;

  public MH36_My_Task_Activity_ViewBinding(MH36_My_Task_Activity target) {
    // Searches the whole window, so it must run after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public MH36_My_Task_Activity_ViewBinding(MH36_My_Task_Activity target, View source) {
    this.target = target;

    // txtTitle and txtEmpty are cast to RobotoTextView, so the layout must use that view class for
    // both IDs or the lookup fails.
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", RobotoTextView.class);
    target.txtEmpty = Utils.findRequiredViewAsType(source, R.id.txtEmpty, "field 'txtEmpty'", RobotoTextView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imgBack, "field 'imgBack'", ImageView.class);
    target.imgConfig = Utils.findRequiredViewAsType(source, R.id.imgConfig, "field 'imgConfig'", ImageView.class);
    target.drawer_layout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer_layout'", DrawerLayout.class);
    target.navigation_view = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigation_view'", NavigationView.class);
    // The date buttons live under the generic IDs button1 and button2: start date is button1 and
    // due date is button2.
    target.btnStartDate = Utils.findRequiredViewAsType(source, R.id.button1, "field 'btnStartDate'", Button.class);
    target.btnDueDate = Utils.findRequiredViewAsType(source, R.id.button2, "field 'btnDueDate'", Button.class);
    target.group1 = Utils.findRequiredViewAsType(source, R.id.group1, "field 'group1'", RadioGroup.class);
    target.group2 = Utils.findRequiredViewAsType(source, R.id.group2, "field 'group2'", RadioGroup.class);
    target.group3 = Utils.findRequiredViewAsType(source, R.id.group3, "field 'group3'", RadioGroup.class);
    target.linearRange = Utils.findRequiredViewAsType(source, R.id.linearRange, "field 'linearRange'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MH36_My_Task_Activity target = this.target;
    // this.target is nulled before the fields, so a second call fails here instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTitle = null;
    target.txtEmpty = null;
    target.imgBack = null;
    target.imgConfig = null;
    target.drawer_layout = null;
    target.navigation_view = null;
    target.btnStartDate = null;
    target.btnDueDate = null;
    target.group1 = null;
    target.group2 = null;
    target.group3 = null;
    target.linearRange = null;
  }
}
