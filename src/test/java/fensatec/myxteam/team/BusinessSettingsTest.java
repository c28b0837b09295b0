/*
 * Tests for the business settings screen reached from the settings list. On a plan with the
 * business flag set, the test saves a changed rule and checks that the server record changes only
 * that rule. A second test shows that without the flag the entry is hidden.
 */
package fensatec.myxteam.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import fensatec.myxteam.activities.MH45_SelectSettingActivity;
import fensatec.myxteam.activities.MH46_CauHinh_DoanhNghiep_Activity;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import stubs.server.Store;

public class BusinessSettingsTest extends TeamCase {

    @Test
    public void businessUserChangesTheTeamRules() throws Exception {
        signInAnn();
        // The plan flag is written to the saved user file, which is where the settings list reads
        // it from.
        ann.getUserPlan().setBusinessConfig(true);
        MyUtils.writeUserModelToFile(ann, app());
        Store.User server = user("ann@example.com");
        server.InviteAutoAccept = true;
        MH45_SelectSettingActivity settings = Robolectric.buildActivity(MH45_SelectSettingActivity.class).setup().get();
        settings.findViewById(R.id.linear3).performClick();
        MH46_CauHinh_DoanhNghiep_Activity rules = Robolectric.buildActivity(MH46_CauHinh_DoanhNghiep_Activity.class,
                started(MH46_CauHinh_DoanhNghiep_Activity.class)).setup().get();
        // cb1 showing checked is taken as the sign that the server's settings have loaded, so the
        // later click is not overwritten.
        waitFor(() -> ((CheckBox) rules.findViewById(R.id.cb1)).isChecked());
        rules.findViewById(R.id.cb2).performClick();
        rules.findViewById(R.id.btnSave).performClick();
        waitFor(() -> server.OnlyAdminCreateProject);
        assertTrue(server.InviteAutoAccept);
        // Only the rule behind cb2 changes; the two other flags stay false.
        assertFalse(server.AssignedNotAllowChange || server.MemberCanMoveTask);
        waitFor(() -> app().getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void businessSettingsAreHiddenOnOtherPlans() {
        signInAnn();
        MH45_SelectSettingActivity settings = Robolectric.buildActivity(MH45_SelectSettingActivity.class).setup().get();
        // With no business flag on the saved plan, the entry is gone.
        assertEquals(View.GONE, settings.findViewById(R.id.linear3).getVisibility());
    }
}
