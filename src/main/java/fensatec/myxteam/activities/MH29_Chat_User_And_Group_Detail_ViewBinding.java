/*
 * Binds the twenty views of a chat detail screen to fields of an MH29_Chat_User_And_Group_Detail
 * target, and unbind sets those same fields back to null. The lookups run under one source view,
 * which is the activity's decor view by default. Each binding can be unbound only once.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.views.NonScrollListView;
import fensatec.teamwork.R;

public class MH29_Chat_User_And_Group_Detail_ViewBinding implements Unbinder {
  /**
   * Holds the bound object until unbind, which sets it to null to mark the binding as cleared.
   */
  private MH29_Chat_User_And_Group_Detail target;

  public MH29_Chat_User_And_Group_Detail_ViewBinding(MH29_Chat_User_And_Group_Detail target) {
    // The decor view only holds these ids after the activity has set its content view.
    this(target, target.getWindow().getDecorView());
  }

  public MH29_Chat_User_And_Group_Detail_ViewBinding(MH29_Chat_User_And_Group_Detail target,
      View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is not under source or the view found is
    // not of the requested class. A layout that lacks any one of these views therefore fails in
    // this constructor.
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imgBack, "field 'imgBack'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", RobotoTextView.class);
    target.img1 = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'img1'", ImageView.class);
    target.img2 = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'img2'", ImageView.class);
    target.img3 = Utils.findRequiredViewAsType(source, R.id.imageView3, "field 'img3'", ImageView.class);
    target.txt1 = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'txt1'", RobotoTextView.class);
    target.txt2 = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'txt2'", RobotoTextView.class);
    target.txt3 = Utils.findRequiredViewAsType(source, R.id.textView3, "field 'txt3'", RobotoTextView.class);
    target.txt4 = Utils.findRequiredViewAsType(source, R.id.textView4, "field 'txt4'", RobotoTextView.class);
    target.linearAddMember = Utils.findRequiredViewAsType(source, R.id.linearAddMember, "field 'linearAddMember'", LinearLayout.class);
    target.txt5 = Utils.findRequiredViewAsType(source, R.id.textView5, "field 'txt5'", RobotoTextView.class);
    target.txt6 = Utils.findRequiredViewAsType(source, R.id.textView6, "field 'txt6'", RobotoTextView.class);
    target.txt7 = Utils.findRequiredViewAsType(source, R.id.textView7, "field 'txt7'", RobotoTextView.class);
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.switch1, "field 'mSwitch'", Switch.class);
    target.linear1 = Utils.findRequiredViewAsType(source, R.id.linear1, "field 'linear1'", LinearLayout.class);
    target.linear2 = Utils.findRequiredViewAsType(source, R.id.linear2, "field 'linear2'", LinearLayout.class);
    target.linear3 = Utils.findRequiredViewAsType(source, R.id.linear3, "field 'linear3'", LinearLayout.class);
    target.linear4 = Utils.findRequiredViewAsType(source, R.id.linear4, "field 'linear4'", LinearLayout.class);
    // The cast is to NonScrollListView, so the view with id listView1 must be that class or a
    // subclass of it.
    target.lv = Utils.findRequiredViewAsType(source, R.id.listView1, "field 'lv'", NonScrollListView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView2, "field 'scrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    MH29_Chat_User_And_Group_Detail target = this.target;
    // Calling unbind a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so this binding cannot null the target's fields a second time.
    this.target = null;

    target.imgBack = null;
    target.txtTitle = null;
    target.img1 = null;
    target.img2 = null;
    target.img3 = null;
    target.txt1 = null;
    target.txt2 = null;
    target.txt3 = null;
    target.txt4 = null;
    target.linearAddMember = null;
    target.txt5 = null;
    target.txt6 = null;
    target.txt7 = null;
    target.mSwitch = null;
    target.linear1 = null;
    target.linear2 = null;
    target.linear3 = null;
    target.linear4 = null;
    target.lv = null;
    target.scrollView = null;
  }
}
