/*
 * Binds the third fragment's list, empty-state text, back and add images, search view, team label
 * and row, refresh layout, search container and progress bar from its layout. Each view is looked
 * up by id inside source and checked against the field's type, throwing when absent or of another
 * class. Unlike the other two fragment bindings, it has a separate emptyView of type TextView and
 * no txtEmpty. unbind() nulls the fragment reference and then every field, and a second call
 * throws.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.myxteam.font.RobotoTextView;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class MH25_Fragment_3_ViewBinding implements Unbinder {
  private MH25_Fragment_3 target;

  @UiThread
  public MH25_Fragment_3_ViewBinding(MH25_Fragment_3 target, View source) {
    this.target = target;

    target.lv = Utils.findRequiredViewAsType(source, R.id.listView1, "field 'lv'", ListView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", TextView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'imgBack'", ImageView.class);
    target.imgAdd = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'imgAdd'", ImageView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", SearchView.class);
    // textView1 must be a RobotoTextView here, so a plain TextView in the layout would fail the
    // check.
    target.txtTeam = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'txtTeam'", RobotoTextView.class);
    target.linearTeam = Utils.findRequiredViewAsType(source, R.id.linearTeam, "field 'linearTeam'", LinearLayout.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.linearSearch = Utils.findRequiredViewAsType(source, R.id.linearSearch, "field 'linearSearch'", LinearLayout.class);
    target.progress_loading = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'progress_loading'", SmoothProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MH25_Fragment_3 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind() throw at the check above.
    this.target = null;

    target.lv = null;
    target.emptyView = null;
    target.imgBack = null;
    target.imgAdd = null;
    target.searchView = null;
    target.txtTeam = null;
    target.linearTeam = null;
    target.swipeLayout = null;
    target.linearSearch = null;
    target.progress_loading = null;
  }
}
