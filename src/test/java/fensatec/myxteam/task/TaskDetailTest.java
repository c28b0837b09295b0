/*
 * Robolectric tests that drive the task detail screen against the in-memory store read through
 * store() and stored(). Each test adds a task, opens the screen with openTask, then clicks a menu
 * item, dialog button or checkbox and polls with waitFor until the stored task changes.
 * Robolectric records the screens the detail screen starts but does not launch them, so the
 * assignee, follower and copy/move screens are built from the recorded intent, and their results
 * are handed back with receiveResult. The dialog helpers read whichever dialog Robolectric
 * recorded last, so they are only meaningful after the click that shows that dialog.
 */
package fensatec.myxteam.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import fensatec.myxteam.activities.MH09_Task_Detail_Activity;
import fensatec.myxteam.activities.MH10_Choose_Assignee_Activity;
import fensatec.myxteam.activities.MH13_Choose_Followers_Task_Activity;
import fensatec.myxteam.activities.MH32_Project_Contain_Section_And_Tasks;
import fensatec.myxteam.activities.MH48_CopyMoveTaskActivity;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.project.ProjectSectionModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TaskDetailTest extends TaskBase {

    /** The task screen opened on a task id, once GetTaskDetail has filled it. */
    private static MH09_Task_Detail_Activity openTask(long taskId) throws InterruptedException {
        // The task id extra is all the screen is given; setup() takes it through create, start and
        // resume.
        Intent intent = new Intent(app(), MH09_Task_Detail_Activity.class).putExtra("TASK_ID", taskId);
        MH09_Task_Detail_Activity activity = Robolectric.buildActivity(MH09_Task_Detail_Activity.class, intent).setup().get();
        // Tests click menu items right after this returns, so the wait covers the menu becoming
        // visible as well as the title being filled in.
        waitFor(() -> activity.findViewById(R.id.floatingMenu).getVisibility() == View.VISIBLE
                && ((EditText) activity.findViewById(R.id.txtTitle)).getText().length() > 0);
        return activity;
    }

    /**
     * Unix seconds become a calendar date in the device zone, so checks ignore the hour; a due
     * date stored at any time tomorrow equals LocalDate.now().plusDays(1).
     */
    private static LocalDate day(long unix) {
        return Instant.ofEpochSecond(unix).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * This is the last alert Robolectric recorded, which may be one that is already closed, so
     * callers also check isShowing().
     */
    private static AlertDialog alert() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean asking(int message) {
        // String.valueOf turns a null message into the text "null", which never matches a resource
        // string, so this is false instead of throwing.
        return alert().isShowing() && app().getString(message).equals(String.valueOf(shadowOf(alert()).getMessage()));
    }

    private boolean broadcast(String action) {
        // Every broadcast sent so far is scanned, so this shows that one was sent but not when or
        // how many times.
        return shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    private static void idle() {
        // This runs the work queued on the main looper by a dialog button, so results can be
        // asserted without polling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the range dialog on a task dated today and picks a due date (2 tomorrow, 3 the day after) and OK. */
    private void pickDueDate(MH09_Task_Detail_Activity activity, int due) {
        activity.findViewById(R.id.menu_item_0).performClick();
        // The cast assumes menu_item_0 shows a MaterialDialog and that it is now the newest
        // dialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner2)).setSelection(due);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private TaskModel addTaskDatedToday() {
        return (TaskModel) services.AddTask(project.getProjectId(), todo, 0, "Write report", "", ann.getUserId(),
                System.currentTimeMillis() / 1000, false).getData();
    }

    @Test
    public void openTaskShowsItsDetail() throws Exception {
        TaskModel task = addTask("Write report");
        MH09_Task_Detail_Activity activity = openTask(task.getTaskId());
        assertEquals("Write report", ((EditText) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Site", ((TextView) activity.findViewById(R.id.txtProjectName)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgEdit).getVisibility());
    }

    @Test
    public void editTitleAndDescription() throws Exception {
        TaskModel task = addTask("Write report");
        MH09_Task_Detail_Activity activity = openTask(task.getTaskId());
        // imgEdit switches the fields into editing before the new text is set, and imgSave sends
        // both fields.
        activity.findViewById(R.id.imgEdit).performClick();
        ((EditText) activity.findViewById(R.id.txtTitle)).setText("Write the report");
        ((EditText) activity.findViewById(R.id.txtDescription1)).setText("Two pages");
        activity.findViewById(R.id.imgSave).performClick();
        // Once the description reaches the store, the title is asserted without waiting, so this
        // test expects one save to carry both fields.
        waitFor(() -> "Two pages".equals(stored(task.getTaskId()).Description));
        assertEquals("Write the report", stored(task.getTaskId()).TaskName);
        waitFor(() -> broadcast("ACTION_UPDATE_TASK_MODEL"));
    }

    @Test
    public void setStartAndDueDates() throws Exception {
        TaskModel task = addTaskDatedToday();
        MH09_Task_Detail_Activity activity = openTask(task.getTaskId());
        // Index 3 picks the day after tomorrow, so the due day is today plus 2 and the start day
        // stays today.
        pickDueDate(activity, 3);
        waitFor(() -> day(stored(task.getTaskId()).DueDateUnix).equals(LocalDate.now().plusDays(2)));
        assertEquals(LocalDate.now(), day(stored(task.getTaskId()).StartDateUnix));
    }

    @Test
    public void datesOutsideTheProjectAskFirst() throws Exception {
        TaskModel task = addTaskDatedToday();
        // This ends the project today. A task due tomorrow would then fall past the project, so
        // the screen has to ask first.
        store().projects.get(project.getProjectId()).DueDateUnix = System.currentTimeMillis() / 1000;
        MH09_Task_Detail_Activity activity = openTask(task.getTaskId());
        pickDueDate(activity, 2);
        waitFor(() -> asking(R.string.project_time_over_notify));
        // Cancelling leaves the stored due day at today, and the pick is repeated because that
        // dialog is gone.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(LocalDate.now(), day(stored(task.getTaskId()).DueDateUnix));
        pickDueDate(activity, 2);
        waitFor(() -> asking(R.string.project_time_over_notify));
        // Confirming saves tomorrow even though it is after the project's end.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> day(stored(task.getTaskId()).DueDateUnix).equals(LocalDate.now().plusDays(1)));
    }

    @Test
    public void assignTask() throws Exception {
        TaskModel task = addTask("Write report");
        MH09_Task_Detail_Activity activity = openTask(task.getTaskId());
        activity.findViewById(R.id.menu_item_1).performClick();
        // The chooser is built from the intent the detail screen asked to start for a result,
        // because Robolectric does not start it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        MH10_Choose_Assignee_Activity chooser = Robolectric.buildActivity(MH10_Choose_Assignee_Activity.class, pick).setup().get();
        ListView list = chooser.findViewById(R.id.lvUsers);
        // Both project members are listed. The loop finds bob by user id, not by position, so the
        // order of the list does not matter.
        waitFor(() -> list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            if (((ProjectMemberModel) list.getAdapter().getItem(i)).getUserId() == bob.getUserId()) {
                list.performItemClick(null, i, i);
            }
        }
        // The chooser's own result intent is handed back under the same request, and the detail
        // screen then saves the new assignee.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        waitFor(() -> stored(task.getTaskId()).AssignedId == bob.getUserId());
    }

    @Test
    public void setFollowers() throws Exception {
        TaskModel task = addTask("Write report");
        MH09_Task_Detail_Activity activity = openTask(task.getTaskId());
        activity.findViewById(R.id.menu_item_2).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        MH13_Choose_Followers_Task_Activity chooser = Robolectric.buildActivity(MH13_Choose_Followers_Task_Activity.class, pick).setup().get();
        ListView list = chooser.findViewById(R.id.lvUsers);
        waitFor(() -> list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            if (((ProjectMemberModel) list.getAdapter().getItem(i)).getUserId() == bob.getUserId()) {
                list.performItemClick(null, i, i);
            }
        }
        // Going back from the follower chooser saves on its own: the store is checked before the
        // detail screen gets the result.
        chooser.findViewById(R.id.imgBack).performClick();
        waitFor(chooser::isFinishing);
        assertTrue(stored(task.getTaskId()).Followers.contains(bob.getUserId()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // After the result arrives, the followers row on the detail screen is expected to hold two
        // views.
        waitFor(() -> ((android.view.ViewGroup) activity.findViewById(R.id.linearFollowers)).getChildCount() == 2);
    }

    @Test
    public void completeAndReopenTask() throws Exception {
        TaskModel task = addTask("Write report");
        MH09_Task_Detail_Activity activity = openTask(task.getTaskId());
        CheckBox box = activity.findViewById(R.id.checkBox1);
        // Each click toggles completion, and the second click reopens the task.
        box.performClick();
        waitFor(() -> stored(task.getTaskId()).IsCompleted);
        box.performClick();
        waitFor(() -> !stored(task.getTaskId()).IsCompleted);
    }

    @Test
    public void completingWithOpenSubtasksAsksFirst() throws Exception {
        TaskModel task = addTask("Write report");
        // Passing the task's id as the third argument makes the draft a subtask, so the parent has
        // an open subtask when it is checked.
        TaskModel draft = (TaskModel) services.AddTask(project.getProjectId(), todo, task.getTaskId(), "Draft", "", ann.getUserId(), 0, false).getData();
        MH09_Task_Detail_Activity activity = openTask(task.getTaskId());
        CheckBox box = activity.findViewById(R.id.checkBox1);
        box.performClick();
        // Because a subtask is open, checking the box asks first. Cancelling unchecks the box and
        // changes nothing in the store.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(box.isChecked());
        assertFalse(stored(task.getTaskId()).IsCompleted);
        box.performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> stored(task.getTaskId()).IsCompleted);
        assertTrue(stored(draft.getTaskId()).IsCompleted);
    }

    @Test
    public void deleteTask() throws Exception {
        TaskModel task = addTask("Write report");
        MH09_Task_Detail_Activity activity = openTask(task.getTaskId());
        activity.findViewById(R.id.menu_item_3).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmed delete the screen closes. The task stays in the store flagged
        // Deleted and is not removed.
        waitFor(activity::isFinishing);
        assertTrue(stored(task.getTaskId()).Deleted);
        assertTrue(broadcast("ACTION_DELETE_TASK_MODEL"));
    }

    @Test
    public void setLabelColours() throws Exception {
        TaskModel task = addTask("Write report");
        MH09_Task_Detail_Activity activity = openTask(task.getTaskId());
        // The colours are read from a file. The wait for at least three ensures the first and
        // third swatches exist before the dialog opens.
        waitFor(() -> MyUtils.getColorFromFile(app()).size() > 2);
        activity.findViewById(R.id.menu_item_4).performClick();
        // txt1 and txt3 pick the first and third colours, which are stored in that order as
        // indexes 0 and 2.
        alert().findViewById(R.id.txt1).performClick();
        alert().findViewById(R.id.txt3).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> stored(task.getTaskId()).LabelColors.size() == 2);
        assertEquals(MyUtils.getColorFromFile(app()).get(0).getColor(), stored(task.getTaskId()).LabelColors.get(0));
        assertEquals(MyUtils.getColorFromFile(app()).get(2).getColor(), stored(task.getTaskId()).LabelColors.get(1));
    }

    @Test
    public void copyLinkFollowItAndJumpToProject() throws Exception {
        TaskModel task = addTask("Write report");
        MH09_Task_Detail_Activity activity = openTask(task.getTaskId());
        activity.findViewById(R.id.menu_item_7).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(MyUtils.getLinkTask(task.getTaskId()), link);
        WebView description = activity.findViewById(R.id.txtDescription2);
        // Calling the client's override directly acts like a tap on this link inside the
        // description.
        shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, link);
        // A task link opens another detail screen for the same task id.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MH09_Task_Detail_Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(task.getTaskId(), opened.getLongExtra("TASK_ID", 0));
        // menu_item_6 opens the task's project and closes the detail screen.
        activity.findViewById(R.id.menu_item_6).performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MH32_Project_Contain_Section_And_Tasks.class.getName(), opened.getComponent().getClassName());
        assertEquals(project.getProjectId(), opened.getLongExtra("PROJECT_ID", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherLinksOpenOutsideTheTask() throws Exception {
        TaskModel task = addTask("Write report");
        MH09_Task_Detail_Activity activity = openTask(task.getTaskId());
        WebView description = activity.findViewById(R.id.txtDescription2);
        // The project link is made from the task link by swapping its path and id.
        String projectLink = MyUtils.getLinkTask(task.getTaskId()).replace("/Task/?id=" + task.getTaskId(), "/Project/?id=" + project.getProjectId());
        shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, projectLink);
        assertEquals(MH32_Project_Contain_Section_And_Tasks.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, "www.example.com/page");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/page", browser.getDataString());
    }

    @Test
    public void rolesDecideWhatTheTaskScreenOffers() throws Exception {
        TaskModel task = addTask("Write report");
        signIn("Cid", "cid@example.com", "secret");
        long cid = store().userByEmail("cid@example.com").UserId;
        join(cid);
        stored(task.getTaskId()).Followers.add(cid);
        MH09_Task_Detail_Activity follower = openTask(task.getTaskId());
        // A follower gets no edit button, no delete item (menu_item_3) and no copy/move item
        // (menu_item_8), can't tick the checkbox, but still has menu_item_9.
        assertEquals(View.GONE, follower.findViewById(R.id.imgEdit).getVisibility());
        assertEquals(View.GONE, follower.findViewById(R.id.menu_item_3).getVisibility());
        assertEquals(View.GONE, follower.findViewById(R.id.menu_item_8).getVisibility());
        assertNotEquals(View.GONE, follower.findViewById(R.id.menu_item_9).getVisibility());
        assertFalse(follower.findViewById(R.id.checkBox1).isEnabled());
        stored(task.getTaskId()).Followers.remove(cid);
        // With the follower entry removed, cid is not a follower. The screen is built without
        // openTask, since it closes with the task_deny toast and no title is ever filled in.
        MH09_Task_Detail_Activity stranger = Robolectric.buildActivity(MH09_Task_Detail_Activity.class,
                new Intent(app(), MH09_Task_Detail_Activity.class).putExtra("TASK_ID", task.getTaskId())).setup().get();
        waitFor(stranger::isFinishing);
        assertEquals(app().getString(R.string.task_deny), ShadowToast.getTextOfLatestToast());
    }

    private MH48_CopyMoveTaskActivity openCopyMove(TaskModel task) throws InterruptedException {
        MH09_Task_Detail_Activity activity = openTask(task.getTaskId());
        // menu_item_8 starts the copy/move screen as a plain start, not for a result.
        activity.findViewById(R.id.menu_item_8).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MH48_CopyMoveTaskActivity screen = Robolectric.buildActivity(MH48_CopyMoveTaskActivity.class, intent).setup().get();
        Spinner sections = screen.findViewById(R.id.spinner3);
        // The section spinner first lists the task's own project, which has one section.
        waitFor(() -> sections.getAdapter() != null && sections.getAdapter().getCount() == 1);
        settle();
        return screen;
    }

    @Test
    public void moveTaskToAnotherProject() throws Exception {
        TaskModel task = addTask("Write report");
        UserProjectModel shop = (UserProjectModel) services.CreateProject("Shop", "", team.getWorkspaceId(), 0, 0).getData();
        MH48_CopyMoveTaskActivity screen = openCopyMove(task);
        Spinner projects = screen.findViewById(R.id.spinner2);
        // The target project is chosen by id because the spinner's order is not fixed.
        for (int i = 0; i < projects.getAdapter().getCount(); i++) {
            if (((UserProjectModel) projects.getAdapter().getItem(i)).getProjectId() == shop.getProjectId()) {
                projects.setSelection(i);
            }
        }
        Spinner sections = screen.findViewById(R.id.spinner3);
        long shopSection = shop.getSections().get(0).getSectionId();
        // Choosing a project reloads the section spinner. Saving only after the new project's
        // first section is selected keeps the move from going to the old section.
        waitFor(() -> ((ProjectSectionModel) sections.getSelectedItem()).getSectionId() == shopSection);
        settle();
        // No option is checked here, and the task ends up moved, as the asserts show. The copy
        // test checks radioButton2 to copy instead.
        screen.findViewById(R.id.btnSave).performClick();
        waitFor(() -> stored(task.getTaskId()).ProjectId == shop.getProjectId());
        assertEquals(shopSection, stored(task.getTaskId()).SectionId);
        // After the move, a dialog offers to open the task. Confirming starts a detail screen with
        // the same id.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(task.getTaskId(), shadowOf(screen).getNextStartedActivity().getLongExtra("TASK_ID", 0));
    }

    @Test
    public void copyTaskOffersToOpenTheCopy() throws Exception {
        TaskModel task = addTask("Write report");
        MH48_CopyMoveTaskActivity screen = openCopyMove(task);
        ((android.widget.RadioGroup) screen.findViewById(R.id.group1)).check(R.id.radioButton2);
        screen.findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // The original plus one copy, both not deleted and with the same name, give the count of
        // 2.
        long copies = store().tasks.values().stream().filter(t -> t.TaskName.equals("Write report") && !t.Deleted).count();
        assertEquals(2, copies);
        assertTrue(broadcast("ACTION_RELOAD_PROJECT_MH32"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        long opened = shadowOf(screen).getNextStartedActivity().getLongExtra("TASK_ID", 0);
        // Confirming opens the copy, which has a new id but sits in the same project.
        assertNotEquals(task.getTaskId(), opened);
        assertEquals(project.getProjectId(), stored(opened).ProjectId);
    }
}
