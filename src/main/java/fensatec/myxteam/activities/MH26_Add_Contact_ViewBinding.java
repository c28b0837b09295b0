/*
 * Binds the add-contact activity's e-mail field, add button, back icon and progress bar to its
 * fields, and nulls them again in unbind(). All four lookups are required, so a layout without any
 * of these IDs, or with a wrong view type, makes binding throw.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class MH26_Add_Contact_ViewBinding implements Unbinder {
  private MH26_Add_Contact target;

  /**
   * Uses the window's decor view as the search root, so the content view must already be set
   * before this constructor runs.
   */
  public MH26_Add_Contact_ViewBinding(MH26_Add_Contact target) {
    this(target, target.getWindow().getDecorView());
  }

  public MH26_Add_Contact_ViewBinding(MH26_Add_Contact target, View source) {
    this.target = target;

    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.editText1, "field 'txtEmail'", EditText.class);
    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.button1, "field 'btnAdd'", Button.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imgBack, "field 'imgBack'", ImageView.class);
    target.loading_progress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loading_progress'", SmoothProgressBar.class);
  }

  @Override
  public void unbind() {
    MH26_Add_Contact target = this.target;
    // The target is cleared before the fields, so calling unbind() twice throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtEmail = null;
    target.btnAdd = null;
    target.imgBack = null;
    target.loading_progress = null;
  }
}
