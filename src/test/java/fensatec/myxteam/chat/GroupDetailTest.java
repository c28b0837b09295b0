/*
 * Drives the group room's detail screen end to end. Each test has a peer socket create a group on
 * the stub server, opens the room with a RecentChatRoom extra, taps the header's config icon, and
 * builds the detail activity from the intent that tap started. The member list is read from its
 * adapter, and server state is checked by asking a peer's socket for the room or its settings. One
 * test covers a plain member turning push off and leaving. The other covers the owner, who has no
 * leave row but can add a contact through the picker; that picker's result is handed back by hand.
 */
package fensatec.myxteam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import fensatec.myxteam.activities.MH27_Choose_Contact_To_Chat;
import fensatec.myxteam.activities.MH29_Chat_User_And_Group_Detail;
import fensatec.myxteam.objects.chat.RecentChatRoom;
import fensatec.teamwork.R;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 79: the details of a group room (MH29, opened from the room's header): members, mute, add, leave. */
public class GroupDetailTest extends ChatCase {

    /**
     * Only the room id, type and name are set on the row. The room screen has to be opened first,
     * because the detail intent comes from clicking imgConfig there.
     */
    private MH29_Chat_User_And_Group_Detail openDetails(long groupId) throws InterruptedException {
        RecentChatRoom row = new RecentChatRoom();
        row.setChatRoomId(groupId);
        row.setRoomTypeId(BoxType.GROUP);
        row.setChatRoomName("Launch crew");
        openRoom(new Intent().putExtra(RecentChatRoom.RECENT_CHAT_ROOM, row)).findViewById(R.id.imgConfig).performClick();
        return open(MH29_Chat_User_And_Group_Detail.class, started(MH29_Chat_User_And_Group_Detail.class));
    }

    private static ListView members(Activity details) {
        return details.findViewById(R.id.listView1);
    }

    /**
     * The "get chat room" reply is cast to a JSONArray and its length is taken. A reply of another
     * shape throws ClassCastException instead of counting as zero.
     */
    private static long memberCount(Peer who, long groupId) throws Exception {
        return ((JSONArray) who.ask("get chat room", new JSONObject().put("ChatRoomId", groupId))).length();
    }

    @Test
    public void memberMutesTheGroupThenLeavesIt() throws Exception {
        // The peer creates the group with the app's user as the only other member. So the detail
        // list expects two rows, and the app's user is not the owner.
        long group = bobChat.group("Launch crew", ann);
        MH29_Chat_User_And_Group_Detail details = openDetails(group);
        waitFor(() -> members(details).getAdapter().getCount() == 2);
        Switch push = details.findViewById(R.id.switch1);
        // Push starts on for a member. Waiting until the switch shows checked makes the click
        // below turn push off, not on.
        waitFor(push::isChecked);
        push.performClick();
        Peer annChat = peer(ann);
        JSONObject config = new JSONObject().put("ChatRoomId", group);
        // The setting is read back through a socket for the app's user, scoped to this room.
        // optBoolean returns false when IsPushNotify is missing, so a reply without the key also
        // ends the wait.
        waitFor(() -> !((JSONObject) annChat.ask("get config user room", config)).optBoolean("IsPushNotify"));

        // linear4 is the leave row. It is shown because the app's user is a member here, not the
        // owner.
        assertEquals(View.VISIBLE, details.findViewById(R.id.linear4).getVisibility());
        // Leaving asks for confirmation. The positive button of the newest dialog confirms it, and
        // the screen then finishes.
        details.findViewById(R.id.linear4).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        // After the leave, only the creator remains in the room.
        assertEquals(1, memberCount(bobChat, group));
        // The screen must have broadcast ACTION_LEFT_ROOM carrying this room's id as the ROOM_ID
        // extra.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i ->
                MH19_Chat_Tabs_Activity.ACTION_LEFT_ROOM.equals(i.getAction()) && i.getLongExtra("ROOM_ID", 0) == group));
        // Index 1 is the second message the peer received, the leave notice, with its {UserName}
        // placeholder kept as sent.
        waitFor(() -> bobChat.received("new message").size() == 2);
        assertEquals("{UserName} left the group.", bobChat.received("new message").get(1).getString("Content"));
    }

    @Test
    public void ownerAddsAContactAndCannotLeave() throws Exception {
        // The app's user befriends both others. The first becomes the group's initial member,
        // which leaves the third as the only contact the picker can offer.
        befriend(ann, bob);
        befriend(ann, cat);
        long group = peer(ann).group("Launch crew", bob);
        MH29_Chat_User_And_Group_Detail details = openDetails(group);
        waitFor(() -> members(details).getAdapter().getCount() == 2);
        // The owner gets no leave row.
        assertEquals(View.GONE, details.findViewById(R.id.linear4).getVisibility());
        details.findViewById(R.id.linearAddMember).performClick();
        // The add row starts the picker for a result. Its intent is kept so the result can be
        // delivered against that same request.
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        MH27_Choose_Contact_To_Chat contacts = open(MH27_Choose_Contact_To_Chat.class, pick);
        ListView list = contacts.findViewById(R.id.listView1);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        // The contact is selected by clicking textView1 in a view fetched from the adapter, not
        // through the list's item click.
        list.getAdapter().getView(0, null, list).findViewById(R.id.textView1).performClick();
        contacts.findViewById(R.id.txtOK).performClick();
        // Robolectric does not route the picker's result back by itself. So it is handed to the
        // detail screen with RESULT_OK and the picker's result intent.
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        waitFor(() -> members(details).getAdapter().getCount() == 3);
        // Three members as seen from the first member's socket: the owner, the first member and
        // the added contact.
        assertEquals(3, memberCount(bobChat, group));
        // The add is stored in the room's history as a system line naming the added user, after
        // the creation notice.
        assertEquals(List.of("{UserName} created this group on {Date}.", "{UserName} added Cat to the group."),
                bobChat.history(group));
    }
}
