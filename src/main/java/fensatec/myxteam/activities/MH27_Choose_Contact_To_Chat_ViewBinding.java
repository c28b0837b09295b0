/*
 * Binds the views of a contact-choosing chat screen to fields of its MH27_Choose_Contact_To_Chat
 * target, and clears them again. The constructor looks up each view by id under one source view,
 * and unbind nulls every field the constructor set.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ns.developer.tagview.widget.TagCloudLinkView;

import fensatec.myxteam.font.RobotoEditText;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.teamwork.R;

public class MH27_Choose_Contact_To_Chat_ViewBinding implements Unbinder {
  private MH27_Choose_Contact_To_Chat target;

  public MH27_Choose_Contact_To_Chat_ViewBinding(MH27_Choose_Contact_To_Chat target) {
    // Uses the window's decor view as the root, so the activity must already have set its content
    // view, or the lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  public MH27_Choose_Contact_To_Chat_ViewBinding(MH27_Choose_Contact_To_Chat target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is not under source or the
    // view is not of the given class; the quoted text names the field in that message.
    target.txtOK = Utils.findRequiredViewAsType(source, R.id.txtOK, "field 'txtOK'", RobotoTextView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imgBack, "field 'imgBack'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", RobotoTextView.class);
    target.tagView = Utils.findRequiredViewAsType(source, R.id.tagView, "field 'tagView'", TagCloudLinkView.class);
    target.lv = Utils.findRequiredViewAsType(source, R.id.listView1, "field 'lv'", ListView.class);
    target.txtSearch = Utils.findRequiredViewAsType(source, R.id.editText1, "field 'txtSearch'", RobotoEditText.class);
  }

  @Override
  public void unbind() {
    MH27_Choose_Contact_To_Chat target = this.target;
    // A second unbind call fails this check, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtOK = null;
    target.imgBack = null;
    target.txtTitle = null;
    target.tagView = null;
    target.lv = null;
    target.txtSearch = null;
  }
}
