/*
 * Finds eight views by resource id under a root view, assigns each to a field of the target
 * activity, and sets those same fields back to null on unbind. Each lookup passes a description of
 * the field along with its id and expected type.
 */
package fensatec.myxteam.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

public class MH46_CauHinh_DoanhNghiep_Activity_ViewBinding implements Unbinder {
    private MH46_CauHinh_DoanhNghiep_Activity target;

    /**
     * Uses the activity's window decor view as the root, so setContentView must already have run
     * for the lookups to find the views.
     */
    public MH46_CauHinh_DoanhNghiep_Activity_ViewBinding(MH46_CauHinh_DoanhNghiep_Activity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MH46_CauHinh_DoanhNghiep_Activity_ViewBinding(MH46_CauHinh_DoanhNghiep_Activity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progressBarMore, "field 'progress'", ProgressBar.class);
        target.cb1 = Utils.findRequiredViewAsType(source, R.id.cb1, "field 'cb1'", AppCompatCheckBox.class);
        target.cb2 = Utils.findRequiredViewAsType(source, R.id.cb2, "field 'cb2'", AppCompatCheckBox.class);
        target.cb3 = Utils.findRequiredViewAsType(source, R.id.cb3, "field 'cb3'", AppCompatCheckBox.class);
        target.cb4 = Utils.findRequiredViewAsType(source, R.id.cb4, "field 'cb4'", AppCompatCheckBox.class);
        target.btnSave = Utils.findRequiredViewAsType(source, R.id.btnSave, "field 'btnSave'", Button.class);
    }

    @Override
    public void unbind() {
        MH46_CauHinh_DoanhNghiep_Activity target = this.target;
        // A second unbind finds target already null and throws, so each binding can be unbound
        // only once. The target reference is dropped first, then the eight view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.title = null;
        target.progress = null;
        target.cb1 = null;
        target.cb2 = null;
        target.cb3 = null;
        target.cb4 = null;
        target.btnSave = null;
    }
}
