/*
 * Assigns the fragment's list, search, header, footer, progress, refresh and empty-text views from
 * its inflated layout, and clears them again in unbind(). Each field is found by id inside source
 * and checked against the expected class, and a missing id or wrong type throws at bind time.
 * unbind() nulls the fragment reference first, so it works once per binding and a second call
 * throws.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.myxteam.font.RobotoTextView;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class MH25_Fragment_1_ViewBinding implements Unbinder {
  private MH25_Fragment_1 target;

  @UiThread
  public MH25_Fragment_1_ViewBinding(MH25_Fragment_1 target, View source) {
    this.target = target;

    target.rv = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'rv'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", SearchView.class);
    // The generic ids imageView1 and imageView2 are looked up only inside source, so the same ids
    // in other layouts, such as the row layout, do not clash.
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'imgBack'", ImageView.class);
    target.imgChat = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'imgChat'", ImageView.class);
    target.linearFooter = Utils.findRequiredViewAsType(source, R.id.linearFooter, "field 'linearFooter'", LinearLayout.class);
    target.progress_loading = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'progress_loading'", SmoothProgressBar.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.linearSearch = Utils.findRequiredViewAsType(source, R.id.linearSearch, "field 'linearSearch'", LinearLayout.class);
    target.txtEmpty = Utils.findRequiredViewAsType(source, R.id.txtEmpty, "field 'txtEmpty'", RobotoTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MH25_Fragment_1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Views are dropped so the fragment no longer holds them after unbinding.
    target.rv = null;
    target.searchView = null;
    target.imgBack = null;
    target.imgChat = null;
    target.linearFooter = null;
    target.progress_loading = null;
    target.swipeLayout = null;
    target.linearSearch = null;
    target.txtEmpty = null;
  }
}
