/*
 * ButterKnife binding for MH28_File_Send_In_Chat: the constructor finds the back icon, title, list
 * and progress bar under the given root and stores them in the activity's fields, and unbind sets
 * them back to null. The one-argument form searches the window's decor view, which exists only
 * once the content view is set.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.myxteam.font.RobotoTextView;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class MH28_File_Send_In_Chat_ViewBinding implements Unbinder {
  private MH28_File_Send_In_Chat target;

  public MH28_File_Send_In_Chat_ViewBinding(MH28_File_Send_In_Chat target) {
    this(target, target.getWindow().getDecorView());
  }

  public MH28_File_Send_In_Chat_ViewBinding(MH28_File_Send_In_Chat target, View source) {
    this.target = target;

    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imgBack, "field 'imgBack'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", RobotoTextView.class);
    target.lv = Utils.findRequiredViewAsType(source, R.id.listView1, "field 'lv'", ListView.class);
    target.loading_progress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loading_progress'", SmoothProgressBar.class);
  }

  @Override
  public void unbind() {
    MH28_File_Send_In_Chat target = this.target;
    // Unbinding twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBack = null;
    target.txtTitle = null;
    target.lv = null;
    target.loading_progress = null;
  }
}
