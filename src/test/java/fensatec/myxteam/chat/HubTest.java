/*
 * Exercises the chat hub and the new-group screen against the stub server. A peer client, bobChat,
 * creates rooms and sends messages while the test user's activities are opened and their rows and
 * menu items clicked. Results are checked through the intents the screens start, the events the
 * peer receives and the room history. Most tests seed contacts or rooms, open the screen, wait for
 * its lists to load asynchronously, act, then wait for the effect on the server side. Text shared
 * into the app rides on the intent the hub is opened with and is sent once a room is picked.
 */
package fensatec.myxteam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import fensatec.myxteam.activities.MH01_Loading_Activity;
import fensatec.myxteam.database.realm.MyApplication;
import fensatec.myxteam.objects.chat.RecentChatRoom;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubs.server.ApiServer;

/** Jobs 76 and 78: the in-app chat hub (MH19) and the new group screen (MH22). */
public class HubTest extends ChatCase {

    @Test
    public void sharedTextGoesToTheRecentRoomPicked() throws Exception {
        // bob creates a private room and then a group with ann, each holding one message. The
        // recent list therefore holds two rooms, and item 1, the first after the header, is the
        // group.
        long chat = bobChat.privateRoom(ann);
        bobChat.send(chat, "Hi Ann");
        long group = bobChat.group("Launch crew", ann);
        bobChat.send(group, "Kick-off at nine");
        befriend(ann, bob);
        MH19_Chat_Tabs_Activity hub = openHub(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Notes for the kick-off"));
        reconnect();
        ListView recent = tab(hub, MH19_Chat_Tabs_Activity.RecentFragment.class).findViewById(R.id.listView1);
        // The unread counts come with the "user notify" event, after the rooms.
        waitFor(() -> recent.getAdapter().getCount() > 1 && ((RecentChatRoom) recent.getAdapter().getItem(1)).getLogNumber() > 0);
        RecentChatRoom first = (RecentChatRoom) recent.getAdapter().getItem(1);
        assertEquals("Launch crew", first.getChatRoomName());
        // The group's unread count is 2: its creation notice plus the kick-off message, the first
        // two history entries checked below.
        assertEquals(2, first.getLogNumber());
        // Position 1 skips the header row at position 0.
        recent.performItemClick(null, 1, 0);
        Intent open = started(MH21_Chat_Group_And_User_Activity.class);
        assertEquals(group, ((RecentChatRoom) open.getSerializableExtra(RecentChatRoom.RECENT_CHAT_ROOM)).getChatRoomId());
        // Opening the picked room with the hub's intent sends the shared text, so the group
        // history ends with it as the third entry.
        openRoom(open);
        waitFor(() -> bobChat.received("new message").stream().anyMatch(m -> m.optString("Content").startsWith("Notes")));
        assertEquals(List.of("{UserName} created this group on {Date}.", "Kick-off at nine", "Notes for the kick-off"),
                bobChat.history(group));
    }

    @Test
    public void recentTabListsTheOnlyRoomOnceAfterTheRoomsComeTwice() throws Exception {
        long chat = bobChat.privateRoom(ann);
        bobChat.send(chat, "Hi Ann");
        befriend(ann, bob);
        MH19_Chat_Tabs_Activity hub = openHub(new Intent());
        // The counts ("user notify") come last when the socket connects.
        AtomicInteger notified = new AtomicInteger();
        ((MyApplication) app()).getSocket().on("user notify", args -> notified.incrementAndGet());
        ListView recent = tab(hub, MH19_Chat_Tabs_Activity.RecentFragment.class).findViewById(R.id.listView1);
        for (int round = 1; round <= 2; round++) {
            reconnect();
            // rounds is an effectively final copy of round for the lambda: round 1 waits for one
            // event, round 2 for two.
            int rounds = round;
            waitFor(() -> notified.get() == rounds);
            settle();
            // Header rows are subtracted, so exactly one room row must remain after each delivery;
            // the second delivery of the same rooms must not add a duplicate.
            assertEquals(1, recent.getAdapter().getCount() - recent.getHeaderViewsCount());
        }
        assertEquals(chat, ((RecentChatRoom) recent.getAdapter().getItem(1)).getChatRoomId());
    }

    @Test
    public void recentTabListsTheOlderRoomsAPullUpLoads() throws Exception {
        // Runs the shared pull-up check with a factory that opens the hub and the fragment class
        // whose list is checked.
        pullUpListsTheOlderRooms(() -> openHub(new Intent()), MH19_Chat_Tabs_Activity.RecentFragment.class);
    }

    @Test
    public void textSharedWhileSignedOutOpensTheAppsStart() throws Exception {
        // Saving a null user model leaves the app signed out, so the hub hands the shared text
        // over to the loading screen and finishes.
        MyUtils.writeUserModelToFile(null, app());
        MH19_Chat_Tabs_Activity hub = openHub(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Notes for the kick-off"));
        started(MH01_Loading_Activity.class);
        assertTrue(hub.isFinishing());
    }

    @Test
    public void contactsSearchOfAUserWithNoContactsYetShowsNone() throws Exception {
        // With no befriend call, the contacts tab has nothing for the name filter to match.
        View contacts = tab(openHub(new Intent()), MH19_Chat_Tabs_Activity.UserFragment.class);
        settle();
        ((EditText) contacts.findViewById(R.id.editText1)).setText("Bob");
        settle();
        assertEquals(0, ((ListView) contacts.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void contactsTabOpensAPrivateChat() throws Exception {
        befriend(ann, bob);
        MH19_Chat_Tabs_Activity hub = openHub(new Intent());
        ListView users = tab(hub, MH19_Chat_Tabs_Activity.UserFragment.class).findViewById(R.id.listView1);
        // Clicking the only contact starts the room screen with bob's member model as its extra.
        waitFor(() -> users.getAdapter().getCount() == 1);
        users.performItemClick(null, 0, 0);
        Intent open = started(MH21_Chat_Group_And_User_Activity.class);
        assertEquals(bob.getUserId(), ((ProjectMemberModel) open.getSerializableExtra(ProjectMemberModel.PROJECT_MEMBER_MODEL)).getUserId());
    }

    @Test
    public void projectsTabOpensTheProjectRoom() throws Exception {
        befriend(ann, bob);
        // The flag is set on ann's stored record before the workspace, the project and bob's email
        // invite are made through the app's WebServices client.
        ApiServer.store.users.get(ann.getUserId()).InviteAutoAccept = true;
        WebServices ws = new WebServices(app());
        UserWorkspaceModel team = (UserWorkspaceModel) ws.CreateWorkspace("Design", "").getData();
        long projectId = ((UserProjectModel) ws.CreateProject("Launch", "", team.getWorkspaceId(), 0, 0).getData()).getProjectId();
        ws.AddProjectMembersByEmail(projectId, "bob@example.com", false);
        // The user model from a fresh sign-in is saved before the hub opens.
        MyUtils.writeUserModelToFile((UserModel) ws.SignIn("ann@example.com", "secret", false).getData(), app());
        MH19_Chat_Tabs_Activity hub = openHub(new Intent());
        hub.mViewPager.setCurrentItem(MH19_Chat_Tabs_Activity.TAB_GROUP);
        // Switching to the group tab creates a third fragment, and its list is read only once it
        // exists.
        waitFor(() -> hub.getSupportFragmentManager().getFragments().size() == 3);
        ExpandableListView list = tab(hub, MH19_Chat_Tabs_Activity.WorkspaceFragment.class).findViewById(R.id.expandableListView1);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Searches for the Design workspace by name, since its position among the groups is not
        // fixed; child 0 under it is the Launch project.
        int design = 0;
        while (!((UserWorkspaceModel) adapter.getGroup(design)).getWorkspaceName().equals("Design")) {
            design++;
        }
        // A freshly built child row is clicked on its title to open the project's room.
        adapter.getChildView(design, 0, true, null, list).findViewById(R.id.textView1).performClick();
        Intent open = started(MH21_Chat_Group_And_User_Activity.class);
        MH21_Chat_Group_And_User_Activity room = openRoom(open);
        waitFor(() -> loaded(room));
        say(room, "Status?");
        waitFor(() -> bobChat.received("new message").size() == 1);
        // The message bob receives names its room after the project.
        assertEquals("Launch", bobChat.received("new message").get(0).getString("RoomName"));
    }

    @Test
    public void newGroupChatWithThePickedContacts() throws Exception {
        befriend(ann, bob);
        MH19_Chat_Tabs_Activity hub = openHub(new Intent());
        shadowOf(hub).clickMenuItem(R.id.action_add_group_chat);
        // The menu starts the group picker for a result. The test builds that activity from the
        // same intent, picks the single friend, names the group, confirms, and feeds the picker's
        // result intent back to the hub.
        Intent pick = shadowOf(hub).getNextStartedActivityForResult().intent;
        MH22_Chat_Add_Group add = Robolectric.buildActivity(MH22_Chat_Add_Group.class, pick).setup().get();
        ListView friends = add.findViewById(R.id.listView1);
        waitFor(() -> friends.getAdapter().getCount() == 1);
        friends.performItemClick(null, 0, 0);
        ((EditText) add.findViewById(R.id.editText1)).setText("Launch crew");
        add.findViewById(R.id.imgOK).performClick();
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // The hub then opens the new room with a RecentChatRoom that carries the chosen name.
        RecentChatRoom room = (RecentChatRoom) started(MH21_Chat_Group_And_User_Activity.class)
                .getSerializableExtra(RecentChatRoom.RECENT_CHAT_ROOM);
        assertEquals("Launch crew", room.getChatRoomName());
        waitFor(() -> bobChat.received("new message").size() == 1);
        // bob's single new message must carry the created room's id and name.
        assertEquals(room.getChatRoomId(), bobChat.received("new message").get(0).getLong("RoomId"));
        assertEquals("Launch crew", bobChat.received("new message").get(0).getString("RoomName"));
    }

    @Test
    public void newGroupChatSearchFindsAContactByANameTypedWithItsAccents() throws Exception {
        befriend(ann, bob);
        befriend(ann, signUp("Bình", "binh@example.com", "secret"));
        // Signing Bình up signed the app in as Bình.
        new WebServices(app()).SignIn("ann@example.com", "secret", false);
        MH22_Chat_Add_Group add = open(MH22_Chat_Add_Group.class, new Intent());
        ListView friends = add.findViewById(R.id.listView1);
        // Two contacts load before filtering; typing the name with its accents must narrow the
        // list to Bình alone.
        waitFor(() -> friends.getAdapter().getCount() == 2);
        ((EditText) add.findViewById(R.id.editText2)).setText("Bình");
        waitFor(() -> friends.getAdapter().getCount() == 1);
        assertEquals("Bình", ((ProjectMemberModel) friends.getAdapter().getItem(0)).getUserName());
    }
}
