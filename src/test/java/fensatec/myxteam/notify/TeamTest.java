package fensatec.myxteam.notify;

import android.view.View;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import fensatec.myxteam.AppTest;
import fensatec.myxteam.activities.MH25_Fragment_4;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;
import stubs.server.ApiServer;

/**
 * Ann, signed in, and Bob, who owns a team and a
 * project that Ann joined, assigns her a task due today and mentions her in a comment on it.
 */
public abstract class TeamTest extends AppTest {
    protected UserModel ann, bob;
    protected long projectId, taskId;

    /**
     * Ann signs up first and signs in last, so the app ends up running as her.
     */
    protected void setUpTeam() {
        signUp("Ann", "ann@example.com", "secret");
        bob = signUp("Bob", "bob@example.com", "secret");
        ApiServer.store.users.get(bob.getUserId()).InviteAutoAccept = true;
        // These calls run as Bob, who signed up last.
        WebServices ws = new WebServices(app());
        UserWorkspaceModel team = (UserWorkspaceModel) ws.CreateWorkspace("Design", "").getData();
        projectId = ((UserProjectModel) ws.CreateProject("Launch", "", team.getWorkspaceId(), 0, 0).getData()).getProjectId();
        ws.AddProjectMembersByEmail(projectId, "ann@example.com", false);
        // The new project is the only one in the store, so its section is the first one.
        long sectionId = ApiServer.store.sections.values().iterator().next().SectionId;
        // The due date is in seconds, so it falls today: 1,700,000,000,000 ms gives 1,700,000,000.
        taskId = ((TaskModel) ws.AddTask(projectId, sectionId, 0, "Write the plan", "", ApiServer.store.userByEmail("ann@example.com").UserId, System.currentTimeMillis() / 1000, false)
                .getData()).getTaskId();
        ws.AddComment(taskId, "@Ann please check the dates", 0);
        ann = signIn("Ann", "ann@example.com", "secret");
    }

    /** The main screen's notifications tab once its inbox shows this many rows and no load runs (it drops reloads meanwhile). */
    protected static View notifyTab(MH25_Main_Activity main, int inboxRows) throws InterruptedException {
        // An array so the lambda below can read it; it stays null if the tab fragment is not
        // attached.
        View[] tab = new View[1];
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MH25_Fragment_4) {
                tab[0] = f.getView();
            }
        }
        ListView inbox = tab[0].findViewById(R.id.listView3);
        // Both footers gone means no load is running, so the row count is final.
        waitFor(() -> inbox.getAdapter().getCount() == inboxRows
                && tab[0].findViewById(R.id.linearFooter1).getVisibility() == View.GONE
                && tab[0].findViewById(R.id.linearFooter2).getVisibility() == View.GONE);
        return tab[0];
    }
}
