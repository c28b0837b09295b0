/*
 * Connects the view fields of an adapter row's ItemHolder to the views of its row layout, and
 * later releases them. The constructor looks up each id inside source and assigns it to the
 * matching field. unbind() undoes that and may run only once per binding.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.font.RobotoTextViewEmoji;
import fensatec.teamwork.R;

public class MH25_Fragment_1_Adapter$ItemHolder_ViewBinding implements Unbinder {
  private MH25_Fragment_1_Adapter.ItemHolder target;

  @UiThread
  public MH25_Fragment_1_Adapter$ItemHolder_ViewBinding(MH25_Fragment_1_Adapter.ItemHolder target,
      View source) {
    this.target = target;

    // Each call throws if the id is missing from source or the view is not of the given class. The
    // quoted text names the field in that error, so a layout change fails at bind time rather than
    // later.
    target.btn1 = Utils.findRequiredViewAsType(source, R.id.button1, "field 'btn1'", Button.class);
    target.img1 = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'img1'", ImageView.class);
    target.img3 = Utils.findRequiredViewAsType(source, R.id.imageView3, "field 'img3'", ImageView.class);
    target.img4 = Utils.findRequiredViewAsType(source, R.id.imageView4, "field 'img4'", ImageView.class);
    target.txt1 = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'txt1'", RobotoTextView.class);
    target.txt2 = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'txt2'", TextView.class);
    target.txt4 = Utils.findRequiredViewAsType(source, R.id.textView4, "field 'txt4'", RobotoTextViewEmoji.class);
    target.linearRoot = Utils.findRequiredViewAsType(source, R.id.linearRoot, "field 'linearRoot'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MH25_Fragment_1_Adapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind() fail the null check above.
    this.target = null;

    target.btn1 = null;
    target.img1 = null;
    target.img3 = null;
    target.img4 = null;
    target.txt1 = null;
    target.txt2 = null;
    target.txt4 = null;
    target.linearRoot = null;
  }
}
