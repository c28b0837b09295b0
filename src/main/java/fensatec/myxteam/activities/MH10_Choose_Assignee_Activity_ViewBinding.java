/*
 * Sets the activity's loading_progress field to its view and clears it on unbind. The one-argument
 * constructor searches the window's decor view.
 */
package fensatec.myxteam.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class MH10_Choose_Assignee_Activity_ViewBinding implements Unbinder {
  private MH10_Choose_Assignee_Activity target;

  public MH10_Choose_Assignee_Activity_ViewBinding(MH10_Choose_Assignee_Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MH10_Choose_Assignee_Activity_ViewBinding(MH10_Choose_Assignee_Activity target,
      View source) {
    this.target = target;

    target.loading_progress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loading_progress'", SmoothProgressBar.class);
  }

  @Override
  public void unbind() {
    MH10_Choose_Assignee_Activity target = this.target;
    // Because target is set to null on the first unbind, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loading_progress = null;
  }
}
