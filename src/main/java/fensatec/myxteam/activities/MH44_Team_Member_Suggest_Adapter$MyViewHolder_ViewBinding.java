/*
 * Attaches the suggest adapter row holder's five view fields to views under one row view, and
 * detaches them again. Each lookup throws if its id is absent or the view has another type.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

public class MH44_Team_Member_Suggest_Adapter$MyViewHolder_ViewBinding implements Unbinder {
  private MH44_Team_Member_Suggest_Adapter.MyViewHolder target;

  public MH44_Team_Member_Suggest_Adapter$MyViewHolder_ViewBinding(
      MH44_Team_Member_Suggest_Adapter.MyViewHolder target, View source) {
    this.target = target;

    // Only img1 takes an id with a different name, imgAvatar; the other fields match their ids.
    target.img1 = Utils.findRequiredViewAsType(source, R.id.imgAvatar, "field 'img1'", ImageView.class);
    target.txt1 = Utils.findRequiredViewAsType(source, R.id.txt1, "field 'txt1'", TextView.class);
    target.txt2 = Utils.findRequiredViewAsType(source, R.id.txt2, "field 'txt2'", TextView.class);
    target.linearRoot = Utils.findRequiredViewAsType(source, R.id.linearRoot, "field 'linearRoot'", LinearLayout.class);
    target.linear2 = Utils.findRequiredViewAsType(source, R.id.linear2, "field 'linear2'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MH44_Team_Member_Suggest_Adapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // With the target cleared first, a second unbind throws instead of nulling the fields twice.
    this.target = null;

    target.img1 = null;
    target.txt1 = null;
    target.txt2 = null;
    target.linearRoot = null;
    target.linear2 = null;
  }
}
