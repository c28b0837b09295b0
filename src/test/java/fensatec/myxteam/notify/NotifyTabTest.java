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
import fensatec.myxteam.objects.notify.UserNotifyLog;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;
import io.socket.emitter.Emitter;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.ApiServer;
import stubs.server.Store;
import stubs.server.Store.Notify;

public class NotifyTabTest extends TeamTest {
    private MH25_Main_Activity main;
    private View tab;

    @Before
    public void openNotifyTab() throws Exception {
        setUpTeam();
        main = Robolectric.buildActivity(MH25_Main_Activity.class).setup().get();
        tab = notifyTab(main, 3);
        assertEquals(1, mentions().getAdapter().getCount());
    }

    private ListView inbox() {
        return tab.findViewById(R.id.listView3);
    }

    private ListView mentions() {
        return tab.findViewById(R.id.listView2);
    }

    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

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
        assertEquals(taskId, ((UserNotifyLog) mentions().getAdapter().getItem(0)).getTaskId());
        row(inbox(), 0).performClick();
        Intent detail = started(MH09_Task_Detail_Activity.class);
        assertEquals(taskId, ((TaskModel) detail.getSerializableExtra("TASK_MODEL")).getTaskId());
        assertTrue(detail.hasExtra("PROJECT_TASK_MODEL"));
        waitFor(() -> stored("TaskHasComment").IsView);
    }

    @Test
    public void markOneReadThenAllRead() throws Exception {
        row(inbox(), 1).findViewById(R.id.cb1).performClick();
        waitFor(() -> stored("TaskAssigned").IsView);
        assertFalse(stored("TaskHasComment").IsView);
        tab.findViewById(R.id.txtReadAll1).performClick();
        waitFor(() -> stored("TaskHasComment").IsView && stored("ProjectMemberAdd").IsView);
        assertEquals(0, inbox().getAdapter().getCount());
        assertFalse(stored("Mention").IsView);
    }

    @Test
    public void filterUnreadListsOnlyUnreadNotifications() throws Exception {
        row(inbox(), 1).findViewById(R.id.cb1).performClick();
        waitFor(() -> stored("TaskAssigned").IsView);
        main.findViewById(R.id.menu_item_7).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(0, new TinyDB(app()).getInt("FILTER_NOTIFY_VALUE", -1));
        waitFor(() -> inbox().getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            assertFalse(((UserNotifyLog) inbox().getAdapter().getItem(i)).isView());
        }
        row(inbox(), 0).findViewById(R.id.cb1).performClick();
        assertEquals(1, inbox().getAdapter().getCount());
    }

    @Test
    public void socketEventsAddNewRowsAndSyncReadState() throws Exception {
        List<String> pushed = new ArrayList<>();
        Store.Push chatServer = ApiServer.store.push;
        ApiServer.store.push = (userId, event, payload) -> pushed.add(event + " " + payload);
        try {
            synchronized (ApiServer.store) {
                ApiServer.store.record(ApiServer.store.users.get(bob.getUserId()), "TaskCompleted",
                        ApiServer.store.projects.get(projectId), ApiServer.store.tasks.get(taskId), "", false, null);
            }
            socketHandler(pushed.get(0));
            waitFor(() -> inbox().getAdapter().getCount() == 4);
            UserNotifyLog top = (UserNotifyLog) inbox().getAdapter().getItem(0);
            assertEquals(stored("TaskCompleted").NotifyId, top.getNotifyId());
            assertFalse(top.isView());

            new WebServices(app()).MarkNotifyAsRead(top.getNotifyId());
            socketHandler(pushed.get(1));
            waitFor(() -> ((UserNotifyLog) inbox().getAdapter().getItem(0)).isView());
        } finally {
            ApiServer.store.push = chatServer;
        }
    }

    /** Hands a pushed event to the listener the app registers for it on its socket. */
    private static void socketHandler(String push) throws Exception {
        String[] eventAndData = push.split(" ", 2);
        Emitter.Listener listener = ReflectionHelpers.getField(app(),
                eventAndData[0].equals("newNotify") ? "loai7HaveNewNotify" : "loai1And2ReadNotifyMention");
        listener.call(new JSONObject(eventAndData[1]));
    }
}
