/*
 * Tests the main screen's notifications tab for Ann, which has an inbox list (listView3) and a
 * mentions list (listView2). Each test rebuilds the tab until the inbox holds the three
 * notifications from setUpTeam. It then drives a row tap, the read checkbox, read-all, the unread
 * filter, and a live socket update. Each test checks both what the lists show and the IsView flags
 * held in the stub store.
 */
package fensatec.myxteam.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import com.afollestad.materialdialogs.MaterialDialog;
import fensatec.myxteam.activities.MH09_Task_Detail_Activity;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.database.realm.MyApplication;
import fensatec.myxteam.objects.notify.UserNotifyLog;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.ApiServer;
import stubs.server.Store.Notify;

public class NotifyTabTest extends TeamTest {
    /**
     * The main screen and the tab root are rebuilt for every test in openNotifyTab.
     */
    private MH25_Main_Activity main;
    private View tab;

    @Before
    public void openNotifyTab() throws Exception {
        setUpTeam();
        main = Robolectric.buildActivity(MH25_Main_Activity.class).setup().get();
        tab = notifyTab(main, 3);
        // Only the comment mentions Ann, so the mentions list starts with one row.
        assertEquals(1, mentions().getAdapter().getCount());
    }

    private ListView inbox() {
        return tab.findViewById(R.id.listView3);
    }

    private ListView mentions() {
        return tab.findViewById(R.id.listView2);
    }

    /**
     * Builds the row view straight from the adapter instead of reading the list's laid-out
     * children, so any position can be clicked whether or not it has been drawn.
     */
    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the first of Ann's stored notifications with that raw action, or null when there is
     * none, in which case a caller reading IsView throws.
     */
    private Notify stored(String rawAction) {
        for (Notify n : ApiServer.store.notifies) {
            if (n.UserId == ann.getUserId() && n.RawAction.equals(rawAction)) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void inboxAndMentionsListTheUsersNotificationsAndARowOpensTheTask() throws Exception {
        // The mention points at the task that setUpTeam created.
        assertEquals(taskId, ((UserNotifyLog) mentions().getAdapter().getItem(0)).getTaskId());
        // The top inbox row is the comment notification; tapping it opens task detail with the
        // task and project models and marks that notification viewed on the server.
        row(inbox(), 0).performClick();
        Intent detail = started(MH09_Task_Detail_Activity.class);
        assertEquals(taskId, ((TaskModel) detail.getSerializableExtra("TASK_MODEL")).getTaskId());
        assertTrue(detail.hasExtra("PROJECT_TASK_MODEL"));
        waitFor(() -> stored("TaskHasComment").IsView);
    }

    @Test
    public void markOneReadThenAllRead() throws Exception {
        // cb1 is the read checkbox, and row 1 holds the assignment, so marking it must leave the
        // comment notification unread.
        row(inbox(), 1).findViewById(R.id.cb1).performClick();
        waitFor(() -> stored("TaskAssigned").IsView);
        assertFalse(stored("TaskHasComment").IsView);
        tab.findViewById(R.id.txtReadAll1).performClick();
        // Read-all marks the comment and membership notifications as viewed and empties the inbox,
        // yet no stored mention ends up viewed.
        waitFor(() -> stored("TaskHasComment").IsView && stored("ProjectMemberAdd").IsView);
        assertEquals(0, inbox().getAdapter().getCount());
        assertFalse(ApiServer.store.notifies.stream().anyMatch(n -> n.IsMention && n.IsView));
    }

    @Test
    public void filterUnreadListsOnlyUnreadNotifications() throws Exception {
        row(inbox(), 1).findViewById(R.id.cb1).performClick();
        waitFor(() -> stored("TaskAssigned").IsView);
        // menu_item_7 opens the filter dialog, and the looper is idled so the dialog's list is
        // laid out with a holder at position 1.
        main.findViewById(R.id.menu_item_7).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking position 1 stores filter value 0 in TinyDB.
        assertEquals(0, new TinyDB(app()).getInt("FILTER_NOTIFY_VALUE", -1));
        // With the assignment already read, the filter leaves two rows, and both must be unread.
        waitFor(() -> inbox().getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            assertFalse(((UserNotifyLog) inbox().getAdapter().getItem(i)).isView());
        }
        // Under this filter, checking a row off removes it from the list straight away, without
        // waiting for a reload.
        row(inbox(), 0).findViewById(R.id.cb1).performClick();
        assertEquals(1, inbox().getAdapter().getCount());
    }

    @Test
    public void aRenamedTaskReachesTheOpenTabLiveAndReadStateSyncs() throws Exception {
        // The socket is connected before the change is recorded, so the update has to arrive live
        // rather than through a reload.
        connectSocket();
        synchronized (ApiServer.store) {
            ApiServer.store.record(ApiServer.store.users.get(bob.getUserId()), "TaskRenamed",
                    ApiServer.store.projects.get(projectId), ApiServer.store.tasks.get(taskId), "Write the final plan", false, null);
        }
        // The rename is stored with raw action TaskModified and arrives at the top of the inbox as
        // a fourth, unread row.
        waitFor(() -> inbox().getAdapter().getCount() == 4);
        UserNotifyLog top = (UserNotifyLog) inbox().getAdapter().getItem(0);
        assertEquals(stored("TaskModified").NotifyId, top.getNotifyId());
        assertFalse(top.isView());

        // The row is marked read through the web service instead of the screen, so seeing it flip
        // shows that read state flows back to the open tab.
        new WebServices(app()).MarkNotifyAsRead(top.getNotifyId());
        waitFor(() -> ((UserNotifyLog) inbox().getAdapter().getItem(0)).isView());
        ((MyApplication) app()).setSocketNull();
    }
}
