package fensatec.myxteam.team;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import fensatec.myxteam.AppTest;
import fensatec.myxteam.activities.MH25_Fragment_3;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.ApiServer;
import stubs.server.Store;

/**
 * Ann, signed in on a known device, and what the team and project tests share: the main screen's
 * Team tab, the screens started, dialogs and broadcasts. The real TabHost is used (Robolectric's
 * shadow adds no tab views, which the Notify tab sizes at start).
 */
public abstract class TeamCase extends AppTest {

    protected UserModel ann;
    /**
     * services is built after Ann signs in and bob after Bob signs up. bobTeamWithAnn still calls
     * bob after signing Ann in.
     */
    protected WebServices services, bob;
    protected long bobTeam;

    protected void signInAnn() {
        ann = signIn("Ann", "ann@example.com", "secret");
        services = new WebServices(app());
    }

    /** A user made through the app's sign-up, and the app's services acting as that user. */
    protected static WebServices account(String name, String email) {
        signUp(name, email, "secret");
        return new WebServices(app());
    }

    /** Bob and his team "Sales", to which Ann (then signed in) is added, at once or as an invitation. */
    protected void bobTeamWithAnn(boolean accepted) {
        bob = account("Bob", "bob@example.com");
        // Bob's first listed team, the one his sign-up gave him. The cast to the list type is
        // unchecked.
        bobTeam = ((List<UserWorkspaceModel>) bob.GetUserWorkspace().getData()).get(0).getWorkspaceId();
        bob.UpdateWorkspace(bobTeam, "Sales");
        user("bob@example.com").InviteAutoAccept = accepted;
        signInAnn();
        bob.AddWorkspaceMembersByEmail(bobTeam, "ann@example.com");
    }

    protected static Store store() {
        return ApiServer.store;
    }

    protected Store.Workspace annTeam() {
        // Returns the first team Ann owns, in the store map's order, or null if she owns none.
        for (Store.Workspace w : store().workspaces.values()) {
            if (w.OwnerId == ann.getUserId()) {
                return w;
            }
        }
        return null;
    }

    protected Store.User user(String email) {
        return store().userByEmail(email);
    }

    protected UserProjectModel addProject(String name) {
        // Throws if Ann owns no team, because annTeam() is then null.
        return (UserProjectModel) services.CreateProject(name, "", annTeam().WorkspaceId, 0, 0).getData();
    }

    /** The main screen on its Team tab, once the tab lists the given number of projects. */
    protected static MH25_Main_Activity openTeamTab(int projects) throws InterruptedException {
        MH25_Main_Activity main = Robolectric.buildActivity(MH25_Main_Activity.class).setup().get();
        // Waits for an exact row count, so passing zero can also match a list that has not loaded
        // yet.
        waitFor(() -> teamList(main).getAdapter().getCount() == projects);
        return main;
    }

    /**
     * Returns null when no Team tab fragment is attached, and every caller below dereferences the
     * result.
     */
    protected static MH25_Fragment_3 teamTab(MH25_Main_Activity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MH25_Fragment_3) {
                return (MH25_Fragment_3) f;
            }
        }
        return null;
    }

    protected static ListView teamList(MH25_Main_Activity main) {
        return teamTab(main).getView().findViewById(R.id.listView1);
    }

    protected static List<String> shownProjects(MH25_Main_Activity main) {
        ListView list = teamList(main);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Assumes every adapter item is a UserProjectModel.
            names.add(((UserProjectModel) list.getAdapter().getItem(i)).getProjectName());
        }
        return names;
    }

    /** The row view of a list (built by its adapter, as the list shows it). */
    protected static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new view, so two calls give two different
        // views.
        return list.getAdapter().getView(position, null, list);
    }

    protected static String teamName(MH25_Main_Activity main) {
        return ((android.widget.TextView) teamTab(main).getView().findViewById(R.id.textView1)).getText().toString();
    }

    protected static Intent broadcast(String action) {
        // Returns the first broadcast with the action sent so far in the test, or null if there is
        // none.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    protected static MaterialDialog dialog() throws InterruptedException {
        // Checks both type and isShowing, since the latest dialog may be an older or non-Material
        // one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps an item of a list dialog, as its row. */
    protected static void pick(MaterialDialog dialog, int position) throws InterruptedException {
        // getChildAt counts laid-out rows only, so a position must already have a child view.
        waitFor(() -> dialog.getRecyclerView().getChildCount() > position);
        dialog.getRecyclerView().getChildAt(position).performClick();
    }

    protected static void confirm() throws InterruptedException {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }
}
