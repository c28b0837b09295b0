/*
 * Generated ButterKnife binding that finds loading_progress in the activity's decor view, or in a
 * given view, and stores it in the activity field.
 */
package fensatec.myxteam.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class MH13_Choose_Followers_Task_Activity_ViewBinding implements Unbinder {
  private MH13_Choose_Followers_Task_Activity target;

  public MH13_Choose_Followers_Task_Activity_ViewBinding(MH13_Choose_Followers_Task_Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MH13_Choose_Followers_Task_Activity_ViewBinding(MH13_Choose_Followers_Task_Activity target,
      View source) {
    this.target = target;

    target.loading_progress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loading_progress'", SmoothProgressBar.class);
  }

  @Override
  public void unbind() {
    MH13_Choose_Followers_Task_Activity target = this.target;
    // Unbinding clears the field and forgets the target, so a second unbind throws instead of
    // silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loading_progress = null;
  }
}
