/*
 * Looks up MH48_CopyMoveTaskActivity's toolbar, title, two radio groups, four spinners, a checkbox
 * and the save button, and stores them in the activity's fields. unbind() later sets them to null.
 * A missing or mistyped view throws during construction, naming the quoted field.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

public class MH48_CopyMoveTaskActivity_ViewBinding implements Unbinder {
  private MH48_CopyMoveTaskActivity target;

  public MH48_CopyMoveTaskActivity_ViewBinding(MH48_CopyMoveTaskActivity target) {
    // The decor view holds the content only after the activity has called setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public MH48_CopyMoveTaskActivity_ViewBinding(MH48_CopyMoveTaskActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.group1 = Utils.findRequiredViewAsType(source, R.id.group1, "field 'group1'", RadioGroup.class);
    target.group2 = Utils.findRequiredViewAsType(source, R.id.group2, "field 'group2'", RadioGroup.class);
    target.spinner1 = Utils.findRequiredViewAsType(source, R.id.spinner1, "field 'spinner1'", Spinner.class);
    target.spinner2 = Utils.findRequiredViewAsType(source, R.id.spinner2, "field 'spinner2'", Spinner.class);
    target.spinner3 = Utils.findRequiredViewAsType(source, R.id.spinner3, "field 'spinner3'", Spinner.class);
    target.spinner4 = Utils.findRequiredViewAsType(source, R.id.spinner4, "field 'spinner4'", Spinner.class);
    // The field is cb1 but its layout ID is checkBox1. The ID must change if the layout's checkbox
    // is renamed.
    target.cb1 = Utils.findRequiredViewAsType(source, R.id.checkBox1, "field 'cb1'", CheckBox.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btnSave, "field 'btnSave'", Button.class);
  }

  @Override
  public void unbind() {
    MH48_CopyMoveTaskActivity target = this.target;
    // Throws on a second call, so the owner must unbind only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.title = null;
    target.group1 = null;
    target.group2 = null;
    target.spinner1 = null;
    target.spinner2 = null;
    target.spinner3 = null;
    target.spinner4 = null;
    target.cb1 = null;
    target.btnSave = null;
  }
}
