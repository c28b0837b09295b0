/*
 * Connects the twelve view fields of the fragment to views found by ID under a root view, and
 * unbind() nulls all of them again. Ten lookups are required and throw if the ID is absent or the
 * view has the wrong type. The progress bar and timeline lookups are optional, so those two fields
 * can be null after binding and the fragment must check them before use. The target reference is
 * cleared at the start of unbind(), so a second call throws instead of running twice.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.myxteam.font.RobotoButton;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.views.end_of_scrollview.ObservableScrollView;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class MH25_Fragment_5_ViewBinding implements Unbinder {
  private MH25_Fragment_5 target;

  public MH25_Fragment_5_ViewBinding(MH25_Fragment_5 target, View source) {
    this.target = target;

    // Required lookup: a layout missing linearFooter, or holding a different view type there,
    // stops binding with an exception that names this field.
    target.linearFooter = Utils.findRequiredViewAsType(source, R.id.linearFooter, "field 'linearFooter'", LinearLayout.class);
    target.scrollView1 = Utils.findRequiredViewAsType(source, R.id.scrollView1, "field 'scrollView1'", ObservableScrollView.class);
    target.img1 = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'img1'", ImageView.class);
    target.txt1 = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'txt1'", RobotoTextView.class);
    target.button1 = Utils.findRequiredViewAsType(source, R.id.button1, "field 'button1'", RobotoButton.class);
    target.button2 = Utils.findRequiredViewAsType(source, R.id.button2, "field 'button2'", RobotoButton.class);
    target.button3 = Utils.findRequiredViewAsType(source, R.id.button3, "field 'button3'", RobotoButton.class);
    target.button4 = Utils.findRequiredViewAsType(source, R.id.button4, "field 'button4'", RobotoButton.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.txtEmpty = Utils.findRequiredViewAsType(source, R.id.txtEmpty, "field 'txtEmpty'", RobotoTextView.class);
    // Optional lookup: when the layout has no loading_progress view, the field is set to null
    // instead of throwing, so code that shows or hides the bar must handle null.
    target.loading_progress = Utils.findOptionalViewAsType(source, R.id.loading_progress, "field 'loading_progress'", SmoothProgressBar.class);
    // Same optional rule as above: linearTimeline is null for layouts that do not contain it.
    target.linearTimeline = Utils.findOptionalViewAsType(source, R.id.linearTimeline, "field 'linearTimeline'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the instance field cleared first. Later calls then see
    // null and throw, while this call still has the fragment to clean up.
    MH25_Fragment_5 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linearFooter = null;
    target.scrollView1 = null;
    target.img1 = null;
    target.txt1 = null;
    target.button1 = null;
    target.button2 = null;
    target.button3 = null;
    target.button4 = null;
    target.swipeLayout = null;
    target.txtEmpty = null;
    target.loading_progress = null;
    target.linearTimeline = null;
  }
}
