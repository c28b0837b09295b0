/*
 * Drives the MH21 chat room on a private room that Bob's chat client sets up with Ann. The first
 * test opens the room from the hub's user tab and checks the stored history, Ann's sending and
 * Bob's later replies. The second checks that Delete is offered only on Ann's own message.
 */
package fensatec.myxteam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import fensatec.teamwork.R;
import java.util.List;
import org.junit.Test;

/** Job 77: a chat room (MH21) reads the room's history, sends, and shows what the room receives. */
public class MessagingTest extends ChatCase {

    @Test
    public void privateRoomOpenedFromTheHubShowsTheHistorySendsToThePeerAndShowsEachReplyOnce() throws Exception {
        // Bob opens the private room and writes first, so the room already holds one message of
        // history before Ann's screen loads it.
        long roomId = bobChat.privateRoom(ann);
        bobChat.send(roomId, "Hi Ann");
        // The friendship is made after the room exists, and the user tab is then expected to list
        // exactly one row, Bob's, which is tapped at position 0.
        befriend(ann, bob);
        ListView users = tab(openHub(new Intent()), MH19_Chat_Tabs_Activity.UserFragment.class).findViewById(R.id.listView1);
        waitFor(() -> users.getAdapter().getCount() == 1);
        users.performItemClick(null, 0, 0);
        MH21_Chat_Group_And_User_Activity room = openRoom(started(MH21_Chat_Group_And_User_Activity.class));
        waitFor(() -> texts(room).equals(List.of("Hi Ann")));
        say(room, "Hello Bob");
        waitFor(() -> texts(room).equals(List.of("Hi Ann", "Hello Bob")));
        // Sending is expected to clear the input box.
        assertEquals("", ((EditText) room.findViewById(R.id.editText1)).getText().toString());
        // Bob's client reads Ann's message back from the room history, which shows that the send
        // reached the server and not only the local list.
        assertEquals(List.of("Hi Ann", "Hello Bob"), bobChat.history(roomId));
        bobChat.send(roomId, "See you");
        bobChat.send(roomId, "Bye");
        // The test waits only for the last reply and then compares the whole list, so a reply
        // shown twice or out of order still fails.
        waitFor(() -> texts(room).contains("Bye"));
        assertEquals(List.of("Hi Ann", "Hello Bob", "See you", "Bye"), texts(room));
    }

    @Test
    public void onlyOwnMessagesCanBeDeleted() throws Exception {
        long roomId = bobChat.privateRoom(ann);
        bobChat.send(roomId, "Hi Ann");
        // Here the room is opened straight from an intent that names Bob as the peer, without
        // going through the hub.
        MH21_Chat_Group_And_User_Activity room = openRoom(withUser(bob.getUserId(), "Bob"));
        waitFor(() -> texts(room).size() == 1);
        say(room, "Wrong room");
        waitFor(() -> texts(room).size() == 2);
        // Row 0 is Bob's message, so its context menu must lack Delete, while row 1 is Ann's own.
        assertFalse(items(contextMenu(room, 0)).contains("Delete"));
        AlertDialog menu = contextMenu(room, 1);
        int delete = items(menu).indexOf("Delete");
        assertTrue(delete >= 0);
        menu.getListView().performItemClick(null, delete, 0);
        // The deleted message stays on screen as a placeholder row, while the server history drops
        // it entirely.
        waitFor(() -> texts(room).equals(List.of("Hi Ann", "(deleted)")));
        assertEquals(List.of("Hi Ann"), bobChat.history(roomId));
    }
}
