/*
 * Connects a fragment's views to its fields and later clears them. The constructor looks up seven
 * views by ID in the given root view and stores each in the matching field of the fragment.
 * unbind() reverses this by setting every one of those fields to null. unbind() may be called only
 * once per binding instance.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class MH25_Fragment_4_ViewBinding implements Unbinder {
  /**
   * Holds the fragment between construction and unbind(). unbind() sets it to null so that a
   * second call can be detected.
   */
  private MH25_Fragment_4 target;

  /**
   * Each lookup is required, so a layout without one of these IDs, or with a view of another type,
   * makes the library throw an exception that names the field.
   */
  public MH25_Fragment_4_ViewBinding(MH25_Fragment_4 target, View source) {
    this.target = target;

    target.lv = Utils.findRequiredViewAsType(source, R.id.listView1, "field 'lv'", ListView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.loading_progress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loading_progress'", SmoothProgressBar.class);
    target.txtReadAll1 = Utils.findRequiredViewAsType(source, R.id.txtReadAll1, "field 'txtReadAll1'", TextView.class);
    target.txtReadAll2 = Utils.findRequiredViewAsType(source, R.id.txtReadAll2, "field 'txtReadAll2'", TextView.class);
    target.linearFooter1 = Utils.findRequiredViewAsType(source, R.id.linearFooter1, "field 'linearFooter1'", LinearLayout.class);
    target.linearFooter2 = Utils.findRequiredViewAsType(source, R.id.linearFooter2, "field 'linearFooter2'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MH25_Fragment_4 target = this.target;
    // A repeated unbind() fails fast instead of silently nulling fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv = null;
    target.swipeLayout = null;
    target.loading_progress = null;
    target.txtReadAll1 = null;
    target.txtReadAll2 = null;
    target.linearFooter1 = null;
    target.linearFooter2 = null;
  }
}
