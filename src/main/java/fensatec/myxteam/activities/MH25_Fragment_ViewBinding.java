/*
 * Binds the fragment's single text view field by an optional lookup and clears it again in
 * unbind().
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

public class MH25_Fragment_ViewBinding implements Unbinder {
  private MH25_Fragment target;

  public MH25_Fragment_ViewBinding(MH25_Fragment target, View source) {
    this.target = target;

    // Optional, so the field is null when the layout has no textView ID.
    target.mTextView = Utils.findOptionalViewAsType(source, R.id.textView, "field 'mTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    MH25_Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextView = null;
  }
}
