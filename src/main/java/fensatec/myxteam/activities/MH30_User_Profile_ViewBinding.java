/*
 * ButterKnife binding for MH30_User_Profile: the constructor assigns the back icon and title found
 * under the given root, defaulting to the window's decor view, and unbind sets both fields back to
 * null.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

public class MH30_User_Profile_ViewBinding implements Unbinder {
  private MH30_User_Profile target;

  public MH30_User_Profile_ViewBinding(MH30_User_Profile target) {
    this(target, target.getWindow().getDecorView());
  }

  public MH30_User_Profile_ViewBinding(MH30_User_Profile target, View source) {
    this.target = target;

    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imgBack, "field 'imgBack'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    MH30_User_Profile target = this.target;
    // A repeated unbind throws because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBack = null;
    target.txtTitle = null;
  }
}
