/*
 * Exercises a task's file list on the task detail screen against the stub server: attaching
 * gallery photos, opening, sharing and downloading files, deleting one or several, setting and
 * removing a cover, editing a description, and the menu items each role sees. Files are mostly
 * seeded straight into ApiServer.store together with their blob, so each test starts from a known
 * list. The screen is then opened with openWith, which waits until every row is bound. Row menus
 * are driven through popup, item and pick, which find the popup's ListView among the window
 * manager's views and click items by menu id; confirm taps OK on the resulting question.
 * Server-side effects are awaited with waitFor, since the screen's requests finish asynchronously.
 */
package fensatec.myxteam.attachment;

import static fensatec.myxteam.comment.CommentTest.open;
import static fensatec.myxteam.comment.CommentTest.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import fensatec.myxteam.AppTest;
import fensatec.myxteam.activities.MH09_Task_Detail_Activity;
import fensatec.myxteam.activities.MH09_Task_Detail_Attach_Files_Adapter;
import fensatec.myxteam.gallery.CustomGalleryActivity;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.pdf.ViewPdfFile;
import fensatec.teamwork.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import stubs.server.ApiServer;
import stubs.server.Store;

public class AttachmentTest extends AppTest {

    /**
     * Set by signInWithTask: the signed-in user and the server's own task record. The tests read
     * that record's fields live as the screen changes them.
     */
    private UserModel ann;
    private Store.Task t;

    /** A file of the task, stored as an upload would leave it (its blob included). */
    private static Store.Attachment attachment(Store.Task t, long userId, String name, boolean image) {
        // The record, its id and its blob are all written while holding the store's monitor. Code
        // that also synchronizes on the store therefore never sees the attachment without its
        // blob.
        Store s = ApiServer.store;
        synchronized (s) {
            Store.Attachment a = new Store.Attachment();
            a.FileId = s.newId();
            a.TaskId = t.TaskId;
            a.ProjectId = t.ProjectId;
            a.UserId = userId;
            a.FileName = name;
            // Links follow BASE + "blob/files/<id>/<name>"; for example, FileId 7 and plan.pdf
            // give .../blob/files/7/plan.pdf. The view_ and thumb_ variants exist only for images;
            // other files get empty strings.
            a.Link = ApiServer.BASE + "blob/files/" + a.FileId + "/" + name;
            a.ViewLink = image ? ApiServer.BASE + "blob/files/" + a.FileId + "/view_" + name : "";
            a.ThumbnailLink = image ? ApiServer.BASE + "blob/files/" + a.FileId + "/thumb_" + name : "";
            a.CreateDateUnix = Store.now();
            s.attachments.put(a.FileId, a);
            Store.Blob b = new Store.Blob();
            b.Bytes = new byte[]{1, 2, 3};
            // The blob key is the link with BASE + "blob/" cut off ("files/7/plan.pdf" in the
            // example), the same mapping the upload test checks.
            s.blobs.put("files/" + a.FileId + "/" + name, b);
            return a;
        }
    }

    /** Ann's task with the given files, on the task screen once its file rows are shown. */
    private MH09_Task_Detail_Activity openWith(int rows) throws InterruptedException {
        // Waiting for the holder at position rows - 1 means every expected row is bound; with 3
        // files it waits for position 2.
        MH09_Task_Detail_Activity a = open(t.TaskId);
        fileRow(a, rows - 1);
        return a;
    }

    private void signInWithTask() {
        ann = signIn("Ann", "ann@example.com", "secret");
        t = task(ann);
    }

    private static View fileRow(Activity a, int position) throws InterruptedException {
        RecyclerView files = a.findViewById(R.id.rvFiles);
        // A row exists only after the file list is loaded and laid out, so its holder is polled
        // rather than read once.
        waitFor(() -> files.findViewHolderForAdapterPosition(position) != null);
        return files.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The item list of the popup menu the row's menu icon opens. */
    private static ListView popup(Activity a, int row) throws InterruptedException {
        // The popup menu is not part of the activity's view tree. After the looper idles, the
        // newest view the shadow window manager holds is taken as the popup window and searched
        // for its list.
        fileRow(a, row).findViewById(R.id.imgMenu).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        return listIn(windows.get(windows.size() - 1));
    }

    private static ListView listIn(View v) {
        // Depth-first search in child order, where the first ListView found wins. A view that is
        // neither a ListView nor a ViewGroup yields null, because the loop condition fails at
        // once.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown item with this id, or null. */
    private static MenuItem item(ListView menu, int id) {
        // Items hidden for this file or role are not in the adapter, so a null result is how tests
        // assert that an action is not offered.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == id) {
                return (MenuItem) menu.getAdapter().getItem(i);
            }
        }
        return null;
    }

    private static void pick(Activity a, int row, int id) throws InterruptedException {
        ListView menu = popup(a, row);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The position is found by identity with the item of that id. If no item has the id,
            // nothing is clicked and the caller's later assertion fails instead.
            if (menu.getAdapter().getItem(i) == item(menu, id)) {
                menu.performItemClick(null, i, 0);
            }
        }
    }

    private static void confirm() {
        // Idling first lets the posted dialog show; the positive button of the latest dialog is
        // then tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void attachPhotosPickedInTheGallery() throws Exception {
        signInWithTask();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(app().getFilesDir(), "wall.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40 by 30 PNG is written, so the screen has an actual image file to read and
            // upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MH09_Task_Detail_Activity a = open(t.TaskId);
        a.findViewById(R.id.imgImage).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The pick intent is resolved through the package manager, so it may be implicit, but it
        // must land on CustomGalleryActivity.
        assertEquals(CustomGalleryActivity.class.getName(),
                app().getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        // The gallery's answer is the "all_path" string array of chosen files, here a single path.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("all_path", new String[]{photo.getPath()}));

        // The upload completes on the server asynchronously, so the test waits for the stored
        // attachment before reading it.
        waitFor(() -> ApiServer.store.attachments.size() == 1);
        Store.Attachment f = ApiServer.store.attachments.values().iterator().next();
        assertEquals("wall.png", f.FileName);
        assertEquals(t.TaskId, f.TaskId);
        // Cutting BASE + "blob/" off the stored link must give a key present in the blob map,
        // which shows that the file bytes reached the store.
        assertTrue(ApiServer.store.blobs.containsKey(f.Link.substring((ApiServer.BASE + "blob/").length())));
        // Non-empty view and thumbnail links show that the upload was stored as an image.
        assertFalse(f.ViewLink.isEmpty());
        assertFalse(f.ThumbnailLink.isEmpty());
        RecyclerView files = a.findViewById(R.id.rvFiles);
        waitFor(() -> files.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aPickedPhotoThatIsGoneIsSkippedAndTheNextStillAttached() throws Exception {
        signInWithTask();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(app().getFilesDir(), "wall.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // door.png is never written, so its path points at a missing file.
        File gone = new File(app().getFilesDir(), "door.png");
        MH09_Task_Detail_Activity a = open(t.TaskId);
        a.findViewById(R.id.imgImage).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("all_path", new String[]{photo.getPath(), gone.getPath()}));

        // settle is used instead of waitFor because the assertion is that nothing more arrives:
        // exactly one attachment, wall.png, and none for the missing door.png.
        settle();
        assertEquals(1, ApiServer.store.attachments.size());
        assertEquals("wall.png", ApiServer.store.attachments.values().iterator().next().FileName);
    }

    @Test
    public void openShareAndDownloadAFile() throws Exception {
        signInWithTask();
        Store.Attachment plan = attachment(t, ann.getUserId(), "plan.pdf", false);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MH09_Task_Detail_Activity a = openWith(1);
        // Tapping a PDF row must start ViewPdfFile with the file's link as the URL extra.
        fileRow(a, 0).findViewById(R.id.layoutRoot).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewPdfFile.class.getName(), view.getComponent().getClassName());
        assertEquals(plan.Link, view.getStringExtra("URL"));

        // action_2 must share through a chooser whose wrapped intent carries the link as
        // EXTRA_TEXT.
        pick(a, 0, R.id.action_2);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(plan.Link, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // action_3 must queue exactly one DownloadManager request. The completion broadcast, sent
        // by hand, must then post notification 444 once the looper idles.
        pick(a, 0, R.id.action_3);
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(444));
    }

    @Test
    public void openAnImageShowsTheViewer() throws Exception {
        signInWithTask();
        attachment(t, ann.getUserId(), "wall.jpg", true);
        MH09_Task_Detail_Activity a = openWith(1);
        // An image row opens a dialog viewer instead of starting an activity.
        fileRow(a, 0).findViewById(R.id.layoutRoot).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deleteOneFileThenSeveral() throws Exception {
        signInWithTask();
        attachment(t, ann.getUserId(), "a.pdf", false);
        Store.Attachment b = attachment(t, ann.getUserId(), "b.pdf", false);
        attachment(t, ann.getUserId(), "c.pdf", false);
        // With rows a, b and c shown, action_1 on row 0 deletes one file once the question is
        // confirmed.
        MH09_Task_Detail_Activity a = openWith(3);
        pick(a, 0, R.id.action_1);
        confirm();
        waitFor(() -> ApiServer.store.attachments.size() == 2);

        // The test then expects b at row 0, so the first delete removed a. A long press on row 0
        // starts the selection with b, and a plain click on row 1 adds c, giving two selected
        // files.
        RecyclerView files = a.findViewById(R.id.rvFiles);
        waitFor(() -> files.getAdapter().getItemCount() == 2);
        MH09_Task_Detail_Attach_Files_Adapter adapter = (MH09_Task_Detail_Attach_Files_Adapter) files.getAdapter();
        fileRow(a, 0).findViewById(R.id.layoutRoot).performLongClick();
        assertEquals(b.FileId, adapter.getListSelected().get(0).getFileId());
        fileRow(a, 1).findViewById(R.id.layoutRoot).performClick();
        assertEquals(2, adapter.getListSelected().size());
        // The selection mode's delete action is invoked through its callback with a fake menu
        // item, then confirmed.
        adapter.mActionModeCallback.onActionItemClicked(null, new RoboMenuItem(R.id.delete));
        confirm();
        waitFor(() -> ApiServer.store.attachments.isEmpty());
        // Deleting every file must leave the task itself in place.
        assertFalse(t.Deleted);
    }

    @Test
    public void setThenRemoveTheCover() throws Exception {
        signInWithTask();
        Store.Attachment photo = attachment(t, ann.getUserId(), "wall.jpg", true);
        MH09_Task_Detail_Activity a = openWith(1);
        // On an image, action_4 sets the task cover after confirmation. The cover id and URL
        // become the file's id and its view link, not its download link.
        pick(a, 0, R.id.action_4);
        confirm();
        settle();
        // t is the store's own task object, so these reads see what the server wrote.
        assertEquals(photo.FileId, t.CoverFileId);
        assertEquals(photo.ViewLink, t.CoverUrl);

        // Once a cover is set, the same action_4 item is titled delete_cover, and using it again
        // clears CoverFileId back to 0.
        assertEquals(app().getString(R.string.delete_cover), item(popup(a, 0), R.id.action_4).getTitle().toString());
        pick(a, 0, R.id.action_4);
        confirm();
        waitFor(() -> t.CoverFileId == 0);
    }

    @Test
    public void coverOnlyForImagesAndFollowersCannotDeleteOrSetCover() throws Exception {
        // Bob signs up first so task(ann, bob) can include him; signIn then makes Ann the current
        // user.
        UserModel bob = signUp("Bob", "bob@example.com", "secret");
        ann = signIn("Ann", "ann@example.com", "secret");
        t = task(ann, bob);
        attachment(t, ann.getUserId(), "plan.pdf", false);
        MH09_Task_Detail_Activity a = openWith(1);
        ListView menu = popup(a, 0);
        // For a PDF, Ann is offered delete (action_1) but no cover item (action_4).
        assertNotNull(item(menu, R.id.action_1));
        assertNull(item(menu, R.id.action_4));

        // An image is added while Ann's screen is open; Bob's fresh screen then loads both files.
        attachment(t, ann.getUserId(), "wall.jpg", true);
        signIn("Bob", "bob@example.com", "secret");
        MH09_Task_Detail_Activity b = openWith(2);
        // For Bob, neither row offers delete or cover, not even the image, while download
        // (action_3) stays available.
        for (int row = 0; row < 2; row++) {
            ListView follower = popup(b, row);
            assertNull(item(follower, R.id.action_1));
            assertNull(item(follower, R.id.action_4));
            assertNotNull(item(follower, R.id.action_3));
        }
    }

    @Test
    public void editFileDescription() throws Exception {
        signInWithTask();
        Store.Attachment plan = attachment(t, ann.getUserId(), "plan.pdf", false);
        MH09_Task_Detail_Activity a = openWith(1);
        // Tapping txt3 opens the description input dialog, and its positive button sends the typed
        // text.
        fileRow(a, 0).findViewById(R.id.txt3).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Ground floor");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The server record changes first, then the row's txt3 must show the new text, so both are
        // awaited.
        waitFor(() -> "Ground floor".equals(plan.Description));
        RecyclerView files = a.findViewById(R.id.rvFiles);
        waitFor(() -> files.findViewHolderForAdapterPosition(0) != null && ((android.widget.TextView) files
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt3)).getText().toString().equals("Ground floor"));
    }
}
