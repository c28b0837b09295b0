/*
 * Tests the comment thread on the task detail screen against the stub server's Store. Static
 * helpers write workspaces, projects, sections, tasks and comments straight into ApiServer.store
 * under its lock. Each test then builds the screen with a TASK_ID extra and acts through views,
 * the long-press menu dialog, and follow-on activities built from the intents the screen started.
 * Results are checked both in the Store (content, reply links, likes, notifications) and in the
 * rows of the comment RecyclerView. The last test takes a different path, posting from a timeline
 * row in MH25_Fragment_5.
 */
package fensatec.myxteam.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.emoji.Emojicon;
import fensatec.myxteam.AppTest;
import fensatec.myxteam.activities.MH09_Task_Detail_Activity;
import fensatec.myxteam.activities.MH09_Task_Detail_Comment_User_Liked_Activity;
import fensatec.myxteam.activities.MH09_Task_Detail_Edit_Comment_Activity;
import fensatec.myxteam.activities.MH25_Fragment_5;
import fensatec.myxteam.objects.comment.CommentViewHolder;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import stubs.server.ApiServer;
import stubs.server.Store;

/**
 * Each test signs users up or in first. The user signed in last is the one the screens act as, and
 * a later signIn switches to another user.
 */
public class CommentTest extends AppTest {

    /** A task owned by owner in a new workspace and project; the others are project members and task followers. */
    public static Store.Task task(UserModel owner, UserModel... others) {
        // The whole setup runs under the store's lock. Any other code that locks the store sees
        // the workspace, project, section and task appear together.
        Store s = ApiServer.store;
        synchronized (s) {
            Store.Workspace w = new Store.Workspace();
            w.WorkspaceId = s.newId();
            w.WorkspaceName = "Team";
            w.OwnerId = owner.getUserId();
            s.workspaces.put(w.WorkspaceId, w);
            Store.Project p = new Store.Project();
            p.ProjectId = s.newId();
            p.WorkspaceId = w.WorkspaceId;
            p.OwnerId = owner.getUserId();
            p.ProjectName = "Site";
            s.projects.put(p.ProjectId, p);
            Store.Section x = new Store.Section();
            x.SectionId = s.newId();
            x.ProjectId = p.ProjectId;
            x.SectionName = "To do";
            s.sections.put(x.SectionId, x);
            // newTask takes the same lock again. Java monitors are reentrant, so calling it inside
            // this block does not deadlock.
            Store.Task t = newTask(p.ProjectId, x.SectionId, 0, "Paint the wall", owner.getUserId());
            // The owner comes first, and every user becomes an accepted member of both the
            // workspace and the project. Only the others are added as task followers; with no
            // others, the owner is the only member and there are no followers.
            for (UserModel u : concat(owner, others)) {
                Store.Member m = new Store.Member();
                m.UserId = u.getUserId();
                m.IsAccept = true;
                // Admin is decided by reference identity, so only the exact owner object is marked
                // admin. Another UserModel with the same id is not.
                m.IsAdmin = u == owner;
                // The same Member object is put in both the workspace's and the project's map,
                // keyed by user id.
                w.Members.put(m.UserId, m);
                p.Members.put(m.UserId, m);
                if (u != owner) {
                    t.Followers.add(u.getUserId());
                }
            }
            return t;
        }
    }

    /**
     * Returns the owner first, then the others in the given order. List.of rejects null elements,
     * so a null among the others throws NullPointerException.
     */
    private static List<UserModel> concat(UserModel first, UserModel[] rest) {
        List<UserModel> all = new ArrayList<>(List.of(rest));
        all.add(0, first);
        return all;
    }

    /**
     * Inserts one task stamped with Store.now(). It takes the store's lock itself, so callers
     * outside task() can use it directly.
     */
    public static Store.Task newTask(long projectId, long sectionId, long parentId, String name, long ownerId) {
        Store s = ApiServer.store;
        synchronized (s) {
            Store.Task t = new Store.Task();
            t.TaskId = s.newId();
            t.ProjectId = projectId;
            t.SectionId = sectionId;
            t.ParentTaskId = parentId;
            t.TaskName = name;
            t.OwnerId = ownerId;
            t.CreateDateUnix = Store.now();
            s.tasks.put(t.TaskId, t);
            return t;
        }
    }

    /**
     * Adds a comment as if the given user posted it, without going through the app. ReplyToId and
     * Likes keep their defaults.
     */
    static Store.Comment comment(Store.Task t, UserModel by, String content) {
        Store s = ApiServer.store;
        synchronized (s) {
            Store.Comment c = new Store.Comment();
            c.CommentId = s.newId();
            c.TaskId = t.TaskId;
            c.UserId = by.getUserId();
            c.Content = content;
            c.CreateDateUnix = Store.now();
            s.comments.put(c.CommentId, c);
            return c;
        }
    }

    /** The task screen as opened from a list, once its task has loaded. */
    public static MH09_Task_Detail_Activity open(long taskId) throws InterruptedException {
        // setup() runs create, start and resume. The screen is returned only once the title field
        // has text, which the tests take as the task having loaded.
        MH09_Task_Detail_Activity a = Robolectric.buildActivity(MH09_Task_Detail_Activity.class,
                new Intent().putExtra("TASK_ID", taskId)).setup().get();
        EditText title = a.findViewById(R.id.txtTitle);
        waitFor(() -> title.getText().length() > 0);
        return a;
    }

    static CommentViewHolder row(MH09_Task_Detail_Activity a, int position) throws InterruptedException {
        RecyclerView rv = a.findViewById(R.id.rvComment);
        // Rows are bound after the data arrives, so the holder at that position is waited for
        // instead of being read at once.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return (CommentViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    /** The menu a long press on a comment row opens. */
    static Dialog menu(CommentViewHolder row) throws InterruptedException {
        // The newest dialog before the press is kept so the wait ends only when the long press
        // shows a new one. Because the check compares references, an earlier menu still showing
        // does not count.
        Dialog before = ShadowDialog.getLatestDialog();
        row.linearRoot.performLongClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    static Store.Comment onlyComment() throws InterruptedException {
        // Meant for tests that expect exactly one comment. It returns whichever entry the map's
        // iterator yields first.
        waitFor(() -> ApiServer.store.comments.size() == 1);
        return ApiServer.store.comments.values().iterator().next();
    }

    private static Intent lastBroadcast(String action) {
        // Scans every broadcast sent so far and keeps the last one with the action. It returns
        // null when none was sent.
        Intent found = null;
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    @Test
    public void addCommentWithMentionAndEmoji() throws Exception {
        // The peer signs up first and the commenter signs in last, so the commenter is the app's
        // user.
        UserModel bob = signUp("Bob", "bob@example.com", "secret");
        UserModel ann = signIn("Ann", "ann@example.com", "secret");
        Store.Task t = task(ann, bob);
        MH09_Task_Detail_Activity a = open(t.TaskId);
        EmojiconEditText box = a.findViewById(R.id.txtComment);
        // Typing an @ followed by part of a name shows mention suggestions, narrowed here to one
        // member. Calling the item listener with position 0 picks it without a real row view.
        box.setText("Thanks @Bo");
        waitFor(() -> box.getAdapter().getCount() == 1);
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The emoji goes in through the screen's emoji-picker callback, as a tap in the picker
        // would.
        a.onEmojiconClicked(Emojicon.fromCodePoint(0x1F44D));
        a.findViewById(R.id.imgCommentOK).performClick();

        Store.Comment c = onlyComment();
        // settle() is called before the notification and broadcast checks, which depend on work
        // after the post itself.
        settle();
        // The server stores the mention as an anchor carrying the member's id, and the emoji as a
        // text shortcode. The row below shows them as a plain @name and the emoji's characters.
        assertEquals("Thanks <a class='mention-user' data-userid='" + bob.getUserId() + ")'>@Bob</a> :+1:", c.Content);
        assertEquals(t.TaskId, c.TaskId);
        // Mentioning a member makes the server write a mention notification for that member.
        assertTrue(ApiServer.store.notifies.stream().anyMatch(n -> n.UserId == bob.getUserId() && n.IsMention));
        // The newest timeline-refresh broadcast must carry this task's id.
        assertEquals(t.TaskId, lastBroadcast("ACTION_REFRESH_TIMELINE").getLongExtra("TASK_ID", 0));
        assertEquals("Thanks @Bob \uD83D\uDC4D", row(a, 0).txt2.getText().toString());
    }

    @Test
    public void tappingTheAppsOwnTaskLinkInACommentOpensThatTask() throws Exception {
        UserModel ann = signIn("Ann", "ann@example.com", "secret");
        Store.Task t = task(ann);
        Store.Task other = newTask(t.ProjectId, t.SectionId, 0, "Buy paint", ann.getUserId());
        // MyUtils.getLinkTask builds the app's own link to the second task. The comment is stored
        // before the screen opens, so it arrives in the first load.
        comment(t, ann, "Paint from " + MyUtils.getLinkTask(other.TaskId));
        TextView text = row(open(t.TaskId), 0).txt2;
        Spanned shown = (Spanned) text.getText();
        // The first clickable span in the rendered text is the link, and calling its onClick acts
        // as the tap.
        shown.getSpans(0, shown.length(), ClickableSpan.class)[0].onClick(text);
        // The link starts a new task screen whose TASK_ID is the linked task's id.
        assertEquals(other.TaskId, started(MH09_Task_Detail_Activity.class).getLongExtra("TASK_ID", 0));
    }

    @Test
    public void commentOnARemovedTaskShowsTheServerMessage() throws Exception {
        UserModel ann = signIn("Ann", "ann@example.com", "secret");
        Store.Task t = task(ann);
        MH09_Task_Detail_Activity a = open(t.TaskId);
        // The task is marked deleted only after the screen has loaded it, so the failure comes
        // from the comment post itself.
        t.Deleted = true;
        ((EditText) a.findViewById(R.id.txtComment)).setText("Hello");
        a.findViewById(R.id.imgCommentOK).performClick();
        settle();
        // The server's error text is shown as a toast, and no comment is stored.
        assertEquals("This task does not exist or was deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(ApiServer.store.comments.isEmpty());
    }

    @Test
    public void replyToComment() throws Exception {
        UserModel bob = signUp("Bob", "bob@example.com", "secret");
        UserModel ann = signIn("Ann", "ann@example.com", "secret");
        Store.Task t = task(ann, bob);
        Store.Comment question = comment(t, bob, "Which colour?");
        MH09_Task_Detail_Activity a = open(t.TaskId);
        // Tapping txt5 on a row starts a reply and shows the reply bar above the input.
        row(a, 0).txt5.performClick();
        View replyBar = a.findViewById(R.id.relativeRely);
        waitFor(() -> replyBar.getVisibility() == View.VISIBLE);
        EditText box = a.findViewById(R.id.txtComment);
        box.setText("Blue");
        a.findViewById(R.id.imgCommentOK).performClick();

        waitFor(() -> ApiServer.store.comments.size() == 2);
        // The reply is the stored comment that is not the question, found by reference.
        Store.Comment reply = ApiServer.store.comments.values().stream().filter(c -> c != question).findFirst().get();
        assertEquals("Blue", reply.Content);
        // ReplyToId ties the new comment to the one it answers, even though the typed text holds
        // no quote.
        assertEquals(question.CommentId, reply.ReplyToId);
    }

    @Test
    public void locationCheckInSendsTheDevicesFix() throws Exception {
        UserModel ann = signIn("Ann", "ann@example.com", "secret");
        Store.Task t = task(ann);
        // The permission, the location switch and the GPS provider are all enabled before the
        // screen opens. The fix is simulated after the screen opens and the clock is moved forward
        // two seconds before the check-in is tapped.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MH09_Task_Detail_Activity a = open(t.TaskId);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(10.77);
        here.setLongitude(106.7);
        gps.simulateLocation(here);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        a.findViewById(R.id.imgLocation).performClick();

        // The check-in is posted as an ordinary comment whose content is the fix written as
        // (latitude,longitude).
        assertEquals("(10.77,106.7)", onlyComment().Content);
        // A row whose content is such a pair shows the map image.
        assertEquals(View.VISIBLE, row(a, 0).imgMap.getVisibility());
    }

    @Test
    public void editCommentFromItsMenu() throws Exception {
        UserModel ann = signIn("Ann", "ann@example.com", "secret");
        Store.Task t = task(ann);
        // The misspelt text is the starting content, so the edit screen can be seen to load the
        // existing comment.
        Store.Comment c = comment(t, ann, "Frist coat done");
        MH09_Task_Detail_Activity a = open(t.TaskId);
        // linear1 in the long-press menu is the edit entry. It starts the edit screen instead of
        // editing in place.
        menu(row(a, 0)).findViewById(R.id.linear1).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(MH09_Task_Detail_Edit_Comment_Activity.class.getName(), edit.getComponent().getClassName());

        MH09_Task_Detail_Edit_Comment_Activity e = Robolectric.buildActivity(MH09_Task_Detail_Edit_Comment_Activity.class, edit).setup().get();
        EditText box = e.findViewById(R.id.txtComment);
        assertEquals("Frist coat done", box.getText().toString());
        box.setText("First coat done");
        e.findViewById(R.id.imgSave).performClick();
        // Saving finishes the edit screen, and the new text is then found in the Store record.
        waitFor(e::isFinishing);
        assertEquals("First coat done", c.Content);
        // The task screen's row is read only after the refresh broadcast has been sent.
        waitFor(() -> lastBroadcast("ACTION_REFRESH_TIMELINE") != null);
        assertEquals("First coat done", row(a, 0).txt2.getText().toString());
    }

    @Test
    public void pickingAMentionWhileEditingReplacesTheTermBeingTyped() throws Exception {
        UserModel bob = signUp("Bob", "bob@example.com", "secret");
        UserModel ann = signIn("Ann", "ann@example.com", "secret");
        Store.Task t = task(ann, bob);
        // The existing text holds an e-mail address with an @. The test then shows that only the
        // term being typed after the last @ is replaced.
        comment(t, ann, "Mail bob@example.com");
        MH09_Task_Detail_Activity a = open(t.TaskId);
        menu(row(a, 0)).findViewById(R.id.linear1).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();

        MH09_Task_Detail_Edit_Comment_Activity e = Robolectric.buildActivity(MH09_Task_Detail_Edit_Comment_Activity.class, edit).setup().get();
        EmojiconEditText box = e.findViewById(R.id.txtComment);
        box.setText("Mail bob@example.com to @Bo");
        waitFor(() -> box.getAdapter().getCount() == 1);
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Only the typed mention term is replaced, by the bracketed name and a space. The address
        // before it is left as it was.
        assertEquals("Mail bob@example.com to [Bob] ", box.getText().toString());
    }

    @Test
    public void copyAndDeleteComment() throws Exception {
        UserModel ann = signIn("Ann", "ann@example.com", "secret");
        Store.Task t = task(ann);
        comment(t, ann, "Paint is in the shed");
        MH09_Task_Detail_Activity a = open(t.TaskId);
        // linear2 copies the comment's text to the system clipboard as its first clip item.
        menu(row(a, 0)).findViewById(R.id.linear2).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Paint is in the shed", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // linear3 deletes after confirmation, and the newest dialog's positive button confirms it.
        menu(row(a, 0)).findViewById(R.id.linear3).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ApiServer.store.comments.isEmpty());
        RecyclerView rv = a.findViewById(R.id.rvComment);
        // The row is removed from the list once the Store holds no comments.
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
    }

    @Test
    public void onlyTheWriterMayEditAndOnlyWriterOrManagerMayDelete() throws Exception {
        UserModel bob = signUp("Bob", "bob@example.com", "secret");
        UserModel ann = signIn("Ann", "ann@example.com", "secret");
        Store.Task t = task(ann, bob);
        comment(t, ann, "Mine");
        comment(t, bob, "Bob's");
        MH09_Task_Detail_Activity a = open(t.TaskId);
        // Rows run newest first, so row 0 is the member's comment. The owner, an admin, may delete
        // it but gets no edit entry.
        Dialog sheet = menu(row(a, 0));
        assertEquals(View.GONE, sheet.findViewById(R.id.linear1).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.linear3).getVisibility());
        // The sheet is dismissed before the next screen is built, so menu() on the new row waits
        // for a fresh dialog.
        sheet.dismiss();

        // The app's user switches to the member, and a new task screen is built for that user.
        signIn("Bob", "bob@example.com", "secret");
        MH09_Task_Detail_Activity b = open(t.TaskId);
        // On this screen row 1 is the owner's comment, which the member may neither edit nor
        // delete.
        Dialog sheet2 = menu(row(b, 1));
        assertEquals(View.GONE, sheet2.findViewById(R.id.linear1).getVisibility());
        assertEquals(View.GONE, sheet2.findViewById(R.id.linear3).getVisibility());
    }

    @Test
    public void likeUnlikeAndSeeWhoLiked() throws Exception {
        UserModel bob = signUp("Bob", "bob@example.com", "secret");
        UserModel ann = signIn("Ann", "ann@example.com", "secret");
        Store.Task t = task(ann, bob);
        Store.Comment c = comment(t, bob, "Done");
        // The comment starts with one like from its writer, so the count goes to 2 on the first
        // click and back to 1 on the second.
        c.Likes.add(bob.getUserId());
        MH09_Task_Detail_Activity a = open(t.TaskId);
        CommentViewHolder h = row(a, 0);
        // txt4 toggles the app's user's like. Each click is confirmed in the Store before the
        // count label is checked.
        h.txt4.performClick();
        waitFor(() -> c.Likes.contains(ann.getUserId()));
        assertEquals("2", h.txtCountLike.getText().toString());
        h.txt4.performClick();
        waitFor(() -> !c.Likes.contains(ann.getUserId()));
        assertEquals("1", h.txtCountLike.getText().toString());

        // Tapping the like count opens the likers list for this comment, passing its id as
        // COMMENT_ID.
        h.linearCountLike.performClick();
        Intent liked = shadowOf(a).getNextStartedActivity();
        assertEquals(c.CommentId, liked.getLongExtra("COMMENT_ID", 0));
        MH09_Task_Detail_Comment_User_Liked_Activity l = Robolectric.buildActivity(
                MH09_Task_Detail_Comment_User_Liked_Activity.class, liked).setup().get();
        RecyclerView list = l.findViewById(R.id.recyclerView);
        // The adapter may not be set yet when the view exists, hence the null check. One like
        // remains, so the list has one entry.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void quickCommentFromTheTimeline() throws Exception {
        UserModel ann = signIn("Ann", "ann@example.com", "secret");
        Store.Task t = task(ann);
        synchronized (ApiServer.store) {
            Store s = ApiServer.store;
            // A TaskCreated activity is recorded under the store's lock so the timeline has
            // exactly one item to show.
            s.record(s.users.get(ann.getUserId()), "TaskCreated", s.projects.get(t.ProjectId), t, t.TaskName, false, List.of());
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is hosted in a bare FragmentActivity and added with commitNow, so its views
        // exist as soon as the call returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MH25_Fragment_5.newInstance()).commitNow();
        LinearLayout timeline = host.findViewById(R.id.linearTimeline);
        waitFor(() -> timeline.getChildCount() == 1);
        View row = timeline.getChildAt(0);
        ((EditText) row.findViewById(R.id.txtMessage)).setText("On it");
        // Each timeline row has its own message box and send button, so the comment goes to that
        // row's task.
        row.findViewById(R.id.imgSend).performClick();

        Store.Comment c = onlyComment();
        assertEquals("On it", c.Content);
        assertEquals(t.TaskId, c.TaskId);
        TextView top = row.findViewById(R.id.textView3);
        // After the post, the row's top line shows the writer's name followed by the new text.
        waitFor(() -> top.getText().toString().startsWith("Ann On it"));
    }
}
