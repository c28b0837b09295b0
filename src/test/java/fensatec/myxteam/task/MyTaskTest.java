/*
 * Checks the My Tasks list in the main screen's tab and in the standalone screen for another user,
 * using three tasks added on top of the TaskBase project. The shown helper flattens the expandable
 * list into task names, so each step can wait for an exact list after a filter change. A row click
 * is then followed to the task detail intent.
 */
package fensatec.myxteam.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import fensatec.myxteam.activities.MH09_Task_Detail_Activity;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.activities.MH36_My_Task_Activity;
import fensatec.myxteam.activities.MH36_My_Task_Config;
import fensatec.myxteam.activities.MH36_My_Task_Fragment;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskFilter;
import fensatec.teamwork.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The real TabHost is used, as the main screen's Notify tab needs its tab views. */
public class MyTaskTest extends TaskBase {

    @Before
    public void addTasks() {
        // Due dates are Unix seconds and 0 leaves a task undated, so Ann has one dated and one
        // undated task and Bob one dated task.
        long today = System.currentTimeMillis() / 1000;
        services.AddTask(project.getProjectId(), todo, 0, "Call client", "", ann.getUserId(), today, false);
        services.AddTask(project.getProjectId(), todo, 0, "Tidy desk", "", ann.getUserId(), 0, false);
        services.AddTask(project.getProjectId(), todo, 0, "Order paint", "", bob.getUserId(), today, false);
    }

    private static List<String> shown(ExpandableListView list) {
        List<String> names = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // A null adapter, as before the list loads, yields an empty list, letting waitFor keep
        // polling.
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                names.add(((ProjectTaskModel) adapter.getChild(g, c)).getTaskName());
            }
        }
        return names;
    }

    @Test
    public void myTasksWithFilter() throws Exception {
        MH25_Main_Activity main = Robolectric.buildActivity(MH25_Main_Activity.class).setup().get();
        MH36_My_Task_Fragment tab = null;
        // The loop keeps the last My Tasks fragment found among the main screen's fragments.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            tab = f instanceof MH36_My_Task_Fragment ? (MH36_My_Task_Fragment) f : tab;
        }
        ExpandableListView list = tab.getView().findViewById(R.id.expandableListView1);
        // By default only Ann's dated task shows: Bob's task and the undated one are left out.
        waitFor(() -> shown(list).equals(List.of("Call client")));
        tab.getView().findViewById(R.id.radioButton4).performClick();
        waitFor(() -> shown(list).equals(List.of("Tidy desk")));
        // The chosen filter is also persisted, read back here through a fresh config object.
        assertEquals(TaskFilter.TASK_TO_DO.NOT_ASSIGN_DATE, new MH36_My_Task_Config(app()).readTaskFilterObject().getTaskTodo());
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.text).performClick();
        Intent opened;
        // Other screens may be started first, so started intents are skipped until the task detail
        // one.
        do {
            opened = shadowOf(main).getNextStartedActivity();
        } while (!MH09_Task_Detail_Activity.class.getName().equals(opened.getComponent().getClassName()));
        assertEquals("Tidy desk", ((ProjectTaskModel) opened.getSerializableExtra("PROJECT_TASK_MODEL")).getTaskName());
    }

    @Test
    public void anotherUsersTasks() throws Exception {
        // IS_MY_TASK false with Bob's id lists Bob's tasks under the other-user title.
        Intent intent = new Intent(app(), MH36_My_Task_Activity.class).putExtra("USER_ID", bob.getUserId())
                .putExtra("IS_MY_TASK", false);
        MH36_My_Task_Activity activity = Robolectric.buildActivity(MH36_My_Task_Activity.class, intent).setup().get();
        ExpandableListView list = activity.findViewById(R.id.expandableListView1);
        waitFor(() -> shown(list).equals(List.of("Order paint")));
        assertEquals(app().getString(R.string.view_user_tasks),
                ((android.widget.TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
    }
}
