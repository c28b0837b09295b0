/*
 * Attaches the suggest activity's six view fields to views found under a root view, and detaches
 * them again. The one-argument constructor takes the window's decor view as that root. Each lookup
 * throws if its id is absent or the view has another type, so a layout change must keep every id
 * below.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pchmn.materialchips.ChipsInput;

import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class MH44_Team_Member_Suggest_Activity_ViewBinding implements Unbinder {
  private MH44_Team_Member_Suggest_Activity target;

  public MH44_Team_Member_Suggest_Activity_ViewBinding(MH44_Team_Member_Suggest_Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MH44_Team_Member_Suggest_Activity_ViewBinding(MH44_Team_Member_Suggest_Activity target,
      View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The title id comes from the butterknife library's R class rather than the app's R.
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
    target.rvSearch = Utils.findRequiredViewAsType(source, R.id.recyclerViewSearch, "field 'rvSearch'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progressBarMore, "field 'progress'", ProgressBar.class);
    target.chipsInput = Utils.findRequiredViewAsType(source, R.id.chips_input, "field 'chipsInput'", ChipsInput.class);
    target.progress_loading = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'progress_loading'", SmoothProgressBar.class);
  }

  @Override
  public void unbind() {
    MH44_Team_Member_Suggest_Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any second unbind hit the check above and throw.
    this.target = null;

    target.toolbar = null;
    target.title = null;
    target.rvSearch = null;
    target.progress = null;
    target.chipsInput = null;
    target.progress_loading = null;
  }
}
