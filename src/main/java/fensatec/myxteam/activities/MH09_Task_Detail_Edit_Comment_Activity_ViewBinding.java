/*
 * Binds the edit-comment activity's views for ButterKnife. The one-argument constructor uses the
 * window's decor view as the root. The two-argument one looks up six required views by ID and
 * assigns them to the activity's fields, failing if one is missing or of the wrong type. unbind
 * nulls those fields.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rockerhieu.emojicon.EmojiconEditText;

import fensatec.teamwork.R;

public class MH09_Task_Detail_Edit_Comment_Activity_ViewBinding implements Unbinder {
  private MH09_Task_Detail_Edit_Comment_Activity target;

  public MH09_Task_Detail_Edit_Comment_Activity_ViewBinding(MH09_Task_Detail_Edit_Comment_Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MH09_Task_Detail_Edit_Comment_Activity_ViewBinding(MH09_Task_Detail_Edit_Comment_Activity target, View source) {
    this.target = target;

    target.txtComment = Utils.findRequiredViewAsType(source, R.id.txtComment, "field 'txtComment'", EmojiconEditText.class);
    target.imgEmoji = Utils.findRequiredViewAsType(source, R.id.imgEmoji, "field 'imgEmoji'", ImageView.class);
    target.imgSave = Utils.findRequiredViewAsType(source, R.id.imgSave, "field 'imgSave'", ImageView.class);
    target.imgClose = Utils.findRequiredViewAsType(source, R.id.imgClose, "field 'imgClose'", ImageView.class);
    target.emojicons = Utils.findRequiredViewAsType(source, R.id.emojicons, "field 'emojicons'", FrameLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBarFirst, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MH09_Task_Detail_Edit_Comment_Activity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated call is caught by the check above.
    this.target = null;

    target.txtComment = null;
    target.imgEmoji = null;
    target.imgSave = null;
    target.imgClose = null;
    target.emojicons = null;
    target.progressBar = null;
  }
}
