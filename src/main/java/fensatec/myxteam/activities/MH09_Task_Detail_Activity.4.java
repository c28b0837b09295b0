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
import fensatec.myxteam.database.TinyDB;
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

public class MH09_Task_Detail_Activity extends AppCompatActivity
        implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
                    View.OnClickListener {

    private WebServices services;

    private AppCompatActivity context = this;
    private ProjectTaskModel taskSelected;
    public int[] idColor = {R.id.color1, R.id.color2, R.id.color3, R.id.color4, R.id.color5, R.id.color6, R.id.color7};
    private View[] viewColor = new View[idColor.length];

    private long assigneeId = 0;
    private ProjectMemberModel assignee = null;

    private TaskModel taskModel;
    private ArrayList<TaskModel> subtasks = new ArrayList<>();
    private ArrayList<TaskAttachFileModel> attachFiles = new ArrayList<>();

    private ArrayList<Long> followers;
    private ArrayList<TaskFollowerModel> listFollowers;

    private CheckBox checkBox1;
    private LinearLayout list1;

    TinyDB db;

    AlertDialog dialog;
    private AlertDialog.Builder builder;

    private AttachFileTask attachFileTask;
    ArrayList<String> currentPaths;
    boolean isHD;
    private boolean isCapture;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results from any picker are ignored, so the task is left unchanged.
        if(resultCode == RESULT_OK)
        {
            switch (requestCode){
                //Select assignee
                case 1:
                    try{
                        Bundle bundle = data.getExtras();
                        if(bundle != null){
                            assignee = (ProjectMemberModel) bundle.getSerializable("PROJECT_MEMBER_MODEL");
                            if(assignee != null){
                                assigneeId = assignee.getUserId();
                                // taskSelected and taskModel each hold assignee fields, and both
                                // are updated so they stay in step.
                                if(taskSelected != null){
                                    taskSelected.setAssignedAvatar(assignee.getAvatar());
                                    taskSelected.setAssignedId(assignee.getUserId());
                                    taskSelected.setAssignedUserName(assignee.getUserName());
                                }
                                if(taskModel != null){
                                    taskModel.setAssignedAvatar(assignee.getAvatar());
                                    taskModel.setAssignedId(assignee.getUserId());
                                    taskModel.setAssignedName(assignee.getUserName());
                                }
                                setAvatarAssignee();
                                save();
                            } else {
                                // An empty bundle entry is treated as "no assignee". The id is
                                // reset to 0 and the name and avatar to empty strings on both
                                // models, and that cleared state is then saved.
                                assigneeId = 0;
                                if(taskSelected != null){
                                    taskSelected.setAssignedAvatar("");
                                    taskSelected.setAssignedId(assigneeId);
                                    taskSelected.setAssignedUserName("");
                                }
                                if(taskModel != null){
                                    taskModel.setAssignedAvatar("");
                                    taskModel.setAssignedId(assigneeId);
                                    taskModel.setAssignedName("");
                                }
                                setAvatarAssignee();
                                save();
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                //pick followers
                case 4:
                    try{
                        Bundle bundle = data.getExtras();
                        if(bundle != null){
                            // followers and listFollowers are cleared and rebuilt together from
                            // the returned member list, so the two always hold the same user ids
                            // in the same order.
                            followers.clear();
                            ArrayList<ProjectMemberModel> listMember = (ArrayList<ProjectMemberModel>) bundle.getSerializable("LIST_PROJECT_MEMBER_MODEL");
                            listFollowers.clear();
                            for(ProjectMemberModel item : listMember){
                                TaskFollowerModel fol = new TaskFollowerModel();
                                fol.setAvatar(item.getAvatar());
                                fol.setUserId(item.getUserId());
                                fol.setUserName(item.getUserName());
                                listFollowers.add(fol);
                                followers.add(Long.valueOf(item.getUserId()));
                            }
                            createFollowerList();
                            if(taskSelected != null){
                                taskSelected.setFollowers(listFollowers);

                                // The server update runs off the UI thread and its result is
                                // discarded. The UI below is refreshed right away, without waiting
                                // for the server.
                                new AsyncTask<Void, Void, ReturnResult>() {
                                    @Override
                                    protected ReturnResult doInBackground(Void... voids) {
                                        // Builds a comma-separated id list. For ids 12 and 34 the
                                        // loop gives "12,34," and the trailing comma is then cut
                                        // off, leaving "12,34".
                                        String str = "";
                                        for(TaskFollowerModel item : listFollowers){
                                            str += (item.getUserId() + ",");
                                        }
                                        // With no followers the string stays empty and no update
                                        // is sent. Removing every follower is therefore never
                                        // pushed to the server from here.
                                        if(!str.equals("") && str.length()>0) {
                                            str = str.substring(0, str.length() - 1);
                                            services.UpdateTaskFollowerList(taskSelected.getTaskId(), str);
                                        }
                                        return null;
                                    }
                                }.execute();
                            }
                            if(taskModel != null){
                                taskModel.setFollowers(listFollowers);
                            }

                            updateUI(taskSelected);
                            setupMention();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    try{
                        Bundle bundle = data.getExtras();
                        if(bundle != null){
                            TaskModel sub = (TaskModel) bundle.getSerializable("TASK_MODEL");
                            updateSubTask(sub);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    try{
                        isCapture = true;
                        ArrayList<String> listPaths = new ArrayList<>();
                        // mCurrentPhotoPath was set in createImageFile before the camera started.
                        // The camera result itself carries no path, so this field is the only link
                        // to the captured photo.
                        listPaths.add(mCurrentPhotoPath);
                        attachPhotoOrFileStep1(listPaths);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    try{
                        isCapture = false;
                        Uri uri = data.getData();
                        //check file is google drive
                        boolean isGoogleDriveFile =  MyUtils.isGoogleDriveFile(uri);
                        if(isGoogleDriveFile){
                            downloadGoogleDriveFile(uri);
                        } else {
                            // Below API 19 the returned URI path is read as a plain file path.
                            // From API 19 on, the size is queried through the content resolver and
                            // the path is resolved with FileUtils.
                            if(Build.VERSION.SDK_INT < 19){
                                File file = new File(uri.getPath());
                                if(file.exists()){
                                    double sizeMB = MyUtils.getFileSizeMb(file.length());

                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setTitle(R.string.notify);
                                        String message = getString(R.string.confirm_upload_file_from_drive, (String.valueOf(sizeMB) + " Mb"));
                                        builder.setMessage(message);
                                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The connection is checked again when the user
                                                // agrees, because it may have dropped while the
                                                // dialog was open.
                                                String path = file.getAbsolutePath();

                                                if (MyUtils.checkInternetConnection(context)) {
                                                    ArrayList<String> listPaths = new ArrayList<>();
                                                    listPaths.add(path);
                                                    attachPhotoOrFileStep1(listPaths);
                                                } else {
                                                    MyUtils.showThongBao(context);
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                }
                            } else {
                                Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
                                /*
                                 * Query the file's size from its content URI.
                                 */
                                if (returnCursor != null) {
                                    int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                                    // The size is read from the first row only, so a query that
                                    // returns no rows fails here and is caught by the outer
                                    // handler.
                                    returnCursor.moveToFirst();
                                    double sizeMB = MyUtils.getFileSizeMb(returnCursor.getLong(sizeIndex));

                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setTitle(R.string.notify);
                                        String message = getString(R.string.confirm_upload_file_from_drive, (String.valueOf(sizeMB) + " Mb"));
                                        builder.setMessage(message);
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

                                                uri.getPath();
                                                // FileUtils may return null for URIs it cannot map
                                                // to a local file. In that case the user is told the
                                                // file was not found instead of an upload being
                                                // tried.
                                                String path = FileUtils.getPath(context, uri);

                                                if (path != null) {
                                                    if (MyUtils.checkInternetConnection(context)) {
                                                        ArrayList<String> listPaths = new ArrayList<>();
                                                        listPaths.add(path);
                                                        attachPhotoOrFileStep1(listPaths);
                                                    } else {
                                                        MyUtils.showThongBao(context);
                                                    }
                                                } else
                                                    MyUtils.showToast(context, R.string.file_not_found);
                                            }
                                        });
                                        builder.show();
                                }
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 8:
                    try{
                        Bundle bundle = data.getExtras();
                        TaskAttachFileModel fileAtt = (TaskAttachFileModel) bundle.getSerializable("TASK_ATTACH_FILE_MODEL");
                        if(fileAtt != null){
                            // Appends to the list that taskModel already holds, then makes
                            // attachFiles point to that same list.
                            taskModel.getAttachFiles().add(fileAtt);
                            attachFiles = taskModel.getAttachFiles();
                            createAttachFileList();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                //pick images
                case 222:
                    try{
                        isCapture = false;

                        String[] all_path = data.getStringArrayExtra("all_path");

                        ArrayList<String> newPaths = new ArrayList<>();
                        //take the picked paths in reverse order
                        for(int i=all_path.length-1; i>=0; i--){
                            newPaths.add(all_path[i]);
                        }

                        //Check option IS_IMAGE_HD
                        isHD = db.getBoolean("IS_IMAGE_HD", false);

                        attachPhotoOrFileStep1(newPaths);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Takes the first path from the queue, sends it on for upload and removes it from the queue.
     * Only one path is handled per call, so the rest of the list waits in currentPaths for a later
     * call. A null argument keeps the previous queue, but nothing is processed in that case
     * because the size check also requires paths to be non-null.
     */
    private void attachPhotoOrFileStep1(ArrayList<String> paths){
        if(paths != null){
            currentPaths = paths;
        }
        if(paths != null && currentPaths.size() > 0){
            String path = currentPaths.get(0);
            if(HeicConverter.isNeedConvertHeic(path)){
                // If the activity is no longer live, the HEIC file is dropped from the queue
                // without being converted or uploaded.
                if(isLive()){
                    HeicConverter.convertHeicToJpg(path, context, new HeicConverter.ConvertHeicListener() {
                        @Override
                        public void onCompleted(String pathTemp) {
                            attachFileToServerStep2(pathTemp);
                        }
                    });
                }
            } else {
                attachFileToServerStep2(path);
            }
            // The path is removed right after the upload or conversion has been started, not after
            // it finishes. The HEIC conversion callback and AttachFileTask therefore run while the
            // queue already excludes this path.
            if(currentPaths.contains(path)){
                currentPaths.remove(path);
            }
        }
    }

    /**
     * Starts one AttachFileTask per call and keeps only the newest one in attachFileTask. Offline,
     * the file is not uploaded and the user is shown a notice instead.
     */
    private void attachFileToServerStep2(String path){
        if (MyUtils.checkInternetConnection(context)) {
            attachFileTask = new AttachFileTask(path);
            attachFileTask.execute();
        } else {
            MyUtils.showThongBao(context);
        }
    }

    //Replace a sub-task with its updated version
    private void updateSubTask(TaskModel sub){
        if(sub != null){
            // mark the current task not completed if the sub-task is not completed
            boolean completed = sub.isCompleted();
            // One incomplete sub-task is enough to mark the parent incomplete. A completed
            // sub-task never sets the parent to completed here.
            if(!completed){
                taskModel.setCompleted(completed);
                checkBox1.setChecked(completed);
            }
            //Check equals subId then replace
            int index = -1;
            // Sub-tasks are matched by task id. A sub-task id not found in the list is ignored,
            // although its completion effect above has already been applied.
            for(int i=0; i<subtasks.size(); i++){
                TaskModel item = subtasks.get(i);
                if(item.getTaskId() == sub.getTaskId()){
                    index = i;
                    break;
                }
            }
            if(index != -1){
                // The sub-task is replaced in place so the list keeps its order.
                subtasks.remove(index);
                subtasks.add(index, sub);
                createSubTaskList();
                taskModel.setSubTasks(subtasks);
                // Rebuilds the UI from a converted copy of taskModel, not from taskSelected.
                updateUI(MyUtils.convertTaskModel(taskModel));
            }
        }
    }

    //-------------------------------------------------------------------------------------------------------
    // Select Photo,Video, etc..
    //-------------------------------------------------------------------------------------------------------
    private void pickFile(){
        // Read permission is granted so the chosen content URI can be opened after the picker
        // returns.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent
                , context.getResources().getString(R.string.choose_file)), 7);
    }

    private void pickImage(){
        Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
        startActivityForResult(intent, 222);
    }
    //-------------------------------------------------------------------------------------------------------
    // Take Photo
    //-------------------------------------------------------------------------------------------------------
    String mCurrentPhotoPath;
    /**
     * Does nothing if no camera app can handle the intent or the output file cannot be created.
     */
    private void takePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            //Create a file to store the image
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException E) {
                E.printStackTrace();
            }

            if(photoFile != null){
                // The photo is shared through the FileProvider authority. That authority has to
                // match the provider declared for this app, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "fensatec.teamwork.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 6);
            }
        }
    }

    private File createImageFile() throws IOException {
        File image = null;
        try{
            // A timestamp to the second names the file. Two captures within the same second would
            // get the same path.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            String imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/"
                    + imageFileName + ".jpg";

            // Only the File object is created here. The file on disk is written by the camera app.
            image = new File(imagePath);

            //Remember the photo path for the capture result
            mCurrentPhotoPath = image.getAbsolutePath();
        }catch (Exception e){
            e.printStackTrace();
        }

        return image;
    }

    /**
     * A blank string leaves the current colours as they are. Otherwise all swatches are cleared
     * first, then filled in order from the ";"-separated colours.
     */
    private void setColor(String color){
        if(!TextUtils.isEmpty(color)){
            for(int i=0; i<idColor.length; i++){
                viewColor[i].setBackgroundColor(Color.TRANSPARENT);
            }
            if(!TextUtils.isEmpty(color)){
                String[] listColor = color.split(";");
                // At most idColor.length colours are used. Any extra ones are ignored because of
                // the break on the last swatch.
                for(int i=0; i<listColor.length; i++){
                    // Color.parseColor throws IllegalArgumentException for an unparsable entry,
                    // which stops the loop with the remaining swatches left transparent.
                    viewColor[i].setBackgroundColor(Color.parseColor(listColor[i]));
                    if(i == idColor.length - 1)
                        break;
                }
            }
        }
    }

    /**
     * An empty list leaves the swatches unchanged, the same as a blank string in the other
     * overload.
     */
    private void setColor(List<String> listColor){
        if(listColor.size() > 0){
            for(int i=0; i<idColor.length; i++){
                viewColor[i].setBackgroundColor(Color.TRANSPARENT);
            }
            for(int i=0; i<listColor.size(); i++){
                viewColor[i].setBackgroundColor(Color.parseColor(listColor.get(i)));
                if(i == idColor.length - 1)
                    break;
            }
        }
    }

}
