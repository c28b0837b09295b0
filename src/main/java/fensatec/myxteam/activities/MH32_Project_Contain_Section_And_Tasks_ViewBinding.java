/*
 * Binds the views of an activity's layout to that activity's fields and later releases them. The
 * constructor looks up each view by id in a source view, which defaults to the activity window's
 * decor view, and casts it to the field's declared type. A missing id or a wrong type makes
 * binding fail at that point, and the quoted field description is used in the error. unbind() may
 * run once per binding: it drops the activity reference and nulls every field the constructor set,
 * and a second call throws IllegalStateException.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.navigation.NavigationView;
import com.woxthebox.draglistview.BoardView;

import fensatec.myxteam.font.RobotoTextView;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class MH32_Project_Contain_Section_And_Tasks_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in. It becomes null on unbind, and that null is how a
   * repeated unbind is detected.
   */
  private MH32_Project_Contain_Section_And_Tasks target;

  public MH32_Project_Contain_Section_And_Tasks_ViewBinding(
      MH32_Project_Contain_Section_And_Tasks target) {
    // The decor view covers the whole window, so the activity's content view must already be set
    // before this constructor runs, or every lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  public MH32_Project_Contain_Section_And_Tasks_ViewBinding(
      MH32_Project_Contain_Section_And_Tasks target, View source) {
    this.target = target;

    // Each lookup is required. If a view is absent from the layout, this constructor throws rather
    // than leaving the field null, and the quoted text names the field in that message.
    target.progress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'progress'", SmoothProgressBar.class);
    target.btn0 = Utils.findRequiredViewAsType(source, R.id.menu_item_0, "field 'btn0'", LinearLayout.class);
    target.btn1 = Utils.findRequiredViewAsType(source, R.id.menu_item_1, "field 'btn1'", LinearLayout.class);
    target.btn2 = Utils.findRequiredViewAsType(source, R.id.menu_item_2, "field 'btn2'", LinearLayout.class);
    // btn22 comes from menu_item_22 and is set between btn2 and btn3. Assignment order only
    // affects which missing view is reported first.
    target.btn22 = Utils.findRequiredViewAsType(source, R.id.menu_item_22, "field 'btn22'", LinearLayout.class);
    target.btn3 = Utils.findRequiredViewAsType(source, R.id.menu_item_3, "field 'btn3'", LinearLayout.class);
    target.btn4 = Utils.findRequiredViewAsType(source, R.id.menu_item_4, "field 'btn4'", LinearLayout.class);
    target.btn5 = Utils.findRequiredViewAsType(source, R.id.menu_item_5, "field 'btn5'", LinearLayout.class);
    target.btn6 = Utils.findRequiredViewAsType(source, R.id.menu_item_6, "field 'btn6'", LinearLayout.class);
    target.btn7 = Utils.findRequiredViewAsType(source, R.id.menu_item_7, "field 'btn7'", LinearLayout.class);
    target.btn8 = Utils.findRequiredViewAsType(source, R.id.menu_item_8, "field 'btn8'", LinearLayout.class);
    target.btn9 = Utils.findRequiredViewAsType(source, R.id.menu_item_9, "field 'btn9'", LinearLayout.class);
    target.btn10 = Utils.findRequiredViewAsType(source, R.id.menu_item_10, "field 'btn10'", LinearLayout.class);
    target.btn11 = Utils.findRequiredViewAsType(source, R.id.menu_item_11, "field 'btn11'", LinearLayout.class);
    target.btn12 = Utils.findRequiredViewAsType(source, R.id.menu_item_12, "field 'btn12'", LinearLayout.class);
    target.linearRange = Utils.findRequiredViewAsType(source, R.id.linearRange, "field 'linearRange'", LinearLayout.class);
    // The ids do not follow the field names: button1 fills btnStartDate and button2 fills
    // btnDueDate.
    target.btnStartDate = Utils.findRequiredViewAsType(source, R.id.button1, "field 'btnStartDate'", Button.class);
    target.btnDueDate = Utils.findRequiredViewAsType(source, R.id.button2, "field 'btnDueDate'", Button.class);
    target.group1 = Utils.findRequiredViewAsType(source, R.id.group1, "field 'group1'", RadioGroup.class);
    target.group2 = Utils.findRequiredViewAsType(source, R.id.group2, "field 'group2'", RadioGroup.class);
    target.cb1 = Utils.findRequiredViewAsType(source, R.id.checkBox1, "field 'cb1'", CheckBox.class);
    target.cb2 = Utils.findRequiredViewAsType(source, R.id.checkBox2, "field 'cb2'", CheckBox.class);
    target.txtEmpty = Utils.findRequiredViewAsType(source, R.id.txtEmpty, "field 'txtEmpty'", RobotoTextView.class);
    target.mBoardView = Utils.findRequiredViewAsType(source, R.id.board_view, "field 'mBoardView'", BoardView.class);
    target.nvView = Utils.findRequiredViewAsType(source, R.id.nvView, "field 'nvView'", NavigationView.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.imgBackground = Utils.findRequiredViewAsType(source, R.id.imgBackground, "field 'imgBackground'", ImageView.class);
    target.toggleButton = Utils.findRequiredViewAsType(source, R.id.toggleButton, "field 'toggleButton'", MaterialButtonToggleGroup.class);
    target.btnMenu = Utils.findRequiredViewAsType(source, R.id.buttonMenu, "field 'btnMenu'", Button.class);
    target.btnFilter = Utils.findRequiredViewAsType(source, R.id.buttonFilter, "field 'btnFilter'", Button.class);
    // scrollView1 is bound from scrollViewMenu and scrollView2 from menuRight, so the field
    // numbers do not match the id names.
    target.scrollView1 = Utils.findRequiredViewAsType(source, R.id.scrollViewMenu, "field 'scrollView1'", ScrollView.class);
    target.scrollView2 = Utils.findRequiredViewAsType(source, R.id.menuRight, "field 'scrollView2'", ScrollView.class);
    target.sv = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'sv'", SearchView.class);
    target.rvSearch = Utils.findRequiredViewAsType(source, R.id.rvSearch, "field 'rvSearch'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is cleared before the views are nulled. Any
    // later call then fails the guard even though this call is still working through the fields.
    MH32_Project_Contain_Section_And_Tasks target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each view field lets the view hierarchy be collected while the activity object
    // itself may still be referenced.
    target.progress = null;
    target.btn0 = null;
    target.btn1 = null;
    target.btn2 = null;
    target.btn22 = null;
    target.btn3 = null;
    target.btn4 = null;
    target.btn5 = null;
    target.btn6 = null;
    target.btn7 = null;
    target.btn8 = null;
    target.btn9 = null;
    target.btn10 = null;
    target.btn11 = null;
    target.btn12 = null;
    target.linearRange = null;
    target.btnStartDate = null;
    target.btnDueDate = null;
    target.group1 = null;
    target.group2 = null;
    target.cb1 = null;
    target.cb2 = null;
    target.txtEmpty = null;
    target.mBoardView = null;
    target.nvView = null;
    target.drawer = null;
    target.imgBackground = null;
    target.toggleButton = null;
    target.btnMenu = null;
    target.btnFilter = null;
    target.scrollView1 = null;
    target.scrollView2 = null;
    target.sv = null;
    target.rvSearch = null;
  }
}
