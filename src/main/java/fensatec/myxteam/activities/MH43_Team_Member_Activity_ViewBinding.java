/*
 * Binds the activity's five view fields by looking up each id in a view tree, and clears them
 * again on unbind.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

public class MH43_Team_Member_Activity_ViewBinding implements Unbinder {
  private MH43_Team_Member_Activity target;

  public MH43_Team_Member_Activity_ViewBinding(MH43_Team_Member_Activity target) {
    // Uses the window's decor view as the root, so the ids are searched across the activity's
    // whole view hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  public MH43_Team_Member_Activity_ViewBinding(MH43_Team_Member_Activity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the field if the id is missing or the view
    // has a different type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'rv'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progressBarMore, "field 'progress'", ProgressBar.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    MH43_Team_Member_Activity target = this.target;
    // A second call to unbind is an error, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops the activity's references to its views.
    target.toolbar = null;
    target.title = null;
    target.rv = null;
    target.progress = null;
    target.swipeLayout = null;
  }
}
