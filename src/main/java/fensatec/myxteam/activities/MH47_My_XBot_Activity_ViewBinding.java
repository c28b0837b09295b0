/*
 * Fills MH47_My_XBot_Activity's view fields from its layout: the toolbar, title, progress bar,
 * spinner, the week and monthly sections, edit texts, four checkboxes, text views and the save
 * button. unbind() sets the same fields back to null. Every lookup is required, so a layout
 * missing any of these IDs fails in the constructor. That error names the field given in quotes.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.myxteam.views.MySpinner;
import fensatec.teamwork.R;

public class MH47_My_XBot_Activity_ViewBinding implements Unbinder {
  /**
   * Null after unbind(); it is both the marker of an active binding and the object whose fields
   * are written.
   */
  private MH47_My_XBot_Activity target;

  public MH47_My_XBot_Activity_ViewBinding(MH47_My_XBot_Activity target) {
    // Uses the window's decor view as the root to search, which is only filled after the activity
    // has set its content view.
    this(target, target.getWindow().getDecorView());
  }

  public MH47_My_XBot_Activity_ViewBinding(MH47_My_XBot_Activity target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The field name and the layout ID differ here. A rename must change the ID, not the field, to
    // keep the lookup working.
    target.progress = Utils.findRequiredViewAsType(source, R.id.progressBarMore, "field 'progress'", ProgressBar.class);
    target.linear1 = Utils.findRequiredViewAsType(source, R.id.linear1, "field 'linear1'", LinearLayout.class);
    target.linear2 = Utils.findRequiredViewAsType(source, R.id.linear2, "field 'linear2'", LinearLayout.class);
    // The view with this ID must be a MySpinner or a subclass of it. A plain Spinner in the layout
    // fails the type check.
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", MySpinner.class);
    target.linearWeek = Utils.findRequiredViewAsType(source, R.id.linearWeek, "field 'linearWeek'", LinearLayout.class);
    target.linearMonthly = Utils.findRequiredViewAsType(source, R.id.linearMonthly, "field 'linearMonthly'", LinearLayout.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", EditText.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", EditText.class);
    target.cb1 = Utils.findRequiredViewAsType(source, R.id.cb1, "field 'cb1'", AppCompatCheckBox.class);
    target.cb2 = Utils.findRequiredViewAsType(source, R.id.cb2, "field 'cb2'", AppCompatCheckBox.class);
    target.cb3 = Utils.findRequiredViewAsType(source, R.id.cb3, "field 'cb3'", AppCompatCheckBox.class);
    target.cb4 = Utils.findRequiredViewAsType(source, R.id.cb4, "field 'cb4'", AppCompatCheckBox.class);
    target.linear3 = Utils.findRequiredViewAsType(source, R.id.linear3, "field 'linear3'", LinearLayout.class);
    target.linear4 = Utils.findRequiredViewAsType(source, R.id.linear4, "field 'linear4'", LinearLayout.class);
    target.text3 = Utils.findRequiredViewAsType(source, R.id.text3, "field 'text3'", TextView.class);
    target.text4 = Utils.findRequiredViewAsType(source, R.id.text4, "field 'text4'", TextView.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btnSave, "field 'btnSave'", Button.class);
  }

  @Override
  public void unbind() {
    MH47_My_XBot_Activity target = this.target;
    // Calling unbind() twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the binding stops referencing the activity even
    // though the fields are handled one by one below.
    this.target = null;

    target.title = null;
    target.toolbar = null;
    target.progress = null;
    target.linear1 = null;
    target.linear2 = null;
    target.spinner = null;
    target.linearWeek = null;
    target.linearMonthly = null;
    target.text1 = null;
    target.text2 = null;
    target.cb1 = null;
    target.cb2 = null;
    target.cb3 = null;
    target.cb4 = null;
    target.linear3 = null;
    target.linear4 = null;
    target.text3 = null;
    target.text4 = null;
    target.btnSave = null;
  }
}
