/*
 * Binds the main activity's pager, tab bar, eleven menu buttons, the main floating button and the
 * notification views to its fields, and clears them all in unbind(). Every lookup is required, so
 * the activity layout must contain each ID with a matching view type or binding throws. Two
 * constructors exist: one takes an explicit root view, and the other uses the window's decor view,
 * so the whole activity content is searched. Once unbind() has run, the binding refuses a second
 * call.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.BetterViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import fensatec.teamwork.R;

public class MH25_Main_Activity_ViewBinding implements Unbinder {
  private MH25_Main_Activity target;

  /**
   * For activities: the window's decor view is the top of the view tree, so every ID set by
   * setContentView can be found under it. This only works after the content view has been set.
   */
  public MH25_Main_Activity_ViewBinding(MH25_Main_Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binding order follows the field list. The first missing or mistyped view aborts the
   * constructor, and fields after it remain unassigned.
   */
  public MH25_Main_Activity_ViewBinding(MH25_Main_Activity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", BetterViewPager.class);
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", TabLayout.class);
    // menu_item_0 through menu_item_10 are eleven separate fields, each bound to its own ID.
    // Adding or removing a menu button means changing both this list and the matching null
    // assignment in unbind().
    target.menu_item_0 = Utils.findRequiredViewAsType(source, R.id.menu_item_0, "field 'menu_item_0'", FloatingActionButton.class);
    target.menu_item_1 = Utils.findRequiredViewAsType(source, R.id.menu_item_1, "field 'menu_item_1'", FloatingActionButton.class);
    target.menu_item_2 = Utils.findRequiredViewAsType(source, R.id.menu_item_2, "field 'menu_item_2'", FloatingActionButton.class);
    target.menu_item_3 = Utils.findRequiredViewAsType(source, R.id.menu_item_3, "field 'menu_item_3'", FloatingActionButton.class);
    target.menu_item_4 = Utils.findRequiredViewAsType(source, R.id.menu_item_4, "field 'menu_item_4'", FloatingActionButton.class);
    target.menu_item_5 = Utils.findRequiredViewAsType(source, R.id.menu_item_5, "field 'menu_item_5'", FloatingActionButton.class);
    target.menu_item_6 = Utils.findRequiredViewAsType(source, R.id.menu_item_6, "field 'menu_item_6'", FloatingActionButton.class);
    target.menu_item_7 = Utils.findRequiredViewAsType(source, R.id.menu_item_7, "field 'menu_item_7'", FloatingActionButton.class);
    target.menu_item_8 = Utils.findRequiredViewAsType(source, R.id.menu_item_8, "field 'menu_item_8'", FloatingActionButton.class);
    target.menu_item_9 = Utils.findRequiredViewAsType(source, R.id.menu_item_9, "field 'menu_item_9'", FloatingActionButton.class);
    target.menu_item_10 = Utils.findRequiredViewAsType(source, R.id.menu_item_10, "field 'menu_item_10'", FloatingActionButton.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.relativeWorkchat = Utils.findRequiredViewAsType(source, R.id.relativeWorkchat, "field 'relativeWorkchat'", RelativeLayout.class);
    target.txtNotifyNumber = Utils.findRequiredViewAsType(source, R.id.txtNotifyNumber, "field 'txtNotifyNumber'", TextView.class);
    target.linearNotify = Utils.findRequiredViewAsType(source, R.id.linearNotify, "field 'linearNotify'", LinearLayout.class);
    target.imgNotifyClose = Utils.findRequiredViewAsType(source, R.id.imgNotifyClose, "field 'imgNotifyClose'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Clearing this.target before nulling the fields makes any second unbind() throw
    // IllegalStateException.
    MH25_Main_Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.mTabs = null;
    target.menu_item_0 = null;
    target.menu_item_1 = null;
    target.menu_item_2 = null;
    target.menu_item_3 = null;
    target.menu_item_4 = null;
    target.menu_item_5 = null;
    target.menu_item_6 = null;
    target.menu_item_7 = null;
    target.menu_item_8 = null;
    target.menu_item_9 = null;
    target.menu_item_10 = null;
    target.fab = null;
    target.relativeWorkchat = null;
    target.txtNotifyNumber = null;
    target.linearNotify = null;
    target.imgNotifyClose = null;
  }
}
