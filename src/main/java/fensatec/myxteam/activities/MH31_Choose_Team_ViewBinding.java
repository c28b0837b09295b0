/*
 * Binds nine views of a team-choosing screen to fields of its MH31_Choose_Team target. Each field
 * is looked up by id under one source view, which is the window's decor view by default, and
 * unbind nulls the same nine fields.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.myxteam.font.RobotoTextView;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class MH31_Choose_Team_ViewBinding implements Unbinder {
  private MH31_Choose_Team target;

  public MH31_Choose_Team_ViewBinding(MH31_Choose_Team target) {
    // The activity must have set its content view first, because the lookups search the decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  public MH31_Choose_Team_ViewBinding(MH31_Choose_Team target, View source) {
    this.target = target;

    // A missing id, or a view of another class, throws IllegalStateException with a message naming
    // the quoted field.
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imgBack, "field 'imgBack'", ImageView.class);
    target.imgAdd = Utils.findRequiredViewAsType(source, R.id.imgAdd, "field 'imgAdd'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", RobotoTextView.class);
    target.lv = Utils.findRequiredViewAsType(source, R.id.expandableListView1, "field 'lv'", ExpandableListView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.progress_loading = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'progress_loading'", SmoothProgressBar.class);
    // txtFavorite and txtShared come from the textView1 and textView2 ids, so any change to these
    // ids in the layout must also be made here.
    target.txtFavorite = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'txtFavorite'", RobotoTextView.class);
    target.txtShared = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'txtShared'", RobotoTextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView1, "field 'scrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    MH31_Choose_Team target = this.target;
    // Each binding can be used once: the first unbind sets target to null, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBack = null;
    target.imgAdd = null;
    target.txtTitle = null;
    target.lv = null;
    target.swipeLayout = null;
    target.progress_loading = null;
    target.txtFavorite = null;
    target.txtShared = null;
    target.scrollView = null;
  }
}
