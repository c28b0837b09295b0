package fensatec.myxteam.notify;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.TabHost;
import fensatec.myxteam.AppTest;
import fensatec.myxteam.activities.MH09_Task_Detail_Activity;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.webservices.WebServices;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import stubs.server.ApiServer;

/** Ann, signed in on a device with an id (Robolectric gives none), and Bob, who owns a team and a project that Ann joined and assigns her a task due today with a comment that mentions her. */
@Config(shadows = {TeamTest.RealTabHost.class, TeamTest.RealTabSpec.class})
public abstract class TeamTest extends AppTest {
    /** Robolectric's own TabHost shadow adds no tab views; the notifications tab needs the real ones. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    protected UserModel ann, bob;
    protected long projectId, taskId;

    protected void setUpTeam() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-ann");
        // Screens built by an earlier test in this JVM would still count as open.
        MH25_Main_Activity.isExists = false;
        MH09_Task_Detail_Activity.isExists = false;
        signUp("Ann", "ann@example.com", "secret");
        bob = signUp("Bob", "bob@example.com", "secret");
        ApiServer.store.users.get(bob.getUserId()).InviteAutoAccept = true;
        WebServices ws = new WebServices(app());
        UserWorkspaceModel team = (UserWorkspaceModel) ws.CreateWorkspace("Design", "").getData();
        projectId = ((UserProjectModel) ws.CreateProject("Launch", "", team.getWorkspaceId(), 0, 0).getData()).getProjectId();
        ws.AddProjectMembersByEmail(projectId, "ann@example.com", false);
        long sectionId = ApiServer.store.sections.values().iterator().next().SectionId;
        taskId = ((TaskModel) ws.AddTask(projectId, sectionId, 0, "Write the plan", "", ann().UserId, System.currentTimeMillis() / 1000, false)
                .getData()).getTaskId();
        ws.AddComment(taskId, "@Ann please check the dates", 0);
        ann = signIn("Ann", "ann@example.com", "secret");
    }

    /** Waits for the app to start an activity of this class; other starts are skipped. */
    protected static Intent started(Class<?> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static stubs.server.Store.User ann() {
        return ApiServer.store.userByEmail("ann@example.com");
    }
}
