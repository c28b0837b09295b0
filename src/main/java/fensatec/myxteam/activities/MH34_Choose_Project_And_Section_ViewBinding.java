/*
 * Binds the project-and-section chooser's back button, title, progress bar, pull-to-refresh
 * container and expandable list to the activity's fields, and clears them in unbind(), which
 * throws if called twice.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class MH34_Choose_Project_And_Section_ViewBinding implements Unbinder {
  private MH34_Choose_Project_And_Section target;

  public MH34_Choose_Project_And_Section_ViewBinding(MH34_Choose_Project_And_Section target) {
    // Looks the views up under the activity's decor view, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public MH34_Choose_Project_And_Section_ViewBinding(MH34_Choose_Project_And_Section target, View source) {
    this.target = target;

    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imgBack, "field 'imgBack'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    // Several field names differ from their IDs: progress_loading is found under loading_progress,
    // swipeLayout under swipe_container and lv under expandableListView1. Renaming either side
    // means changing this mapping.
    target.progress_loading = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'progress_loading'", SmoothProgressBar.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.lv = Utils.findRequiredViewAsType(source, R.id.expandableListView1, "field 'lv'", ExpandableListView.class);
  }

  @Override
  public void unbind() {
    MH34_Choose_Project_And_Section target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBack = null;
    target.txtTitle = null;
    target.progress_loading = null;
    target.swipeLayout = null;
    target.lv = null;
  }
}
