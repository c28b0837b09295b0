/*
 * ButterKnife binding for MH01_Welcome. It fills signUp and login from the button1 and button2
 * views, and unbind() clears them.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

public class MH01_Welcome_ViewBinding implements Unbinder {
  private MH01_Welcome target;

  public MH01_Welcome_ViewBinding(MH01_Welcome target) {
    // With no source view given, the buttons are looked up in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public MH01_Welcome_ViewBinding(MH01_Welcome target, View source) {
    this.target = target;

    target.signUp = Utils.findRequiredViewAsType(source, R.id.button1, "field 'signUp'", Button.class);
    target.login = Utils.findRequiredViewAsType(source, R.id.button2, "field 'login'", Button.class);
  }

  @Override
  public void unbind() {
    MH01_Welcome target = this.target;
    // unbind() works once; a second call throws because target was set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signUp = null;
    target.login = null;
  }
}
