/*
 * Copies each required child view of a row into the matching public field of a CommentViewHolder,
 * and clears those fields again on unbind. Construction does all lookups at once, and unbind
 * reverses them and may run only once per instance.
 */
package fensatec.myxteam.objects.comment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.myxteam.autolink.CustomTextViewLink;
import fensatec.teamwork.R;

public class CommentViewHolder_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind; a null value here is how unbind detects a second call.
   */
  private CommentViewHolder target;

  public CommentViewHolder_ViewBinding(CommentViewHolder target, View source) {
    this.target = target;

    // Each lookup needs a view with that id and class inside source; a missing or mistyped view
    // raises an exception that names the quoted field, so the layout and this list must stay in
    // step.
    target.linearRoot = Utils.findRequiredViewAsType(source, R.id.linearRoot, "field 'linearRoot'", LinearLayout.class);
    target.linear1 = Utils.findRequiredViewAsType(source, R.id.linear1, "field 'linear1'", LinearLayout.class);
    target.img1 = Utils.findRequiredViewAsType(source, R.id.img1, "field 'img1'", ImageView.class);
    target.imgMap = Utils.findRequiredViewAsType(source, R.id.imgMap, "field 'imgMap'", ImageView.class);
    target.txt1 = Utils.findRequiredViewAsType(source, R.id.txt1, "field 'txt1'", TextView.class);
    target.txt2 = Utils.findRequiredViewAsType(source, R.id.txt2, "field 'txt2'", CustomTextViewLink.class);
    target.txt3 = Utils.findRequiredViewAsType(source, R.id.txt3, "field 'txt3'", TextView.class);
    target.txt4 = Utils.findRequiredViewAsType(source, R.id.txt4, "field 'txt4'", TextView.class);
    target.txt5 = Utils.findRequiredViewAsType(source, R.id.txt5, "field 'txt5'", TextView.class);
    target.linearCountLike = Utils.findRequiredViewAsType(source, R.id.linearCountLike, "field 'linearCountLike'", LinearLayout.class);
    target.txtCountLike = Utils.findRequiredViewAsType(source, R.id.txtCountLike, "field 'txtCountLike'", TextView.class);
  }

  @Override
  public void unbind() {
    CommentViewHolder target = this.target;
    // A second unbind throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call hits the check above.
    this.target = null;

    // Every field set in the constructor is nulled here; a new bound field must be added to both
    // lists.
    target.linearRoot = null;
    target.linear1 = null;
    target.img1 = null;
    target.imgMap = null;
    target.txt1 = null;
    target.txt2 = null;
    target.txt3 = null;
    target.txt4 = null;
    target.txt5 = null;
    target.linearCountLike = null;
    target.txtCountLike = null;
  }
}
