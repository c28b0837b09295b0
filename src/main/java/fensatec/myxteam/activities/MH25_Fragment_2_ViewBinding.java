/*
 * Binds the second fragment's list view, search view, back image, refresh layout, search
 * container, progress bar and empty text from its layout by id, with a class check on each. This
 * fragment uses a ListView rather than a RecyclerView, so lv is typed to match. unbind() clears
 * the reference first and then each field, and throws if called again.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.myxteam.font.RobotoTextView;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class MH25_Fragment_2_ViewBinding implements Unbinder {
  private MH25_Fragment_2 target;

  @UiThread
  public MH25_Fragment_2_ViewBinding(MH25_Fragment_2 target, View source) {
    this.target = target;

    target.lv = Utils.findRequiredViewAsType(source, R.id.listView1, "field 'lv'", ListView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", SearchView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'imgBack'", ImageView.class);
    // swipe_container must be an androidx SwipeRefreshLayout; a layout using another class fails
    // this type check.
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.linearSearch = Utils.findRequiredViewAsType(source, R.id.linearSearch, "field 'linearSearch'", LinearLayout.class);
    target.progress_loading = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'progress_loading'", SmoothProgressBar.class);
    target.txtEmpty = Utils.findRequiredViewAsType(source, R.id.txtEmpty, "field 'txtEmpty'", RobotoTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MH25_Fragment_2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields lets the check above reject a repeated unbind().
    this.target = null;

    target.lv = null;
    target.searchView = null;
    target.imgBack = null;
    target.swipeLayout = null;
    target.linearSearch = null;
    target.progress_loading = null;
    target.txtEmpty = null;
  }
}
