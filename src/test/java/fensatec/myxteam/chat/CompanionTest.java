/*
 * Checks how the main app hands users over to a separate chat app whose package is
 * Deeplink.PACKAGE_NAME. This happens from the main header's chat item with its unread badge, from
 * a mention link inside a task comment, and from a tapped chat push. Each path must start the
 * companion's deeplink when that app is installed, or a view intent for its store page when it is
 * not. The two predicates below tell those started intents apart. Chat peers from ChatCase create
 * unread messages and read state on the stub server.
 */
package fensatec.myxteam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.onesignal.OneSignal;
import fensatec.myxteam.activities.MH09_Task_Detail_Activity;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.amazon.NotificationActivity;
import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.objects.comment.CommentViewHolder;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import stubs.server.ApiServer;

/** Jobs 73-75: the companion chat app, opened from the main header (with its unread badge), a mention, or a chat push. */
public class CompanionTest extends ChatCase {

    private static boolean companion(Intent i) {
        // Matches only explicit intents aimed at the companion package; implicit intents have no
        // component and are rejected first.
        return i.getComponent() != null && Deeplink.PACKAGE_NAME.equals(i.getComponent().getPackageName());
    }

    private static boolean storePage(Intent i) {
        // A store page is a VIEW intent whose data ends with "id=" plus the companion's package
        // name.
        return Intent.ACTION_VIEW.equals(i.getAction()) && i.getData().toString().endsWith("id=" + Deeplink.PACKAGE_NAME);
    }

    @Test
    public void headerOpensTheCompanionAppOrItsStorePageAndShowsItsUnreadBadge() throws Exception {
        // Bob's message leaves one unread entry for Ann. The badge must show it once laid out with
        // a real size and a background.
        long roomId = bobChat.privateRoom(ann);
        bobChat.send(roomId, "Hi Ann");
        MH25_Main_Activity main = open(MH25_Main_Activity.class, new Intent());
        View badge = main.findViewById(R.id.relativeWorkchat).findViewById(R.id.txtNotifyNumber);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getWidth() > 0 && badge.getHeight() > 0);
        assertNotNull(badge.getBackground());
        // The chat token stored in TinyDB must carry the "bearer " prefix.
        assertTrue(new TinyDB(app()).getString("TOKEN_WORKCHAT").startsWith("bearer "));

        // Before installCompanionApp the header opens the store page; after it, the same tap
        // starts the companion's deeplink activity.
        main.findViewById(R.id.relativeWorkchat).performClick();
        started(CompanionTest::storePage);
        installCompanionApp();
        main.findViewById(R.id.relativeWorkchat).performClick();
        assertEquals(Deeplink.ACTIVITY_DEEPLINK, started(CompanionTest::companion).getComponent().getClassName());

        // Opening the room as Ann reads Bob's message. The test then waits until Ann's recent-room
        // list reports logNumber 0, meaning nothing is unread on the server.
        MH21_Chat_Group_And_User_Activity room = openRoom(withUser(bob.getUserId(), "Bob"));
        waitFor(() -> texts(room).size() == 1);
        Peer annChat = peer(ann);
        JSONObject page = new JSONObject().put("LastReceived", "");
        waitFor(() -> ((JSONObject) annChat.ask("get recent chat room", page)).optJSONArray("GetRecentChatRoom")
                .optJSONObject(0).optLong("logNumber") == 0);
        // The badge hides only after this broadcast makes the screen ask for the count again.
        app().sendBroadcast(new Intent(MH25_Main_Activity.ACTION_GET_NUMBER_NOTIFY_FROM_WORKCHAT));
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void aBadgeBroadcastWithoutANumberHidesTheBadgeAndKeepsTheMainScreen() throws Exception {
        MH25_Main_Activity main = open(MH25_Main_Activity.class, new Intent());
        View badge = main.findViewById(R.id.relativeWorkchat).findViewById(R.id.txtNotifyNumber);
        settle();
        // NUMBER_NOTIFY_CHAT 1 shows the badge. The same action with no extra must hide the badge
        // and leave the main screen running.
        app().sendBroadcast(new Intent(MH25_Main_Activity.ACTION_SHOW_NUMBER_NOTIFY).putExtra("NUMBER_NOTIFY_CHAT", 1));
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        app().sendBroadcast(new Intent(MH25_Main_Activity.ACTION_SHOW_NUMBER_NOTIFY));
        waitFor(() -> badge.getVisibility() == View.GONE);
        assertFalse(main.isFinishing());
    }

    @Test
    public void tappingAMentionOfATwoWordNameInACommentOpensAPrivateChatWithThatUser() throws Exception {
        installCompanionApp();
        ApiServer.store.users.get(ann.getUserId()).InviteAutoAccept = true;
        WebServices ws = new WebServices(app());
        // Setup goes through WebServices against the stub server. The test takes the first section
        // the store holds as the new project's section.
        UserWorkspaceModel team = (UserWorkspaceModel) ws.CreateWorkspace("Design", "").getData();
        long projectId = ((UserProjectModel) ws.CreateProject("Launch", "", team.getWorkspaceId(), 0, 0).getData()).getProjectId();
        ws.AddProjectMembersByEmail(projectId, "bob@example.com", false);
        long sectionId = ApiServer.store.sections.values().iterator().next().SectionId;
        long taskId = ((TaskModel) ws.AddTask(projectId, sectionId, 0, "Book the venue", "", 0, 0, false).getData()).getTaskId();
        ApiServer.store.tasks.get(taskId).Followers.add(bob.getUserId());
        // A two-word name checks that the mention link still resolves to one user through its
        // data-userid attribute.
        ApiServer.store.users.get(bob.getUserId()).UserName = "Bob Tran";
        ws.AddComment(taskId, "<a class='mention-user' data-userid='" + bob.getUserId() + ")'>@Bob Tran</a> please check", 0);

        MH09_Task_Detail_Activity task = open(MH09_Task_Detail_Activity.class, new Intent().putExtra("TASK_ID", taskId));
        RecyclerView comments = task.findViewById(R.id.rvComment);
        // The holder sits in a one-element array so the polling lambda can set it; the loop keeps
        // the last comment holder among the visible children.
        CommentViewHolder[] row = new CommentViewHolder[1];
        waitFor(() -> {
            for (int i = 0; i < comments.getChildCount(); i++) {
                RecyclerView.ViewHolder h = comments.getChildViewHolder(comments.getChildAt(i));
                row[0] = h instanceof CommentViewHolder ? (CommentViewHolder) h : row[0];
            }
            // A filled title field shows that the task itself has loaded, not just a comment row.
            return row[0] != null && ((EditText) task.findViewById(R.id.txtTitle)).length() > 0;
        });
        Spanned text = (Spanned) row[0].txt2.getText();
        // The first clickable span in the comment text is the mention. Its click must start the
        // companion with Bob's chat-with-user deeplink.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(row[0].txt2);
        assertEquals(Deeplink.getDeeplinkChatWithUser(bob.getUserId()), started(CompanionTest::companion).getData());
    }

    @Test
    public void chatPushOpensItsRoomInTheCompanionApp() throws Exception {
        installCompanionApp();
        // The payload's custom "a" object holds roomId 42 and logId 7. Both must reach the room
        // deeplink together with Ann's user id.
        JSONObject custom = new JSONObject().put("i", "push-1")
                .put("a", new JSONObject().put("roomId", "42").put("logId", "7"));
        OneSignal.handleNotificationOpen(app(), new JSONArray().put(new JSONObject().put("alert", "Bob: Hi Ann")
                .put("custom", custom.toString())), false, "push-1");
        // Opening the push only starts NotificationActivity; running that activity with the same
        // intent is what starts the companion.
        Intent push = started(NotificationActivity.class);
        open(NotificationActivity.class, push);
        assertEquals(Deeplink.getDeeplinkChatRoom("42", "7", ann.getUserId()), started(CompanionTest::companion).getData());
    }

    @Test
    public void chatPushWithoutTheCompanionAppOpensItsStorePageAndWithoutARoomTheMainScreen() throws Exception {
        // Without the companion app, a chat push with room and log ids opens the store page and
        // the trampoline finishes. With ROOM_LOG_ID left out, the push opens the main screen
        // instead.
        Intent push = new Intent().putExtra("TYPE", "CHAT").putExtra("ROOM_ID", "42").putExtra("ROOM_LOG_ID", "7");
        Activity trampoline = open(NotificationActivity.class, push);
        started(CompanionTest::storePage);
        assertTrue(trampoline.isFinishing());
        open(NotificationActivity.class, new Intent().putExtra("TYPE", "CHAT").putExtra("ROOM_ID", "42"));
        started(MH25_Main_Activity.class);
    }
}
