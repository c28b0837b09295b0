/*
 * Fills the view fields of one attachment row holder by finding each child view of the row by id
 * and casting it to the declared type. unbind clears those fields again. The constructor runs once
 * per holder; unbind may run only once after it, since a second call finds target already null and
 * throws.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.myxteam.font.RobotoTextView;
import fensatec.teamwork.R;

public class MH09_Task_Detail_Attach_Files_Adapter$ItemHolderVertical_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null so a repeated call can be detected.
   */
  private MH09_Task_Detail_Attach_Files_Adapter.ItemHolderVertical target;

  @UiThread
  public MH09_Task_Detail_Attach_Files_Adapter$ItemHolderVertical_ViewBinding(MH09_Task_Detail_Attach_Files_Adapter.ItemHolderVertical target,
                                                                              View source) {
    this.target = target;

    target.layoutRoot = Utils.findRequiredViewAsType(source, R.id.layoutRoot, "field 'layoutRoot'", LinearLayout.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    // imgCheck comes from the view with id img2. A missing view or one of another type makes
    // findRequiredViewAsType throw, with the field named in the message.
    target.imgCheck = Utils.findRequiredViewAsType(source, R.id.img2, "field 'imgCheck'", ImageView.class);
    target.txt1 = Utils.findRequiredViewAsType(source, R.id.txt1, "field 'txt1'", RobotoTextView.class);
    target.txt2 = Utils.findRequiredViewAsType(source, R.id.txt2, "field 'txt2'", RobotoTextView.class);
    target.txt3 = Utils.findRequiredViewAsType(source, R.id.txt3, "field 'txt3'", RobotoTextView.class);
    target.imgMenu = Utils.findRequiredViewAsType(source, R.id.imgMenu, "field 'imgMenu'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MH09_Task_Detail_Attach_Files_Adapter.ItemHolderVertical target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call fail at the null check above.
    this.target = null;

    target.layoutRoot = null;
    target.imgCover = null;
    target.imgCheck = null;
    target.txt1 = null;
    target.txt2 = null;
    target.txt3 = null;
    target.imgMenu = null;
  }
}
