/*
 * Handles what comes back from the pickers and the camera on a task detail screen: a chosen
 * assignee, a follower list, an edited subtask, a captured photo, a picked file, several picked
 * images or a new attachment. Each result updates both taskSelected and taskModel where they
 * exist, then redraws the matching part of the screen. Uploads run as a chain:
 * attachPhotoOrFileStep1 takes the first pending path, converts HEIC to JPG when needed, and
 * attachFileToServerStep2 starts an AttachFileTask if the device is online. The camera flow
 * depends on createImageFile setting mCurrentPhotoPath before the capture intent starts, because
 * result code 6 reads that field. Two setColor overloads paint up to seven color swatches.
 */
package fensatec.myxteam.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import fensatec.myxteam.heic_converter.HeicConverter;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskAttachFileModel;
import fensatec.myxteam.objects.task.TaskFollowerModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.utils.FileUtils;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the listener for emoji picks, emoji backspace and view clicks, so those
 * callbacks arrive on this activity.
 */
public class MH09_Task_Detail_Activity_Backup extends AppCompatActivity implements
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        View.OnClickListener {

    /**
     * Holds the upload task most recently started by attachFileToServerStep2; each new upload
     * replaces the reference.
     */
    private AttachFileTask attachFileTask;

    private AlertDialog.Builder builder;

    AlertDialog dialog;

    /**
     * Gives anonymous dialog and converter listeners a Context, because inside those classes this
     * would mean the listener.
     */
    private AppCompatActivity context = this;

    private CheckBox checkBox1;

    /**
     * Seven swatch view ids; viewColor below has the same length, so index i in both arrays refers
     * to the same swatch.
     */
    public int[] idColor = {R.id.color1, R.id.color2, R.id.color3, R.id.color4, R.id.color5, R.id.color6, R.id.color7};
    private View viewColor[] = new View[idColor.length];

    private LinearLayout list1;

    private ProjectTaskModel taskSelected;

    private WebServices services;
    /**
     * Zero means no assignee; result code 1 sets it back to zero when the returned bundle holds no
     * member.
     */
    private long assigneeId = 0;
    private ProjectMemberModel assignee = null;
    private ArrayList<TaskModel> subtasks = new ArrayList<>();
    private ArrayList<TaskAttachFileModel> attachFiles = new ArrayList<>();
    private TaskModel taskModel;
    /**
     * followers keeps only user ids and listFollowers keeps the full models; result code 4
     * rebuilds both in one loop, so they stay in the same order.
     */
    private ArrayList<Long> followers;
    private ArrayList<TaskFollowerModel> listFollowers;

    /**
     * Set to true for a camera result and false for a picked file or image, before the upload
     * chain starts.
     */
    private boolean isCapture;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    try {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // A null member means the picker cleared the assignee, and the else
                            // branch below handles that case.
                            assignee = (ProjectMemberModel) bundle
                                    .getSerializable("PROJECT_MEMBER_MODEL");
                            if (assignee != null) {
                                // The screen keeps two models of the same task, so the assignee is
                                // copied into whichever of them exist before the avatar is redrawn
                                // and saved.
                                assigneeId = assignee.getUserId();
                                if (taskSelected != null) {
                                    taskSelected.setAssignedAvatar(assignee.getAvatar());
                                    taskSelected.setAssignedId(assignee.getUserId());
                                    taskSelected.setAssignedUserName(assignee.getUserName());
                                }
                                if (taskModel != null) {
                                    taskModel.setAssignedAvatar(assignee.getAvatar());
                                    taskModel.setAssignedId(assignee.getUserId());
                                    taskModel.setAssignedName(assignee.getUserName());
                                }
                                setAvatarAssignee();
                                save();
                            } else {
                                // Clearing writes an id of zero and empty strings, not nulls, into
                                // both models, so later reads of the avatar or name get an empty
                                // string.
                                assigneeId = 0;
                                if (taskSelected != null) {
                                    taskSelected.setAssignedAvatar("");
                                    taskSelected.setAssignedId(assigneeId);
                                    taskSelected.setAssignedUserName("");
                                }
                                if (taskModel != null) {
                                    taskModel.setAssignedAvatar("");
                                    taskModel.setAssignedId(assigneeId);
                                    taskModel.setAssignedName("");
                                }
                                setAvatarAssignee();
                                save();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // Both lists are cleared before the rebuild, so the returned selection
                            // replaces the old followers instead of being added to them. If the
                            // extra is absent, the loop throws, the catch runs, and both lists
                            // stay empty.
                            followers.clear();
                            ArrayList<ProjectMemberModel> temp = (ArrayList<ProjectMemberModel>) bundle
                                    .getSerializable("LIST_PROJECT_MEMBER_MODEL");
                            listFollowers.clear();
                            for (ProjectMemberModel p : temp) {
                                TaskFollowerModel taskFollower = new TaskFollowerModel();
                                taskFollower.setAvatar(p.getAvatar());
                                taskFollower.setUserId(p.getUserId());
                                taskFollower.setUserName(p.getUserName());
                                listFollowers.add(taskFollower);
                                followers.add(p.getUserId());
                            }

                            createFollowerList();
                            if (taskSelected != null) {
                                taskSelected.setFollowers(listFollowers);
                                // Sends the new follower ids to the server on a background thread,
                                // but only when taskSelected exists; the returned null is never
                                // read.
                                new AsyncTask<Void, Void, ReturnResult>() {
                                    @Override
                                    protected ReturnResult doInBackground(Void... params) {
                                        // Builds a comma-joined id string: ids 5 and 9 give
                                        // "5,9,", and the last comma is removed to give "5,9". An
                                        // empty follower list leaves the string empty, so no
                                        // update is sent.
                                        String temp = "";
                                        for (TaskFollowerModel t : listFollowers) {
                                            temp += t.getUserId() + ",";
                                        }
                                        if (!temp.equals("")) {
                                            if (temp.length() > 0) {
                                                temp = temp.substring(0, temp.length() - 1);
                                                services.UpdateTaskFollowerList(taskSelected.getTaskId(), temp);
                                            }
                                        }
                                        return null;
                                    }
                                }.execute();
                            }
                            if (taskModel != null) {
                                taskModel.setFollowers(listFollowers);
                            }
                            updateUI(taskSelected);
                            setupMention();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    try {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            TaskModel temp = (TaskModel) bundle.getSerializable("TASK_MODEL");
                            // A null TASK_MODEL extra passes through, and updateSubTask ignores
                            // it.
                            updateSubTask(temp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    try {
                        // The camera wrote its image to the path createImageFile stored, because
                        // EXTRA_OUTPUT was set; the result intent's data is not read here.
                        isCapture = true;
                        ArrayList<String> fileRemain = new ArrayList<>();
                        fileRemain.add(mCurrentPhotoPath);
                        attachPhotoOrFileStep1(fileRemain);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    try {
                        isCapture = false;
                        Uri uri = data.getData();
                        // Drive URIs go to downloadGoogleDriveFile and return early, which skips
                        // the size confirmation below.
                        if (MyUtils.isGoogleDriveFile(uri)) {
                            downloadGoogleDriveFile(uri);
                            return;
                        }
                        // Before KitKat the URI path is read as a plain file path, and its size
                        // comes from File.length; if the file does not exist, nothing happens.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            final File file = new File(uri.getPath());
                            if (file.exists()) {
                                long size = file.length();
                                final double sizeMb = MyUtils.getFileSizeMb(size);
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.notify);
                                builder.setMessage(getString(R.string.confirm_upload_file_from_drive, sizeMb + " Mb"));
                                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Connectivity is checked again when the user taps agree,
                                        // since it may have changed while the dialog was open.
                                        String path = file.getAbsolutePath();
                                        if (MyUtils.checkInternetConnection(context)) {
                                            ArrayList<String> fileRemain = new ArrayList<>();
                                            fileRemain.add(path);
                                            attachPhotoOrFileStep1(fileRemain);
                                        } else {
                                            MyUtils.showThongBao(context);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        } else {
                            // From KitKat on, the size comes from the SIZE column of the first row
                            // the content resolver returns; a null cursor shows no dialog.
                            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                            if (cursor != null) {
                                int index = cursor.getColumnIndex(OpenableColumns.SIZE);
                                cursor.moveToFirst();
                                long size = cursor.getLong(index);
                                final double sizeMb = MyUtils.getFileSizeMb(size);
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.notify);
                                builder.setMessage(getString(R.string.confirm_upload_file_from_drive, sizeMb + " Mb"));
                                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The raw URI path is always replaced by the result of
                                        // FileUtils.getPath; when that result is null, a
                                        // file-not-found toast is shown and nothing is uploaded.
                                        String path = uri.getPath();
                                        String uriPath = FileUtils.getPath(context, uri);
                                        if (uriPath != null) {
                                            path = uriPath;
                                            if (MyUtils.checkInternetConnection(context)) {
                                                ArrayList<String> fileRemain = new ArrayList<>();
                                                fileRemain.add(path);
                                                attachPhotoOrFileStep1(fileRemain);
                                            } else {
                                                MyUtils.showThongBao(context);
                                            }
                                        } else {
                                            MyUtils.showToast(context, R.string.file_not_found);
                                        }
                                    }
                                });
                                builder.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 222:
                    try {
                        isCapture = false;
                        // The picked paths are reversed: ["a","b","c"] becomes [c, b, a], so step
                        // 1 takes the last picked image first.
                        String[] all_path = data.getStringArrayExtra("all_path");
                        ArrayList<String> fileRemain = new ArrayList<>();
                        for (int i = all_path.length - 1; i >= 0; i--) {
                            fileRemain.add(all_path[i]);
                        }
                        attachPhotoOrFileStep1(fileRemain);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 8:
                    try {
                        Bundle bundle = data.getExtras();
                        TaskAttachFileModel temp = (TaskAttachFileModel) bundle
                                .getSerializable("TASK_ATTACH_FILE_MODEL");
                        if (temp != null) {
                            // The attachment is added to the list taskModel owns, and attachFiles
                            // then points to that same list before the attachment view is rebuilt.
                            taskModel.getAttachFiles().add(temp);
                            attachFiles = taskModel.getAttachFiles();
                            createAttachFileList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Written by createImageFile just before the camera launches, and read when request code 6
     * returns.
     */
    String mCurrentPhotoPath;

    /**
     * The list of paths still waiting to upload; it is the same list object the caller passed in,
     * so removals here show there too.
     */
    ArrayList<String> currentPaths;

    /**
     * Handles only the first path in each call. For ["a.heic", "b.jpg"], "a.heic" starts
     * converting, is removed at once, and currentPaths becomes ["b.jpg"]. The upload of a HEIC
     * file starts later, in the converter callback, with the converted path. If isLive() is false,
     * the HEIC path is still removed but never uploaded. An empty or null list does nothing.
     */
    private void attachPhotoOrFileStep1(ArrayList<String> paths) {
        if (paths != null) {
            currentPaths = paths;
            if (paths.size() > 0) {
                String path = currentPaths.get(0);
                if (HeicConverter.isNeedConvertHeic(path)) {
                    if (isLive()) {
                        HeicConverter.convertHeicToJpg(path, context, new HeicConverter.ConvertHeicListener() {
                            @Override
                            public void onCompleted(String p) {
                                attachFileToServerStep2(p);
                            }
                        });
                    }
                } else {
                    attachFileToServerStep2(path);
                }
                // remove(Object) drops only the first matching entry, so if the same path appears
                // twice, one copy stays in the list.
                if (currentPaths.contains(path)){
                    currentPaths.remove(path);
                }
            }
        }
    }

    /**
     * Starts a new AttachFileTask for the single path when online; when offline it shows the
     * no-connection notice, and that path is not kept for a retry.
     */
    private void attachFileToServerStep2(String fileRemain) {
        if (MyUtils.checkInternetConnection(context)) {
            attachFileTask = new AttachFileTask(fileRemain);
            attachFileTask.execute();
        } else {
            MyUtils.showThongBao(context);
        }
    }


    /**
     * An unfinished subtask also marks the parent unfinished and unticks its checkbox; a finished
     * subtask leaves the parent's state as it is. The subtask is matched by taskId and replaced at
     * the same index, so the list order is kept. Only when a match is found are the list redrawn,
     * stored on taskModel, converted and passed to updateUI.
     */
    private void updateSubTask(TaskModel model) {
        if (model != null) {
            boolean status = model.isCompleted();
            if (!status) {
                taskModel.setCompleted(status);
                checkBox1.setChecked(status);
            }
            int positionTemp = -1;
            for (int i = 0; i < subtasks.size(); i++) {
                if (subtasks.get(i).getTaskId() == model.getTaskId()) {
                    positionTemp = i;
                    break;
                }
            }
            if (positionTemp != -1) {
                subtasks.remove(positionTemp);
                subtasks.add(positionTemp, model);
                createSubTaskList();
                taskModel.setSubTasks(subtasks);
                ProjectTaskModel p = MyUtils.convertTaskModel(taskModel);
                updateUI(p);
            }
        }
    }

    /**
     * Allows any MIME type and returns through request code 7, where the size confirmation runs.
     */
    private void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_file)), 7);
    }

    /**
     * Starts a picker for several images; its result comes back with request code 222 as the
     * string array extra "all_path".
     */
    private void pickImage() {
        Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
        startActivityForResult(intent, 222);
    }


    /**
     * Does nothing if no app can handle the capture intent or the image file cannot be created.
     * Otherwise the file is passed through FileProvider with this authority, so the camera app
     * receives a content URI it can write to. The result arrives as request code 6.
     */
    private void takePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "fensatec.teamwork.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 6);
            }
        }
    }

    /**
     * Builds a path of the form JPEG_yyyyMMdd_HHmmss_.jpg in the public Pictures directory and
     * stores it in mCurrentPhotoPath. Only a File object is created, not a file on disk. Any
     * exception is caught, and null is returned in place of the File.
     */
    private File createImageFile() throws IOException {
        File image = null;
        try {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            String store = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + "/" + imageFileName + ".jpg";

            image = new File(store);
            mCurrentPhotoPath = image.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * Takes semicolon-separated colors. All seven swatches are first set to transparent, then
     * painted in order: "#FF0000;#00FF00" colors swatches 0 and 1 and leaves the other five clear.
     * A null or empty string leaves every swatch unchanged. Color.parseColor throws
     * IllegalArgumentException for a value it cannot read.
     */
    private void setColor(String colors) {
        if (!TextUtils.isEmpty(colors)) {
            for (int i = 0; i < idColor.length; i++) {
                viewColor[i].setBackgroundColor(Color.TRANSPARENT);
            }
            if (!TextUtils.isEmpty(colors)) {
                String temp[] = colors.split(";");
                for (int i = 0; i < temp.length; i++) {
                    viewColor[i].setBackgroundColor(Color.parseColor(temp[i]));
                    // Stops after the seventh swatch, so any colors beyond seven are ignored.
                    if (i == idColor.length - 1) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Works the same way as the string overload, taking its colors from a list; an empty list
     * leaves every swatch unchanged.
     */
    private void setColor(List<String> colors) {
        if (colors.size() > 0) {
            for (int i = 0; i < idColor.length; i++) {
                viewColor[i].setBackgroundColor(Color.TRANSPARENT);
            }
            for (int i = 0; i < colors.size(); i++) {
                viewColor[i].setBackgroundColor(Color.parseColor(colors.get(i)));
                if (i == idColor.length - 1) {
                    return;
                }
            }
        }
    }


}
