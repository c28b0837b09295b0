/*
 * ButterKnife binding for MH09_Task_Detail_Comment_User_Liked_Activity: the constructor looks up
 * four views under the given root and assigns them to the activity's fields, and unbind clears
 * them again. The one-argument constructor binds against the window's decor view, so it must run
 * after the content view is set. findRequiredViewAsType throws when an id is missing or the view
 * has another type.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

public class MH09_Task_Detail_Comment_User_Liked_Activity_ViewBinding implements Unbinder {
  private MH09_Task_Detail_Comment_User_Liked_Activity target;

  public MH09_Task_Detail_Comment_User_Liked_Activity_ViewBinding(MH09_Task_Detail_Comment_User_Liked_Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MH09_Task_Detail_Comment_User_Liked_Activity_ViewBinding(MH09_Task_Detail_Comment_User_Liked_Activity target, View source) {
    this.target = target;

    target.rv = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'rv'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progress'", ProgressBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    MH09_Task_Detail_Comment_User_Liked_Activity target = this.target;
    // A second unbind call fails here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
    target.progress = null;
    target.toolbar = null;
    target.title = null;
  }
}
