package fensatec.myxteam.task;

import fensatec.myxteam.AppTest;
import fensatec.myxteam.objects.SectionModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import stubs.server.ApiServer;
import stubs.server.Store;

/**
 * Ann, signed in on a known device, owns the team "Team" (kept in the team list file as the Team tab
 * keeps it) with the project "Site" (section "To do"), in which Bob is an accepted member.
 */
abstract class TaskBase extends AppTest {
    protected UserModel ann, bob;
    protected UserWorkspaceModel team;
    protected UserProjectModel project;
    protected long todo;
    protected WebServices services;

    @Before
    public void makeProject() {
        // Bob is only signed up. Ann signs in last, so she is the user the screens act for.
        bob = signUp("Bob", "bob@example.com", "secret");
        ann = signIn("Ann", "ann@example.com", "secret");
        services = new WebServices(app());
        team = (UserWorkspaceModel) services.CreateWorkspace("Team", "").getData();
        project = (UserProjectModel) services.CreateProject("Site", "", team.getWorkspaceId(), 0, 0).getData();
        // A new project's first section is "To do".
        todo = project.getSections().get(0).getSectionId();
        join(bob.getUserId());
        MyUtils.writeListUserWorkspaceModelToFile(new ArrayList<>(List.of(team)), app());
    }

    /** Makes the user an accepted member of the team and the project. */
    protected void join(long userId) {
        // The same member object goes into both the team and the project member maps.
        Store.Member member = new Store.Member();
        member.UserId = userId;
        member.IsAccept = true;
        store().workspaces.get(team.getWorkspaceId()).Members.put(userId, member);
        store().projects.get(project.getProjectId()).Members.put(userId, member);
    }

    protected static Store store() {
        return ApiServer.store;
    }

    protected TaskModel addTask(String name) {
        // Parent 0 makes a top-level task, and due date 0 means no date.
        return (TaskModel) services.AddTask(project.getProjectId(), todo, 0, name, "", ann.getUserId(), 0, false).getData();
    }

    protected long addSection(String name) {
        return ((SectionModel) services.CreateSection(project.getProjectId(), name).getData()).getSectionId();
    }

    protected Store.Task stored(long taskId) {
        return store().tasks.get(taskId);
    }
}
