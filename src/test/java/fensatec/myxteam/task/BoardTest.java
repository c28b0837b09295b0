/*
 * Exercises the project board screen, whose BoardView shows one column per section, against the
 * stub server seeded by TaskBase. Tests open the board for a project and wait until the expected
 * number of columns is drawn and the loading spinner is gone. They then act through header menus,
 * MaterialDialog inputs, popup menus and synthetic touch drags. Each test checks both what is
 * stored for sections or tasks and what the board redraws. One test shows that a server error
 * message appears as a toast while the header keeps its old name.
 */
package fensatec.myxteam.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import java.time.Duration;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.woxthebox.draglistview.BoardView;
import com.woxthebox.draglistview.DragListView;
import fensatec.myxteam.activities.MH32_Project_Contain_Section_And_Tasks;
import fensatec.myxteam.activities.MH33_Quick_Task;
import fensatec.myxteam.objects.project.ProjectModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.teamwork.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class BoardTest extends TaskBase {

    /**
     * Both are reassigned by openBoard, which every test calls before touching any view.
     */
    private MH32_Project_Contain_Section_And_Tasks board;
    private BoardView view;

    /**
     * columns is the number of sections expected, and the wait ends only when exactly that many
     * are drawn. Waiting for the spinner to reach GONE as well keeps tests from acting on a
     * half-loaded board.
     */
    private void openBoard(int columns) throws InterruptedException {
        Intent intent = new Intent(app(), MH32_Project_Contain_Section_And_Tasks.class)
                .putExtra(ProjectModel.PROJECT_ID, project.getProjectId());
        board = Robolectric.buildActivity(MH32_Project_Contain_Section_And_Tasks.class, intent).setup().get();
        view = board.findViewById(R.id.board_view);
        waitFor(() -> view.getColumnCount() == columns
                && board.findViewById(R.id.loading_progress).getVisibility() == View.GONE);
    }

    /**
     * Callers compare the result with startsWith, so the header text may hold more than the
     * section name.
     */
    private String header(int column) {
        return ((TextView) view.getHeaderView(column).findViewById(R.id.title)).getText().toString();
    }

    /**
     * The dialog is taken as the most recent one shown, so each call must follow the action that
     * opened the intended dialog.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Calls the menu's click listener directly with the chosen item, standing in for a tap on it.
     */
    private static void pick(PopupMenu menu, int id) {
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
    }

    /** Long-presses the card, holds it a moment, and drags it to the right, onto the second column. */
    private void dropOnSecondColumn(View card) {
        // Touch coordinates are relative to the board, so the card's window position is reduced by
        // the board's own. Adding 20 puts the press inside the card rather than on its edge.
        int[] at = new int[2], origin = new int[2];
        card.getLocationInWindow(at);
        view.getLocationInWindow(origin);
        float x = at[0] - origin[0] + 20, y = at[1] - origin[1] + 20;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A long click after the down event starts the drag, and idling the main looper for 100 ms
        // lets posted drag work run before the move.
        card.findViewById(R.id.item_layout).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Moving to 90% of the board's width at the same height lands over the second column when
        // two are shown. The 2 s idle lets queued drop work run.
        float right = view.getWidth() * 0.9f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, right, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, right, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void renameSection() throws Exception {
        openBoard(1);
        // The header's imgMenu opens a popup whose update item asks for a new name.
        view.getHeaderView(0).findViewById(R.id.imgMenu).performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), R.id.update);
        dialog().getInputEditText().setText("Backlog");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> header(0).startsWith("Backlog"));
        assertEquals("Backlog", store().sections.get(todo).SectionName);
    }

    @Test
    public void deleteSection() throws Exception {
        // A second section is added so that deleting it leaves To do as the only column.
        long doing = addSection("Doing");
        openBoard(2);
        view.getHeaderView(1).findViewById(R.id.imgMenu).performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), R.id.delete);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> view.getColumnCount() == 1);
        assertFalse(store().sections.containsKey(doing));
        assertTrue(header(0).startsWith("To do"));
    }

    @Test
    public void createSection() throws Exception {
        openBoard(1);
        // menu_item_1 opens the dialog that asks for the new section's name.
        board.findViewById(R.id.menu_item_1).performClick();
        dialog().getInputEditText().setText("Done");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> view.getColumnCount() == 2 && header(1).startsWith("Done"));
        // The new section must belong to the board's project, not only carry the name.
        assertTrue(store().sections.values().stream().anyMatch(x -> x.SectionName.equals("Done") && x.ProjectId == project.getProjectId()));
    }

    @Test
    public void addTaskToSection() throws Exception {
        long doing = addSection("Doing");
        openBoard(2);
        // The second header's add button opens quick task entry, and the task made there must land
        // in that column's section.
        view.getHeaderView(1).findViewById(R.id.imgAdd).performClick();
        Intent started = shadowOf(board).getNextStartedActivity();
        assertEquals(MH33_Quick_Task.class.getName(), started.getComponent().getClassName());
        MH33_Quick_Task quick = Robolectric.buildActivity(MH33_Quick_Task.class, started).setup().get();
        ((TextView) quick.findViewById(R.id.txtInput)).setText("Fix the door");
        quick.findViewById(R.id.txtOK).performClick();
        waitFor(() -> store().tasks.values().stream().anyMatch(t -> t.TaskName.equals("Fix the door")));
        assertEquals(doing, store().tasks.values().stream().filter(t -> t.TaskName.equals("Fix the door")).findFirst().get().SectionId);
    }

    @Test
    public void pinTask() throws Exception {
        TaskModel task = addTask("Paint the wall");
        openBoard(1);
        // Cards load after the columns, so the first column's item count is awaited before the
        // card is looked up.
        waitFor(() -> view.getAdapter(0).getItemCount() == 1);
        View card = view.getRecyclerView(0).getLayoutManager().findViewByPosition(0);
        card.findViewById(R.id.imgMenu).performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), R.id.pin);
        waitFor(() -> stored(task.getTaskId()).IsPin);
    }

    @Test
    public void dragTaskToAnotherSection() throws Exception {
        TaskModel task = addTask("Paint the wall");
        long doing = addSection("Doing");
        openBoard(2);
        waitFor(() -> view.getAdapter(0).getItemCount() == 1);
        dropOnSecondColumn(view.getRecyclerView(0).getLayoutManager().findViewByPosition(0));
        // The drop is confirmed first in the store and then in the target column's adapter.
        waitFor(() -> stored(task.getTaskId()).SectionId == doing);
        assertEquals(1, view.getAdapter(1).getItemCount());
    }

    @Test
    public void tickTheCardLeftBehindByADrag() throws Exception {
        addTask("Paint the wall");
        addTask("Buy paint");
        addSection("Doing");
        openBoard(2);
        waitFor(() -> view.getAdapter(0).getItemCount() == 2);
        View card = view.getRecyclerView(0).getLayoutManager().findViewByPosition(0);
        // The card's tag holds its task id. It is read before dragging so the moved task can be
        // told apart from the one left behind.
        long moved = (Long) card.getTag();
        dropOnSecondColumn(card);
        waitFor(() -> stored(moved).SectionId != todo);
        settle();
        // After the drop, position 0 of the first column holds the other task. Ticking it must
        // complete that task and leave the moved one, which held position 0 before, unticked.
        View left = view.getRecyclerView(0).getLayoutManager().findViewByPosition(0);
        left.findViewById(R.id.cb).performClick();
        settle();
        assertTrue(stored((Long) left.getTag()).IsCompleted);
        assertFalse(stored(moved).IsCompleted);
    }

    @Test
    public void reorderSections() throws Exception {
        long doing = addSection("Doing");
        openBoard(2);
        // menu_item_12 opens a dialog that lists the sections in a DragListView for reordering.
        board.findViewById(R.id.menu_item_12).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DragListView list = (DragListView) dialog().getCustomView();
        View second = list.getRecyclerView().getLayoutManager().findViewByPosition(1);
        // Pressing at mid-height on the second row and dragging to y=1 moves Doing above To do.
        // The store should then give Doing order 0 and To do order 1.
        float y = second.getTop() + second.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> store().sections.get(doing).Order == 0 && header(0).startsWith("Doing"));
        assertEquals(1, store().sections.get(todo).Order);
    }

    @Test
    public void serverRefusalIsShown() throws Exception {
        long doing = addSection("Doing");
        openBoard(2);
        // Removing the section from the store behind the board makes the server refuse the rename.
        // The screen must then show the refusal and keep the old title.
        store().sections.remove(doing);
        view.getHeaderView(1).findViewById(R.id.imgMenu).performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), R.id.update);
        dialog().getInputEditText().setText("Review");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "This section does not exist.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(header(1).startsWith("Doing"));
    }
}
