/*
 * Shows the files attached to a task as a list of rows and lets the user open, describe, select
 * and act on them. Two lists share the same file objects: root holds every file, and data holds
 * what is displayed, either all of root or its first NUMBER_VIEW entries, so one position names
 * the same file in both. Tapping or long-pressing a row drives a contextual action mode, and each
 * file's selected flag holds the selection. Row menu actions and bulk delete reach the activity as
 * broadcasts. Description edits go through a dialog and a background web service call that updates
 * both lists once the call succeeds.
 */
package fensatec.myxteam.activities;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskAttachFileModel;
import fensatec.myxteam.textdrawable.ColorGenerator;
import fensatec.myxteam.textdrawable.TextDrawable;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.util.ArrayList;
import java.util.Objects;

public class MH09_Task_Detail_Attach_Files_Adapter extends RecyclerView.Adapter<MH09_Task_Detail_Attach_Files_Adapter.ItemHolderVertical> {
    /**
     * Number of rows shown while collapsed; showAll(false) and getItemHide both measure against
     * it.
     */
    public static final int NUMBER_VIEW = 5;
    /**
     * Non-null only while the contextual action bar is active. Row clicks, long clicks and the
     * menu icon's visibility all branch on it.
     */
    private ActionMode mActionMode;
    /**
     * Callbacks for the contextual action bar that a row long-press starts.
     */
    public ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_select_actions, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed on refresh.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.delete:
                    // Bulk delete is left to whoever receives this broadcast; getListSelected
                    // returns the chosen files.
                    Intent intent = new Intent("ACTION_DELETE_FILE_SELECTED");
                    context.sendBroadcast(intent);
                    return true;
                case R.id.selectAll:
                    checkAll(true);
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs whenever the bar closes, including through cancelSelection, so every selection
            // flag is cleared. The title update inside checkAll then does nothing, because
            // mActionMode is already null.
            mActionMode = null;
            checkAll(false);
        }
    };
    SaveDescriptionTask saveDescriptionTask;
    private ArrayList<TaskAttachFileModel> root = new ArrayList<>();
    /**
     * Rows actually bound: either all of root or its first NUMBER_VIEW entries, holding the same
     * file objects.
     */
    private ArrayList<TaskAttachFileModel> data = new ArrayList<>();
    private boolean isShowAll = false;
    private AppCompatActivity context;
    private int screenWidth = 100;
    private int imgSize = 100;
    private WebServices services;
    private ProjectTaskModel taskSelected;
    private long userId;
    private boolean isOnlyFolower;
    private ColorGenerator generator;
    /**
     * Last text entered in the description dialog.
     */
    String textInput = "";
    /**
     * Parallel lists that openFile rebuilds: image download links and the matching view links, in
     * root order.
     */
    private ArrayList<String> urls = new ArrayList<>();
    private ArrayList<String> urlsView = new ArrayList<>();
    OnChangeItemListener onChangeItemListener;

    public MH09_Task_Detail_Attach_Files_Adapter(AppCompatActivity contex, ArrayList<TaskAttachFileModel> list, boolean isOnlyFolower, ProjectTaskModel taskSelected, long userId, OnChangeItemListener onChangeItemListener) {
        this.onChangeItemListener = onChangeItemListener;
        context = contex;
        // Both lists copy the given list, so adds and removes here leave the caller's list alone,
        // while the file objects themselves are shared.
        data = new ArrayList<>(list);
        root = new ArrayList<>(list);
        this.isOnlyFolower = isOnlyFolower;
        this.taskSelected = taskSelected;
        this.userId = userId;
        screenWidth = MyUtils.getScreenWidth(context);
        imgSize = context.getResources().getDimensionPixelSize(R.dimen.thumnail_size);
        generator = ColorGenerator.MATERIAL;
        services = new WebServices(context);
    }

    /**
     * Count of files beyond the collapsed limit, e.g. 8 files gives 3; fewer than five files gives
     * a negative value.
     */
    public int getItemHide() {

        return root.size() - NUMBER_VIEW;
    }

    /**
     * Rebuilds data from root: all files when expanding, the first NUMBER_VIEW when collapsing,
     * which needs root to hold at least that many.
     */
    public void showAll(boolean isShowAll) {
        this.isShowAll = isShowAll;
        if (isShowAll) {
            data.clear();
            data.addAll(root);
            notifyDataSetChanged();
        } else {

            data.clear();
            data.addAll(root.subList(0, NUMBER_VIEW));
            notifyDataSetChanged();
        }
    }

    public void setProjectTaskModel(ProjectTaskModel task) {
        this.taskSelected = task;
    }

    @Override
    public ItemHolderVertical onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mh09_attach_file_row, parent, false);
        return new ItemHolderVertical(itemView, imgSize);
    }

    private TaskAttachFileModel findItemById(long id) {

        if (data != null && data.size() > 0) {

            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getFileId() == id) {

                    return data.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Linear scan of data by file id; gives -1 when the id is absent or data is empty.
     */
    private int findPositionById(long id) {

        if (data != null && data.size() > 0) {

            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getFileId() == id) {

                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same scan over root. It is needed because a file hidden while collapsed is in root but not
     * in data.
     */
    private int findPositionByIdRoot(long id) {

        if (root != null && root.size() > 0) {

            for (int i = 0; i < root.size(); i++) {
                if (root.get(i).getFileId() == id) {

                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Accepts an id as text; empty or non-numeric input gives -1, the same as an unknown id.
     */
    public int findPositionById(String idString) {

        if (!TextUtils.isEmpty(idString)) {
            try {
                long id = Long.parseLong(idString);
                return findPositionById(id);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(final ItemHolderVertical holder, final int position) {

        try {
            // Guards against a stale position after data shrank.
            if (data == null || position >= data.size()) return;

            final TaskAttachFileModel file = data.get(position);
            // File name shown bold through HTML, with backslashes stripped first.
            String name = "<b>" + file.getFileName().replace("\\", "") + "</b>";
            holder.txt1.setText(Html.fromHtml(name));

            //Creation date of the file
            String createDate = MyUtils.parseDate(file.getCreateDateUnix(), "dd/MM/yyyy HH:mm:ss");
            holder.txt2.setText(createDate);

            String thumUrl = file.getThumbnailLink();

            // Image links get a real thumbnail. Any other file gets a coloured tile with its
            // extension in capitals, taken from MimeTypeMap or, if that finds none, from
            // MyUtils.getFileExtension.
            if (MyUtils.isImageUrl(thumUrl)) {
                GlideUtils.Companion.loadImage(holder.imgCover, thumUrl, imgSize, false, R.drawable.no_media_small, true, false);
            } else {

                try {
                    String ex = MimeTypeMap.getFileExtensionFromUrl(thumUrl);

                    if (TextUtils.isEmpty(ex)) {
                        ex = MyUtils.getFileExtension(thumUrl);
                    }

                    int color = generator.getColor(ex);
                    TextDrawable drawable = TextDrawable.builder().buildRect(ex.toUpperCase(), color);
                    holder.imgCover.setImageDrawable(drawable);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // position and file are captured at bind time; the range notifications in
                    // addItem and deleteItem rebind the shifted rows so these captures match their
                    // rows again.
                    if (mActionMode != null) {
                        whenItemChecked(position, !file.isSelected());
                    } else {
                        openFile(file);
                    }
                }
            });

            holder.layoutRoot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Already selecting: returning false leaves the long-press unconsumed.
                    if (mActionMode != null) {
                        return false;
                    }

                    // start the CAB using the ActionMode.Callback defined above
                    mActionMode = context.startActionMode(mActionModeCallback);
                    v.setSelected(true);
                    whenItemChecked(position, !file.isSelected());
                    setActionModeTitle();

                    // Full refresh so every row hides its menu icon now that the action mode is
                    // on.
                    notifyDataSetChanged();
                    return true;
                }
            });

            holder.imgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initPopupMenu(file, holder.imgMenu);
                }
            });

            //Animation for items flagged by animatePosition
            if (file.isAnimate()) {
                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.fade_2);
                set.setTarget(holder.layoutRoot);
                set.start();

                // The flag is cleared after one run so later rebinds of this row do not replay the
                // fade.
                data.get(position).setAnimate(false);
            }

            holder.txt3.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // txt3 has its own click handling and takes the touch, so the row long-press
                    // is forwarded to the row explicitly.
                    holder.layoutRoot.performLongClick();
                    return true;
                }
            });

            holder.txt3.setText(file.getDescription());

            holder.txt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mActionMode != null) {
                        whenItemChecked(position, !file.isSelected());
                    } else {

                        textInput = "";

                        // The dialog accepts 1 to 200 characters and is pre-filled with the
                        // current description; only non-empty input triggers a save.
                        MaterialDialog mMaterialDialog = new MaterialDialog.Builder(context)
                                .title(R.string.input_description)
                                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE).inputRangeRes(1, 200, R.color.material_red_500)
                                .input(context.getText(R.string.description), file.getDescription(), new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                                        textInput = input.toString();

                                        if (!TextUtils.isEmpty(textInput)) {

                                            saveDescription(file.getFileId(), textInput, position);
                                        }
                                    }
                                }).negativeText(R.string.cancel).build();

                        // Asks for the soft keyboard to open with the dialog; requireNonNull
                        // throws if the dialog has no window.
                        Objects.requireNonNull(mMaterialDialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        mMaterialDialog.show();
                    }
                }
            });

            // The row menu is hidden during selection.
            if (mActionMode != null) {
                holder.imgMenu.setVisibility(View.GONE);
            } else {
                holder.imgMenu.setVisibility(View.VISIBLE);
            }

            if (file.isSelected()) {
                holder.imgCheck.setVisibility(View.VISIBLE);
                holder.layoutRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.material_light_blue_100));
            } else {
                holder.imgCheck.setVisibility(View.GONE);
                holder.layoutRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the flag in both lists at the same index, which works because data is a prefix of root.
     * It then tells the listener, redraws the row, and ends the action mode once nothing is
     * selected.
     */
    private void whenItemChecked(int position, boolean selected) {
        if (position < getItemCount()) {
            data.get(position).setSelected(selected);
            root.get(position).setSelected(selected);
        }

        onChangeItemListener.onItemChange(position);

        notifyItemChanged(position);

        // Deselecting the last file closes the action bar, whose destroy callback clears every
        // flag.
        if (!isHaveSelected()) {
            cancelSelection();
        }

        setActionModeTitle();
    }

    public void cancelSelection() {
        if (mActionMode != null) {

            // finish() triggers onDestroyActionMode, which already nulls mActionMode and deselects
            // all; the next lines repeat the reset and redraw every row.
            mActionMode.finish();
            mActionMode = null;
            notifyDataSetChanged();
        }
    }

    private void openFile(TaskAttachFileModel file) {

        String url = file.getLink();
        urls.clear();
        urlsView.clear();

        // Image links are gathered from root, not data, so the viewer can page through hidden
        // files too; urlsView keeps the matching view link for each.
        for (int i = 0; i < root.size(); i++) {

            String it = root.get(i).getLink();

            if (MyUtils.isImageUrl(it)) {
                urls.add(it);

                String itView = root.get(i).getViewLink();
                urlsView.add(itView);
            }
        }
        // Example: links a.jpg, b.pdf and c.png with c.png tapped give urls a.jpg, c.png and index
        // 1. An unmatched link leaves the index at 0.
        int selectedIndex = 0;
        if (MyUtils.isImageUrl(url)) {

            for (int i = 0; i < urls.size(); i++) {
                String url0 = urls.get(i);
                if (url0.equalsIgnoreCase(url)) {
                    selectedIndex = i;
                    break;
                }
            }

            MyUtils.openFileImages(context, urlsView, selectedIndex);
        } else {

            // A non-image file is opened from its link alone.
            MyUtils.openFile(context, url);
        }
    }

    @Override
    public int getItemCount() {

        return data.size();
    }

    public int getNumberItem() {

        return root.size();
    }

    /**
     * Removes the file from data with animated notifications, then from root. When exactly
     * NUMBER_VIEW files remain, e.g. 6 down to 5, the list is expanded so no file is left hidden
     * behind the limit.
     */
    public void deleteItem(TaskAttachFileModel file) {
        int position = findPositionById(file.getFileId());
        if (position >= 0) {
            data.remove(position);
            notifyItemRemoved(position);
            // Rebinds the shifted rows so their click listeners capture the new positions.
            notifyItemRangeChanged(position, data.size() - position);
        }
        position = findPositionByIdRoot(file.getFileId());
        if (position >= 0) {
            root.remove(position);
        }

        int isHide = getItemHide();

        if (isHide == 0) {
            showAll(true);
        }
    }

    /**
     * New files go to the top of both lists, keeping data a prefix of root; null is ignored.
     */
    public void addItem(TaskAttachFileModel file) {
        if (file != null) {

            data.add(0, file);
            root.add(0, file);

            notifyItemInserted(0);
            // Every row below moved down by one, so each is rebound to refresh its captured
            // position.
            notifyItemRangeChanged(1, data.size() - 1);
        }
    }

    /**
     * Marks a displayed row for the one-time fade played in onBindViewHolder; out-of-range
     * positions are ignored.
     */
    public void animatePosition(int position) {

        if (position >= 0 && position < data.size()) {

            data.get(position).setAnimate(true);
            notifyItemChanged(position);
        }
    }

    /**
     * Applies the same flag to every file in data and root and updates the action bar title; it is
     * called with false when the bar closes.
     */
    public void checkAll(boolean check) {

        if (data != null && data.size() > 0) {

            for (int i = 0; i < data.size(); i++) {

                data.get(i).setSelected(check);
            }
            notifyDataSetChanged();
        }

        if (root != null && root.size() > 0) {

            for (int i = 0; i < root.size(); i++) {

                root.get(i).setSelected(check);
            }
        }

        setActionModeTitle();
    }

    //Show menu when click menu AttachFile
    private void initPopupMenu(final TaskAttachFileModel file, final ImageView imgMenu) {
        if (file != null && imgMenu != null) {
            final PopupMenu popupMenu = new PopupMenu(context, imgMenu);
            MenuInflater menuInflater = popupMenu.getMenuInflater();
            Menu mnu = popupMenu.getMenu();

            menuInflater.inflate(R.menu.menu_attach_file, mnu);

            // The fourth item switches between removing and setting the cover, depending on
            // whether this file is the task's cover.
            if (file.getFileId() == taskSelected.getCoverFileId()) {
                mnu.findItem(R.id.action_4).setTitle(R.string.delete_cover);
            } else {
                mnu.findItem(R.id.action_4).setTitle(R.string.set_cover);
            }

            // Followers lose the delete and cover actions, but the owner, assignee or team admin
            // check below runs afterwards and can show them again.
            if (isOnlyFolower) {
                mnu.findItem(R.id.action_1).setVisible(false);
                mnu.findItem(R.id.action_4).setVisible(false);
            }

            if (userId == taskSelected.getOwnerId() || userId == taskSelected.getAssignedId() || taskSelected.isTeamAdmin()) {

                mnu.findItem(R.id.action_1).setVisible(true);
                mnu.findItem(R.id.action_4).setVisible(true);

                // For those users the cover action stays only for image files.
                if (MyUtils.isImageUrl(file.getLink())) {
                    mnu.findItem(R.id.action_4).setVisible(true);
                } else {
                    mnu.findItem(R.id.action_4).setVisible(false);
                }
            }

            //Force show icon
            MyUtils.setForceShowIcon(popupMenu);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_1:
                            // Deletion, cover changes and permission requests are not done here;
                            // each is announced by broadcast, with the file attached as an extra
                            // where needed.
                            Intent intent = new Intent("ACTION_DELETE_ATTACH_FILE");
                            intent.putExtra("TASK_ATTACH_FILE_MODEL", file);
                            context.sendBroadcast(intent);
                            return true;
                        case R.id.action_2:

                            if (file != null) {
                                MyUtils.shareText(context, file.getLink());
                            }
                            return true;
                        case R.id.action_3:

                            // From API 23 the storage permission is checked at run time. Without
                            // it, a permission request is broadcast and no download starts.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                                    Intent intent2 = new Intent("ACTION_REQUEST_PERMISSION");
                                    context.sendBroadcast(intent2);
                                } else {

                                    MyUtils.downloadFile(context, file);
                                }
                            } else {

                                MyUtils.downloadFile(context, file);
                            }
                            return true;
                        case R.id.action_4: //Set Cover...
                            if (file.getFileId() == taskSelected.getCoverFileId()) {

                                Intent i = new Intent("ACTION_DELETE_COVER");
                                i.putExtra("TASK_ATTACH_FILE_MODEL", file);
                                context.sendBroadcast(i);
                            } else {

                                Intent i = new Intent("ACTION_SET_COVER");
                                i.putExtra("TASK_ATTACH_FILE_MODEL", file);
                                context.sendBroadcast(i);
                            }

                            return true;

                        default:
                            return false;
                    }
                }
            });

            popupMenu.show();
        }
    }

    /**
     * Runs the update only when a connection is present; otherwise MyUtils.showThongBao is called
     * and nothing is sent.
     */
    private void saveDescription(long fileId, String description, int position) {

        if (MyUtils.checkInternetConnection(context)) {
            saveDescriptionTask = new SaveDescriptionTask(fileId, description, position);
            saveDescriptionTask.execute();
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Selection is read from root, so files hidden while collapsed count too.
     */
    public ArrayList<TaskAttachFileModel> getListSelected() {

        ArrayList<TaskAttachFileModel> files = new ArrayList<>();

        if (root != null && root.size() > 0) {

            for (int i = 0; i < root.size(); i++) {

                TaskAttachFileModel it = root.get(i);

                if (it.isSelected()) {
                    files.add(it);
                }
            }
        }

        return files;
    }

    public boolean isHaveSelected() {

        if (root != null && root.size() > 0) {

            for (int i = 0; i < root.size(); i++) {

                if (root.get(i).isSelected()) {

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The title shows the selected count from root, e.g. "3 files".
     */
    private void setActionModeTitle() {

        if (mActionMode != null) {
            int size = getListSelected().size();
            mActionMode.setTitle(size + " files");
        }
    }

    /**
     * Receives the position of each row whose selection is toggled.
     */
    public interface OnChangeItemListener {
        void onItemChange(int position);
    }

    public static class ItemHolderVertical extends RecyclerView.ViewHolder {
        @BindView(R.id.layoutRoot)
        LinearLayout layoutRoot;
        @BindView(R.id.imgCover)
        ImageView imgCover;
        @BindView(R.id.img2)
        ImageView imgCheck;
        @BindView(R.id.txt1)
        RobotoTextView txt1;
        @BindView(R.id.txt2)
        RobotoTextView txt2;
        @BindView(R.id.txt3)
        RobotoTextView txt3;
        @BindView(R.id.imgMenu)
        ImageView imgMenu;

        public ItemHolderVertical(View view, int imgSize) {
            super(view);
            // Fills the @BindView fields from the row view.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Sends a new description to the server off the main thread and applies it locally only after
     * the call succeeds.
     */
    private class SaveDescriptionTask extends AsyncTask<Void, Void, ReturnResult> {

        long fileId;
        String description;
        int position;

        public SaveDescriptionTask(long fileId, String description, int position) {
            this.fileId = fileId;
            this.description = description;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ReturnResult doInBackground(Void... voids) {
            // Runs on a background thread; the result is handed to onPostExecute on the main
            // thread.
            return services.UpdateAttachFileDescription(fileId, description);
        }

        @Override
        protected void onPostExecute(ReturnResult returnResult) {
            super.onPostExecute(returnResult);

            // Only error code 0 counts as success; a null or failed result leaves the list
            // untouched. The stored position is checked against the current size because the list
            // may have changed while the request ran.
            if (returnResult != null && returnResult.getErrorCode() == 0) {
                if (position < data.size()) {
                    data.get(position).setDescription(description);
                    root.get(position).setDescription(description);

                    notifyItemChanged(position);
                }

            }
        }
    }
}
