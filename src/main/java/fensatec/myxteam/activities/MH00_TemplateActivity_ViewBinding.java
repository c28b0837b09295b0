/*
 * Unbinder for MH00_TemplateActivity: the constructor finds each view by ID in a root view and
 * stores it into the activity's fields, and unbind nulls those fields again. Construction must
 * follow setContentView, or the required lookups fail.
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

public class MH00_TemplateActivity_ViewBinding implements Unbinder {
  private MH00_TemplateActivity target;

  public MH00_TemplateActivity_ViewBinding(MH00_TemplateActivity target) {
    // Searches the window's decor view, covering the whole activity hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  public MH00_TemplateActivity_ViewBinding(MH00_TemplateActivity target, View source) {
    this.target = target;

    // Throws if the ID is missing or the view has another type; the quoted text names the field in
    // that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'rv'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progressBarMore, "field 'progress'", ProgressBar.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    MH00_TemplateActivity target = this.target;
    // A second unbind throws, so unbinding happens at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.title = null;
    target.rv = null;
    target.progress = null;
    target.swipeLayout = null;
  }
}
