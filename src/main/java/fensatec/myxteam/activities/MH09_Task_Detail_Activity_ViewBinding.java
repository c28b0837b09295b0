/*
 * Finds the reply panel views and the show button of a MH09_Task_Detail_Activity by id, assigns
 * them to its fields, and sets those fields back to null on unbind. findRequiredViewAsType stops
 * binding with an error if a view is missing or has the wrong type.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

public class MH09_Task_Detail_Activity_ViewBinding implements Unbinder {
  private MH09_Task_Detail_Activity target;

  public MH09_Task_Detail_Activity_ViewBinding(MH09_Task_Detail_Activity target) {
    // Uses the window's decor view as the root when the caller gives none.
    this(target, target.getWindow().getDecorView());
  }

  public MH09_Task_Detail_Activity_ViewBinding(MH09_Task_Detail_Activity target, View source) {
    this.target = target;

    target.relativeRely = Utils.findRequiredViewAsType(source, R.id.relativeRely, "field 'relativeRely'", RelativeLayout.class);
    target.imgReplyClose = Utils.findRequiredViewAsType(source, R.id.imgReplyClose, "field 'imgReplyClose'", ImageView.class);
    target.txtReply1 = Utils.findRequiredViewAsType(source, R.id.txtReply1, "field 'txtReply1'", TextView.class);
    target.txtReply2 = Utils.findRequiredViewAsType(source, R.id.txtReply2, "field 'txtReply2'", TextView.class);
    target.btnShow = Utils.findRequiredViewAsType(source, R.id.btnShow, "field 'btnShow'", Button.class);
  }

  @Override
  public void unbind() {
    MH09_Task_Detail_Activity target = this.target;
    // The target reference is cleared after the first call, so calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativeRely = null;
    target.imgReplyClose = null;
    target.txtReply1 = null;
    target.txtReply2 = null;
    target.btnShow = null;
  }
}
