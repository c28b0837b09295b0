/*
 * Drives the team tab's project list for Ann through five flows: opening a project's board,
 * creating a project from the team menu, starring one so it moves first, searching by name, and
 * the chat icon. The chat icon opens either a separate chat app or its store page. Projects are
 * set up through the service client or straight in the stub store. Each test reads that store back
 * to confirm what the screens sent.
 */
package fensatec.myxteam.project;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import com.woxthebox.draglistview.BoardView;
import fensatec.myxteam.activities.MH06_New_Project_Activity;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.activities.MH32_Project_Contain_Section_And_Tasks;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.team.TeamCase;
import fensatec.teamwork.R;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubs.server.Store;

public class ProjectListTest extends TeamCase {

    /**
     * Finds a project in the stub store by name, keeping the first match or returning null, so
     * names within a test must be distinct.
     */
    private Store.Project stored(String name) {
        return store().projects.values().stream().filter(p -> p.ProjectName.equals(name)).findFirst().orElse(null);
    }

    @Test
    public void tapAProjectToOpenItsBoard() throws Exception {
        signInAnn();
        UserProjectModel launch = addProject("Launch");
        // The new project's first section is the To do column that the board shows later.
        long todo = launch.getSections().get(0).getSectionId();
        services.AddTask(launch.getProjectId(), todo, 0, "Write the plan", "", ann.getUserId(), 0, false);
        MH25_Main_Activity main = openTeamTab(1);
        // Clicking the name text on row 0 passes the whole project model in the intent.
        row(teamList(main), 0).findViewById(R.id.textView1).performClick();
        Intent open = started(MH32_Project_Contain_Section_And_Tasks.class);
        assertEquals(launch.getProjectId(), ((UserProjectModel) open.getSerializableExtra("USER_PROJECT_MODEL")).getProjectId());
        MH32_Project_Contain_Section_And_Tasks board = Robolectric.buildActivity(MH32_Project_Contain_Section_And_Tasks.class, open).setup().get();
        BoardView columns = board.findViewById(R.id.board_view);
        // The column header counts the tasks in that column, so the single task gives To do (1).
        waitFor(() -> columns.getColumnCount() == 1
                && ((TextView) columns.getHeaderView(0).findViewById(R.id.title)).getText().toString().equals("To do (1)"));
        assertEquals("Launch", board.getTitle().toString());
    }

    @Test
    public void createAProjectFromTheTeamMenu() throws Exception {
        signInAnn();
        MH25_Main_Activity main = openTeamTab(0);
        // The menu is used only after the tab shows Ann's workspace, My workspace, whose id the
        // form request must carry.
        waitFor(() -> teamName(main).equals("My workspace"));
        main.findViewById(R.id.menu_item_3).performClick();
        Intent request = started(MH06_New_Project_Activity.class);
        assertEquals(annTeam().WorkspaceId, request.getLongExtra("WORKSPACE_ID", 0));
        MH06_New_Project_Activity form = Robolectric.buildActivity(MH06_New_Project_Activity.class, request).setup().get();
        ((EditText) form.findViewById(R.id.txtName)).setText("Launch");
        ((EditText) form.findViewById(R.id.txtDescription)).setText("Spring launch");
        // imgOK saves the form, which finishes itself; the store is then checked for the new
        // project's description and workspace.
        form.findViewById(R.id.imgOK).performClick();
        waitFor(form::isFinishing);
        assertEquals("Spring launch", stored("Launch").Description);
        assertEquals(annTeam().WorkspaceId, stored("Launch").WorkspaceId);
        // The form's result is handed back to the main screen by hand, and the list is then
        // expected to show the new project.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor(() -> shownProjects(main).equals(List.of("Launch")));
    }

    @Test
    public void starAProjectToPutItFirst() throws Exception {
        signInAnn();
        addProject("Launch");
        addProject("Website");
        MH25_Main_Activity main = openTeamTab(2);
        // imageView2 on row 1 is Website's star; the on-screen order changes at once, and the
        // favourite reaches the store afterwards.
        row(teamList(main), 1).findViewById(R.id.imageView2).performClick();
        assertEquals(List.of("Website", "Launch"), shownProjects(main));
        waitFor(() -> stored("Website").FavoriteBy.contains(ann.getUserId()));
    }

    @Test
    public void searchProjectsFromTheTeamMenu() throws Exception {
        signInAnn();
        addProject("Launch");
        addProject("Website");
        addProject("Webinar");
        MH25_Main_Activity main = openTeamTab(3);
        // menu_item_4 reveals the search bar inside the team tab.
        main.findViewById(R.id.menu_item_4).performClick();
        View tab = teamTab(main).getView();
        waitFor(() -> tab.findViewById(R.id.linearSearch).getVisibility() == View.VISIBLE);
        ((SearchView) tab.findViewById(R.id.searchView)).setQuery("Web", false);
        // Advancing the looper 400 ms lets delayed work after the query change run; Web then
        // matches Website and Webinar, kept in the order they were added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(() -> shownProjects(main).equals(List.of("Website", "Webinar")));
        // imageView1 closes the search and brings back all three projects in their original order.
        tab.findViewById(R.id.imageView1).performClick();
        assertEquals(List.of("Launch", "Website", "Webinar"), shownProjects(main));
    }

    @Test
    public void chatIconOpensTheProjectChatOrTheStore() throws Exception {
        signInAnn();
        UserProjectModel launch = addProject("Launch");
        addProject("Website");
        // Only Launch has chat enabled, set straight in the store before the tab loads.
        stored("Launch").ChatEnable = true;
        MH25_Main_Activity main = openTeamTab(2);
        // Row 0 is Launch and row 1 is Website, whose icon is INVISIBLE, so it keeps its space in
        // the row.
        assertEquals(View.INVISIBLE, row(teamList(main), 1).findViewById(R.id.imageView1).getVisibility());
        View chat = row(teamList(main), 0).findViewById(R.id.imageView1);
        assertEquals(View.VISIBLE, chat.getVisibility());

        chat.performClick();
        // Without the chat app installed, the tap opens the app's store page through a market URI.
        assertEquals("market://details?id=workchat.myxteam", shadowOf(app()).getNextStartedActivity().getDataString());

        // Once a package with that name is installed in the shadow package manager, the next tap
        // launches the chat app instead. It uses a workchat URI carrying the project id, the
        // project name and Ann's id.
        PackageInfo chatApp = new PackageInfo();
        chatApp.packageName = "workchat.myxteam";
        shadowOf(app().getPackageManager()).installPackage(chatApp);
        chat.performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals("workchat.myxteam", open.getComponent().getPackageName());
        assertEquals("workchat://chat/project?projectId=" + launch.getProjectId() + "&projectName=Launch&userId=" + ann.getUserId(),
                open.getDataString());
    }
}
