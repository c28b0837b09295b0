/*
 * Checks the two home screen widgets, my tasks and timeline, under Robolectric's app widget
 * shadow, with a team set up by TeamTest. Creating a widget starts a load whose result is cached
 * in files, and the tests poll that cache. The widget's RemoteViewsService factory is then built
 * to read its rows. Taps are replayed by pulling the click fill-in extras out of a row's
 * RemoteViews and starting ActivityNavigation with them.
 */
package fensatec.myxteam.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import fensatec.myxteam.activities.MH09_Task_Detail_Activity;
import fensatec.myxteam.notify.TeamTest;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.timeline.TimelineModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.ApiServer;

public class WidgetTest extends TeamTest {

    @Before
    public void team() {
        // Seeds the team before every test, so the server store and taskId are ready for it.
        setUpTeam();
    }

    /** The row factory the home screen gets from the widget's RemoteViewsService. */
    private static RemoteViewsService.RemoteViewsFactory rows(Class<? extends RemoteViewsService> service, int widgetId) {
        // The factory is built for the given widget id, and onDataSetChanged is called as a host
        // would before it asks for rows.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(service)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        rows.onDataSetChanged();
        return rows;
    }

    /** What the home screen starts when a row view is tapped: the row template's activity with the view's fill-in extras. */
    private static Intent tap(RemoteViews row, int viewId) {
        // RemoteViews has no public way to read its click handlers, so its private action list is
        // read by reflection. The first SetOnClickResponse for viewId supplies the fill-in intent,
        // and if there is none the test fails.
        for (Object action : (List<?>) ReflectionHelpers.getField(row, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")
                    && (int) ReflectionHelpers.getField(action, "mViewId") == viewId) {
                Intent fillIn = ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
                return new Intent(app(), ActivityNavigation.class).putExtras(fillIn);
            }
        }
        throw new AssertionError("no tap action on view " + viewId);
    }

    @SuppressWarnings("unchecked")
    private static List<ProjectTaskModel> cachedTasks() {
        return (List<ProjectTaskModel>) MyUtils.loadListFromFile(app(), "LIST_PROJECT_TASK_MODEL");
    }

    @Test
    public void myTasksWidgetListsTodaysTasksWhoseRowsOpenOrCompleteThem() throws Exception {
        int widgetId = shadowOf(AppWidgetManager.getInstance(app())).createWidget(MyTask_WidgetProvider.class, R.layout.widget_layout_my_task);
        // A cache holding one task shows that the widget's load has finished before its rows are
        // read.
        waitFor(() -> cachedTasks() != null && cachedTasks().size() == 1);
        RemoteViewsService.RemoteViewsFactory rows = rows(MyTask_RemoteViewService.class, widgetId);
        assertEquals(1, rows.getCount());
        TextView name = rows.getViewAt(0).apply(app(), new FrameLayout(app())).findViewById(R.id.text);
        assertEquals("Write the plan", name.getText().toString());

        // Tapping the name opens the task screen for that task. Tapping the checkbox completes the
        // task on the server and then in the cache.
        Robolectric.buildActivity(ActivityNavigation.class, tap(rows.getViewAt(0), R.id.text)).create();
        assertEquals(taskId, started(MH09_Task_Detail_Activity.class).getLongExtra("TASK_ID", 0));

        Robolectric.buildActivity(ActivityNavigation.class, tap(rows.getViewAt(0), R.id.imgCheckbox)).create();
        waitFor(() -> ApiServer.store.tasks.get(taskId).IsCompleted);
        waitFor(() -> cachedTasks() != null && cachedTasks().get(0).isCompleted());
    }

    @Test
    public void refreshOnOneMyTasksWidgetReloadsEveryWidget() throws Exception {
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app()));
        int[] widgetIds = home.createWidgets(MyTask_WidgetProvider.class, R.layout.widget_layout_my_task, 2);
        waitFor(() -> cachedTasks() != null && cachedTasks().size() == 1);
        // The task is deleted directly through WebServices, not through the widget, so only a
        // refresh can show that it is gone.
        new WebServices(app()).DeleteTask(taskId);
        // Refresh is pressed on the second widget only, yet every widget must switch to its empty
        // view.
        home.getViewFor(widgetIds[1]).findViewById(R.id.imgRefresh).performClick();
        settle();
        for (int widgetId : widgetIds) {
            assertEquals(View.VISIBLE, home.getViewFor(widgetId).findViewById(R.id.empty_view).getVisibility());
            assertEquals(View.GONE, home.getViewFor(widgetId).findViewById(R.id.listViewWidgetMytask).getVisibility());
        }
    }

    @Test
    public void timelineWidgetGroupsActivityPerTaskAndARowOpensTheTask() throws Exception {
        int widgetId = shadowOf(AppWidgetManager.getInstance(app())).createWidget(Timeline_WidgetProvider.class, R.layout.widget_layout_timeline);
        waitFor(() -> MyUtils.loadListFromFile(app(), "LIST_TIMELINE_MODEL") != null);
        @SuppressWarnings("unchecked")
        List<TimelineModel> cached = (List<TimelineModel>) MyUtils.loadListFromFile(app(), "LIST_TIMELINE_MODEL");
        assertEquals(1, cached.size());
        // Several activity items for the one task are grouped into a single timeline entry, and so
        // into a single widget row.
        assertTrue(cached.get(0).getListItem().size() >= 3);
        RemoteViewsService.RemoteViewsFactory rows = rows(Timeline_RemoteViewService.class, widgetId);
        assertEquals(1, rows.getCount());

        Robolectric.buildActivity(ActivityNavigation.class, tap(rows.getViewAt(0), R.id.textView1)).create();
        assertEquals(taskId, started(MH09_Task_Detail_Activity.class).getLongExtra("TASK_ID", 0));
    }
}
