/*
 * Binds NotifyCheckerActivity's title, toolbar, circular time view, three linear layouts, an edit
 * text and three buttons by ID. The constructor writes them into the activity's fields, and
 * unbind() nulls them and drops the activity. Each lookup throws when the view is absent or of
 * another type, with the quoted field name in the message.
 */
package fensatec.myxteam.amazon;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

import net.crosp.libs.android.circletimeview.CircleTimeView;

public class NotifyCheckerActivity_ViewBinding implements Unbinder {
  private NotifyCheckerActivity target;

  public NotifyCheckerActivity_ViewBinding(NotifyCheckerActivity target) {
    // Searches the whole window, so this must come after the activity's content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public NotifyCheckerActivity_ViewBinding(NotifyCheckerActivity target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // CircleTimeView comes from a separate library, and the layout must use that class or a
    // subclass for the type check to pass.
    target.timeView = Utils.findRequiredViewAsType(source, R.id.timeView, "field 'timeView'", CircleTimeView.class);
    target.linear1 = Utils.findRequiredViewAsType(source, R.id.linear1, "field 'linear1'", LinearLayout.class);
    target.linear2 = Utils.findRequiredViewAsType(source, R.id.linear2, "field 'linear2'", LinearLayout.class);
    target.linear3 = Utils.findRequiredViewAsType(source, R.id.linear3, "field 'linear3'", LinearLayout.class);
    target.edit1 = Utils.findRequiredViewAsType(source, R.id.edit1, "field 'edit1'", EditText.class);
    target.btn1 = Utils.findRequiredViewAsType(source, R.id.btn1, "field 'btn1'", AppCompatButton.class);
    target.btn2 = Utils.findRequiredViewAsType(source, R.id.btn2, "field 'btn2'", AppCompatButton.class);
    target.btn3 = Utils.findRequiredViewAsType(source, R.id.btn3, "field 'btn3'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    NotifyCheckerActivity target = this.target;
    // A repeated unbind() throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.toolbar = null;
    target.timeView = null;
    target.linear1 = null;
    target.linear2 = null;
    target.linear3 = null;
    target.edit1 = null;
    target.btn1 = null;
    target.btn2 = null;
    target.btn3 = null;
  }
}
