/*
 * Binds five views from a source view into an activity's fields and clears them again on unbind.
 * The one-argument constructor takes the window decor view as its source. unbind may succeed only
 * once per binding.
 */
package fensatec.myxteam.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.myxteam.font.RobotoTextView;
import fensatec.teamwork.R;

public class MH21_Chat_Group_And_User_Activity_ViewBinding implements Unbinder {
  private MH21_Chat_Group_And_User_Activity target;

  public MH21_Chat_Group_And_User_Activity_ViewBinding(MH21_Chat_Group_And_User_Activity target) {
    // The decor view is used as the root for every lookup, so the activity's content must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public MH21_Chat_Group_And_User_Activity_ViewBinding(MH21_Chat_Group_And_User_Activity target,
      View source) {
    this.target = target;

    // Each lookup is required: if an id is missing or the view has the wrong type, Utils throws,
    // and the quoted field description goes into the message.
    target.txtEmpty = Utils.findRequiredViewAsType(source, R.id.txtEmpty, "field 'txtEmpty'", RobotoTextView.class);
    target.rootlayout = Utils.findRequiredViewAsType(source, R.id.rootlayout, "field 'rootlayout'", RelativeLayout.class);
    target.txtInternetState = Utils.findRequiredViewAsType(source, R.id.txtNotificationState, "field 'txtInternetState'", TextView.class);
    target.imgOnOffline = Utils.findRequiredViewAsType(source, R.id.imgOnOffline, "field 'imgOnOffline'", ImageView.class);
    // This id comes from a library's R class, not from the app's own R.
    target.progressBar = Utils.findRequiredViewAsType(source, io.nlopez.smartlocation.R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MH21_Chat_Group_And_User_Activity target = this.target;
    // target is cleared by the first unbind, so a second call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the bound views.
    target.txtEmpty = null;
    target.rootlayout = null;
    target.txtInternetState = null;
    target.imgOnOffline = null;
    target.progressBar = null;
  }
}
