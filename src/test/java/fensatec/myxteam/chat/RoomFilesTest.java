/*
 * Checks images and forwarding inside chat rooms. An image picked in a room is uploaded and shown,
 * then found in the files list reached through the room's detail screen and matched byte for byte
 * with the blob the stub server stored. Images shared from outside come through the Gallery
 * ContentProvider, which maps each content URI to a file path, and only those whose file exists
 * are sent. A message is forwarded through the picker activity to a second contact, and the
 * picker's tests mirror the hub's pull-up, no-contacts and signed-out cases.
 */
package fensatec.myxteam.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;
import fensatec.myxteam.activities.MH28_File_Send_In_Chat;
import fensatec.myxteam.activities.MH29_Chat_User_And_Group_Detail;
import fensatec.myxteam.objects.file.ChatFile;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubs.server.ApiServer;

/** Job 80: images sent in a room are listed in its files (MH28); a message is forwarded to another chat. */
public class RoomFilesTest extends ChatCase {

    @Test
    public void imageSentInTheRoomIsListedInItsFiles() throws Exception {
        bobChat.privateRoom(ann);
        // bob opens the private room first, so opening it from ann's side with bob's id finds an
        // existing room.
        MH21_Chat_Group_And_User_Activity room = openRoom(withUser(bob.getUserId(), "Bob"));
        waitFor(() -> loaded(room));
        room.findViewById(R.id.imgImage).performClick();
        // The picker's intent is captured and answered with a result whose all_path extra lists
        // the one file written to the cache just before.
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        File file = new File(app().getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), photo);
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("all_path", new String[]{file.getPath()}));
        // The upload is complete once bob has one new file event and the room shows a single image
        // that is no longer uploading.
        waitFor(() -> bobChat.received("new file").size() == 1);
        waitFor(() -> shown(room).size() == 1 && shown(room).get(0).isIsImage() && !shown(room).get(0).isIsUploading());

        // The files list is reached through the config button, the detail screen and its linear1
        // entry, each started activity being opened in turn.
        room.findViewById(R.id.imgConfig).performClick();
        open(MH29_Chat_User_And_Group_Detail.class, started(MH29_Chat_User_And_Group_Detail.class))
                .findViewById(R.id.linear1).performClick();
        MH28_File_Send_In_Chat files = open(MH28_File_Send_In_Chat.class, started(MH28_File_Send_In_Chat.class));
        ListView list = files.findViewById(R.id.listView1);
        waitFor(() -> list.getAdapter().getCount() == 1);
        String link = ((ChatFile) list.getAdapter().getItem(0)).getFullImage();
        assertEquals(bobChat.received("new file").get(0).getString("FullImage"), link);
        // The blob key is the text after "/blob/" (6 characters), so a link ending in /blob/k1
        // gives k1. The stored bytes must equal the file that was picked.
        assertArrayEquals(photo, ApiServer.store.blobs.get(link.substring(link.indexOf("/blob/") + 6)).Bytes);
    }

    /** A gallery app's images: a row with the file's path, or no row once the file is gone. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, and the one-value row fits a one-column
            // projection; MatrixCursor rejects a row whose length differs from its column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The URI's path is the absolute file path, so a missing file yields an empty cursor.
            if (new File(uri.getPath()).exists()) {
                cursor.addRow(new Object[]{uri.getPath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports JPEG content, whatever the file holds.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void twoImagesSharedIntoAChatSendTheOneStillThereWhenTheOtherIsGone() throws Exception {
        // Registers Gallery under the authority "gallery", so the URIs below resolve to it.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        File photo = new File(app().getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        ArrayList<Uri> images = new ArrayList<>(List.of(Uri.parse("content://gallery" + app().getCacheDir() + "/gone.jpg"),
                Uri.parse("content://gallery" + photo)));
        befriend(ann, bob);
        MH19_Chat_Tabs_Activity hub = openHub(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, images));
        ListView users = tab(hub, MH19_Chat_Tabs_Activity.UserFragment.class).findViewById(R.id.listView1);
        waitFor(() -> users.getAdapter().getCount() == 1);
        users.performItemClick(null, 0, 0);
        openRoom(started(MH21_Chat_Group_And_User_Activity.class));
        // Only the existing photo arrives at bob as a new file.
        waitFor(() -> bobChat.received("new file").size() == 1);
    }

    @Test
    public void messageIsForwardedToAnotherContact() throws Exception {
        befriend(ann, cat);
        // cat is ann's only contact here, so the picker's contacts tab lists one row, and cat's
        // peer client observes the forward.
        Peer catChat = peer(cat);
        long roomId = bobChat.privateRoom(ann);
        bobChat.send(roomId, "The venue is booked");
        MH21_Chat_Group_And_User_Activity room = openRoom(withUser(bob.getUserId(), "Bob"));
        waitFor(() -> texts(room).size() == 1);
        // The forward action is found by its label in the message's context menu rather than by a
        // fixed position.
        AlertDialog menu = contextMenu(room, 0);
        menu.getListView().performItemClick(null, items(menu).indexOf("Forward to another chat"), 0);
        // The room starts the picker for a result, and the intent is kept so the result can be
        // returned to the room later.
        Intent forward = shadowOf(room).getNextStartedActivityForResult().intent;
        MH19_Chat_Tabs_Select_Forward_Activity picker = open(MH19_Chat_Tabs_Select_Forward_Activity.class, forward);
        ListView users = tab(picker, MH19_Chat_Tabs_Select_Forward_Activity.UserFragment.class).findViewById(R.id.listView1);
        waitFor(() -> users.getAdapter().getCount() == 1);
        users.performItemClick(null, 0, 0);
        // Picking a contact finishes the picker and starts the target room; opening that room
        // sends the forwarded text to cat.
        assertTrue(picker.isFinishing());
        openRoom(started(MH21_Chat_Group_And_User_Activity.class));
        waitFor(() -> catChat.received("new message").size() == 1);
        assertEquals("The venue is booked", catChat.received("new message").get(0).getString("Content"));
        // Returning RESULT_OK for the forward request finishes the room that started it.
        shadowOf(room).receiveResult(forward, Activity.RESULT_OK, null);
        assertTrue(room.isFinishing());
    }

    @Test
    public void pickerListsTheOlderRoomsAPullUpLoads() throws Exception {
        pullUpListsTheOlderRooms(() -> open(MH19_Chat_Tabs_Select_Forward_Activity.class, new Intent()),
                MH19_Chat_Tabs_Select_Forward_Activity.RecentFragment.class);
    }

    @Test
    public void pickerOpensForAUserWithNoContacts() throws Exception {
        MH19_Chat_Tabs_Select_Forward_Activity picker = open(MH19_Chat_Tabs_Select_Forward_Activity.class, new Intent());
        // There is no count to wait for, so pending work is settled before the empty list is read.
        settle();
        ListView users = tab(picker, MH19_Chat_Tabs_Select_Forward_Activity.UserFragment.class).findViewById(R.id.listView1);
        assertEquals(0, users.getAdapter().getCount());
    }

    @Test
    public void textSharedWhileSignedOutOpensThePicker() throws Exception {
        befriend(ann, bob);
        // As the log-out does.
        MyUtils.writeUserModelToFile(null, app());
        MH19_Chat_Tabs_Select_Forward_Activity picker = open(MH19_Chat_Tabs_Select_Forward_Activity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Notes"));
        settle();
        // Unlike the hub, which goes to the loading screen and finishes when signed out, the
        // picker stays open.
        assertFalse(picker.isFinishing());
    }
}
