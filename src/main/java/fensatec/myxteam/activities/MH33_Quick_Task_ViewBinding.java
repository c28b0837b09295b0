/*
 * Connects the quick-task screen's view fields to views found by ID and detaches them again. Every
 * view is looked up once, when the binding is built, so a missing ID or a wrong view type fails
 * then and not on first use. unbind() nulls the same fields and may run only once. The
 * one-argument form searches the activity window's whole decor view.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class MH33_Quick_Task_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which is how a second unbind() call is detected.
   */
  private MH33_Quick_Task target;

  public MH33_Quick_Task_ViewBinding(MH33_Quick_Task target) {
    // The views are found only if the activity's content view has been set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public MH33_Quick_Task_ViewBinding(MH33_Quick_Task target, View source) {
    this.target = target;

    // Each lookup casts to the stated class. The quoted text names the field in the exception
    // raised when the ID is absent or the view has another type.
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.txtInput = Utils.findRequiredViewAsType(source, R.id.txtInput, "field 'txtInput'", EditText.class);
    target.txtOK = Utils.findRequiredViewAsType(source, R.id.txtOK, "field 'txtOK'", TextView.class);
    target.imgTitle = Utils.findRequiredViewAsType(source, R.id.imgTitle, "field 'imgTitle'", ImageView.class);
    target.linear1 = Utils.findRequiredViewAsType(source, R.id.linear1, "field 'linear1'", LinearLayout.class);
    target.txt1 = Utils.findRequiredViewAsType(source, R.id.txt1, "field 'txt1'", TextView.class);
    target.linear2 = Utils.findRequiredViewAsType(source, R.id.linear2, "field 'linear2'", LinearLayout.class);
    target.txt2 = Utils.findRequiredViewAsType(source, R.id.txt2, "field 'txt2'", TextView.class);
    target.img1 = Utils.findRequiredViewAsType(source, R.id.img1, "field 'img1'", ImageView.class);
    target.img2 = Utils.findRequiredViewAsType(source, R.id.img2, "field 'img2'", ImageView.class);
    target.img3 = Utils.findRequiredViewAsType(source, R.id.img3, "field 'img3'", ImageView.class);
    target.img4 = Utils.findRequiredViewAsType(source, R.id.img4, "field 'img4'", ImageView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imgBack, "field 'imgBack'", ImageView.class);
    target.loading_progress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loading_progress'", SmoothProgressBar.class);
  }

  @Override
  public void unbind() {
    MH33_Quick_Task target = this.target;
    // this.target is cleared before the fields, so a repeated call throws here instead of nulling
    // an already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity holds no view references, so its code must not touch these fields
    // once unbind() has run.
    target.txtTitle = null;
    target.txtInput = null;
    target.txtOK = null;
    target.imgTitle = null;
    target.linear1 = null;
    target.txt1 = null;
    target.linear2 = null;
    target.txt2 = null;
    target.img1 = null;
    target.img2 = null;
    target.img3 = null;
    target.img4 = null;
    target.imgBack = null;
    target.loading_progress = null;
  }
}
