/*
 * Runs the background work of a task detail screen: setting or clearing the task cover, checking
 * planned dates before a save, fetching a picked remote file, loading project members, and
 * deleting or uploading attachments. Each job is an AsyncTask. Most show a progress indicator in
 * onPreExecute and do the server call in doInBackground. Their onPostExecute touches the UI only
 * while isLive() is true. The jobs share taskSelected, adapterAttachFiles, user and the services
 * field. Cover and delete jobs build their own WebServices from context, while the date, member
 * and upload jobs use the shared field, so that field must be set before they run.
 */
package fensatec.myxteam.activities;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.heic_converter.HeicConverter;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskAttachFileModel;
import fensatec.myxteam.objects.task.TaskPermission;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.sas.FileSas;
import fensatec.myxteam.sas.LinkSas;
import fensatec.myxteam.sas.MediaObject;
import fensatec.myxteam.sas.PostUtils;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import java.io.File;
import java.util.ArrayList;

public class MH09_Task_Detail_Activity_Backup extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {
    /**
     * Alias of the activity itself, passed as the Context for dialogs, toasts and web service
     * objects inside the inner task classes.
     */
    private AppCompatActivity context = MH09_Task_Detail_Activity_Backup.this;
    private SmoothProgressBar loading_progress;
    private WebServices services;
    private AlertDialog.Builder builder;
    private UserModel user;
    private PostUtils postUtils;
    /**
     * Backing list of attachments; DeleteFileTask clears it once the adapter reports no items,
     * before the list view is rebuilt.
     */
    private ArrayList<TaskAttachFileModel> attachFiles = new ArrayList<>();
    private MH09_Task_Detail_Attach_Files_Adapter adapterAttachFiles;
    /**
     * Overwritten by AttachFileTask when an image had to be re-rotated, so afterwards it holds the
     * path of the rewritten bitmap rather than the picked file.
     */
    String mCurrentPhotoPath;
    /**
     * Passed as both target width and height when a rotated image is redrawn before upload.
     */
    private int imageSize;
    private boolean isCapture;
    /**
     * The task shown on screen; its ids key every server call here, and the cover tasks mutate its
     * cover id and URL in place.
     */
    private ProjectTaskModel taskSelected;
    private ArrayList<ProjectMemberModel> memberProject;
    /**
     * Start and due dates as text in dd/MM/yyyy form; CheckPermissionTask parses both with that
     * pattern, so any other format reaches the server as whatever the parser returns.
     */
    private String startDateString;
    private String dueDateString;

    /**
     * Sends the chosen attachment as the new task cover and, on success, mirrors the change
     * locally so the adapter and header show it without reloading the task.
     */
    private class SetCoverTask extends AsyncTask<TaskAttachFileModel, Void, ReturnResult> {
        TaskAttachFileModel file;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(TaskAttachFileModel... params) {
            WebServices services = new WebServices(context);
            // Kept in a field because onPostExecute needs the same file's id and view link to
            // update taskSelected.
            file = params[0];
            return services.SetTaskCover(taskSelected.getTaskId(), file.getFileId(), file.getViewLink());
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                closeProgress();
                if (result != null) {
                    // An error code of 0 means success; any other code shows the server's message
                    // and leaves taskSelected untouched.
                    if (result.getErrorCode() == 0) {
                        MyUtils.showToast(context, R.string.update_success);
                        taskSelected.setCoverFileId(file.getFileId());
                        taskSelected.setCoverUrl(file.getViewLink());
                        // The adapter may not exist yet, so it is refreshed only when present;
                        // updateUI still runs either way.
                        if (adapterAttachFiles != null) {
                            adapterAttachFiles.setProjectTaskModel(taskSelected);
                        }
                        updateUI(taskSelected);
                    } else {
                        Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Removes the cover link for the given attachment on the server and, on success, clears the
     * cover locally in the same way SetCoverTask sets it.
     */
    private class DeleteCoverTask extends AsyncTask<TaskAttachFileModel, Void, ReturnResult> {
        TaskAttachFileModel file;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(TaskAttachFileModel... params) {
            WebServices services = new WebServices(context);
            file = params[0];
            return services.RemoveTaskCover(taskSelected.getTaskId(), file.getFileId());
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                closeProgress();
                if (result != null) {
                    if (result.getErrorCode() == 0) {
                        MyUtils.showToast(context, R.string.update_success);
                        // Cover id 0 and a cleared URL are what the adapter and updateUI receive
                        // after removal.
                        taskSelected.setCoverFileId(0L);
                        taskSelected.setCoverUrl("");
                        if (adapterAttachFiles != null) {
                            adapterAttachFiles.setProjectTaskModel(taskSelected);
                        }
                        updateUI(taskSelected);
                    } else {
                        Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Span whose tap shows its stored text as a toast.
     */
    private class MyClickableSpan extends ClickableSpan {
        private final String mText;


        private MyClickableSpan(final String text) {
            mText = text;
        }


        @Override
        public void onClick(final View widget) {
            MyUtils.showToast(context, mText);
        }
    }

    /**
     * Holder for one log row's views: two text lines and one image.
     */
    public class LogHolder {
        public RobotoTextView txt1;
        public RobotoTextView txt2;
        public ImageView img1;
    }

    /**
     * Asks the server whether the edited start and due dates fit the project and parent task
     * before the task is saved, then saves, asks for confirmation, or refuses.
     */
    private class CheckPermissionTask extends AsyncTask<Void, Void, ReturnResult> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A blocking dialog, not the shared progress bar, so the user cannot edit while the
            // check runs; it is dismissed in onPostExecute.
            dialog = ProgressDialog.show(context, "", getString(R.string.checking));
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            // Without a user or a selected task no request is made; the null result then just
            // closes the dialog with no message.
            if (user != null && taskSelected != null) {
                long startDate = MyUtils.parseDateLongSecond(startDateString, "dd/MM/yyyy");
                long endDate = MyUtils.parseDateLongSecond(dueDateString, "dd/MM/yyyy");
                // The parsed start and end values go with the project id; the second argument is
                // passed as 0.
                return services.CheckTaskDate(taskSelected.getProjectId(), 0L, startDate, endDate);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                dialog.dismiss();
                if (result != null) {
                    if (result.getErrorCode() == 0) {
                        if (result.getData() != null) {
                            TaskPermission data = (TaskPermission) result.getData();
                            if (data != null) {
                                // Both checks passing saves straight away. If either fails, a user
                                // with permission may override after confirming; anyone else gets
                                // only an alert and nothing is saved.
                                if (data.isParentTaskDateOk() && data.isProjectDateOk()) {
                                    modifyTask();
                                } else {
                                    if (data.isHasPermission()) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setTitle(R.string.notify);
                                        builder.setMessage(R.string.project_time_over_notify);
                                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                modifyTask();
                                            }
                                        });
                                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if (taskSelected != null) {
                                                    initDateTask(taskSelected);
                                                }
                                            }
                                        });
                                        // Back-press or outside tap is treated the same as Cancel,
                                        // so the screen is never left holding unsaved dates.
                                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                dialog.dismiss();
                                                if (taskSelected != null) {
                                                    initDateTask(taskSelected);
                                                }
                                            }
                                        });
                                        builder.create().show();
                                    } else {
                                        MyUtils.showAlertDialog(context, R.string.task_time_over_plan);
                                    }
                                }
                            }
                        }
                    } else {
                        // A failed check with an empty message shows nothing beyond closing the
                        // progress dialog.
                        if (!TextUtils.isEmpty(result.getErrorMessage())) {
                            MyUtils.showAlertDialog(context, result.getErrorMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies a file behind a content Uri to a local path with downloadFile, then sends that path
     * into the attach flow.
     */
    private class DownloadGoogleDriveTask extends AsyncTask<Uri, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(Uri... uris) {
            Uri uri = uris[0];
            return downloadFile(uri);
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            if (isLive()) {
                closeProgress();
                // An empty or null path means the copy failed and shows file not found; a path is
                // only uploaded when a connection is available.
                if (!TextUtils.isEmpty(filePath)) {
                    if (MyUtils.checkInternetConnection(context)) {
                        ArrayList<String> paths = new ArrayList<>();
                        // The attach flow takes a list, so the single downloaded path is wrapped
                        // in a one-element list.
                        paths.add(filePath);
                        attachPhotoOrFileStep1(paths);
                    } else {
                        MyUtils.showThongBao(context);
                    }
                } else {
                    MyUtils.showThongBaoWithMessage(context, R.string.file_not_found, false);
                }
            }
        }
    }

    /**
     * Loads the project's members by project id; on success replaces memberProject and then runs
     * checkAcceptAndLeft followed by findAssignee.
     */
    private class GetMembers extends AsyncTask<Long, Void, ReturnResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_progress.setVisibility(View.GONE);
        }

        @Override
        protected ReturnResult doInBackground(Long... params) {
            long projectId = params[0];
            return services.GetProjectMember(projectId, true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            loading_progress.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                if (result != null) {
                    if (result.getErrorCode() == 0) {
                        if (result.getData() != null) {
                            // The payload is cast unchecked to a member list; a failed or empty
                            // reply leaves the previous memberProject in place and skips both
                            // follow-up calls.
                            memberProject = (ArrayList<ProjectMemberModel>) result.getData();
                            checkAcceptAndLeft();
                            findAssignee();
                        }
                    }
                }
                // The bar is hidden whatever the outcome, as long as the screen is still live.
                loading_progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes the given attachments from the task on the server one by one, then removes them from
     * the adapter.
     */
    private class DeleteFileTask extends AsyncTask<Void, Void, ReturnResult> {
        ArrayList<TaskAttachFileModel> files = new ArrayList<>();

        public DeleteFileTask(ArrayList<TaskAttachFileModel> files) {
            this.files = files;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            WebServices services = new WebServices(context);
            ReturnResult result = null;
            try {
                // Calls run in list order and result is overwritten each time, so success below is
                // judged by the last call. An exception stops the loop and returns the last reply
                // received, or null if none.
                for (int i = 0; i < files.size(); i++) {
                    result = services.RemoveAttachFile(files.get(i).getFileId(), taskSelected.getTaskId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                closeProgress();
                if (result != null) {
                    if (result.getErrorCode() == 0) {
                        MyUtils.showToast(context, R.string.delete_success);
                        if (adapterAttachFiles != null) {
                            // Selection is cleared before items are removed so no removed item
                            // stays selected.
                            adapterAttachFiles.cancelSelection();
                            for (int i = 0; i < files.size(); i++) {
                                TaskAttachFileModel model = files.get(i);
                                adapterAttachFiles.deleteItem(model);
                            }
                            // When the adapter is emptied, the backing list is cleared and the
                            // attachment list is rebuilt from scratch; the action buttons are
                            // refreshed in both cases.
                            if (adapterAttachFiles.getItemCount() == 0) {
                                attachFiles.clear();
                                createAttachFileList();
                            }
                            initButtonShow();
                        }
                    } else {
                        Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Uploads one local file and registers it on the task. Images go up in three sizes; other
     * files go up once as a cloud storage blob.
     */
    private class AttachFileTask extends AsyncTask<Void, Integer, ReturnResult> {
        String path = "";

        public AttachFileTask(String path) {
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // A positive value is the size limit that the file exceeds
            int size = values[0];
            if (size > 0) {
                showNotifyLimitUpload(size);
                // Cancelling makes AsyncTask skip onPostExecute, so whenUploadSuccess is not
                // called for an oversized file.
                cancel(true);
            }
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            ReturnResult result = null;
            boolean isImage = MyUtils.isImageUrl(path);
            if (isImage) {
                // A photo with a non-zero rotation, say 90, is redrawn upright at imageSize and
                // saved, and the upload continues from that new path.
                int degree = MyUtils.getRotationForImage(path);
                if (degree != 0) {
                    Bitmap bitmap = MyUtils.handleCameraPhotoCamera(path, degree, imageSize, imageSize, isCapture);
                    mCurrentPhotoPath = MyUtils.saveBitmap(bitmap, path);
                    path = mCurrentPhotoPath;
                }
            }
            // With no user or task nothing is uploaded and a null result goes to
            // whenUploadSuccess.
            if (user != null && taskSelected != null) {
                // The real name is what is registered on the task; the upload name is what the
                // storage link is requested for.
                String fullName = HeicConverter.getRealName(path);
                String fileName = HeicConverter.getNameUpload(path);

                if (isImage) {
                    // The server returns a set of three upload links (full, view and thumbnail)
                    // for this file name within the task and project.
                    ReturnResult data = services.GetAttachFileSAS(fileName, taskSelected.getTaskId(), taskSelected.getProjectId());
                    if (data != null && data.getData() != null) {
                        FileSas fileSas = (FileSas) data.getData();
                        File fileNormal = null;
                        LinkSas linkFile = fileSas.getLink();
                        if (linkFile != null) {
                            // The full image is sent with size 0; the temp file it leaves becomes
                            // the source for the smaller versions.
                            MediaObject media = postUtils.uploadImageToAzure(path, linkFile, 0, isImage);
                            if (media != null) {
                                fileSas.getLink().setMedia(media);
                                fileNormal = media.getFileTemp();
                            }
                        }
                        // The thumbnail is made from the preview if it was uploaded, else from the full image
                        File fileView = fileNormal;
                        LinkSas linkView = fileSas.getViewLink();
                        if (linkView != null && fileNormal != null) {
                            // The view copy is sized 1920 from the full upload's temp file. If the
                            // full upload failed, fileNormal is null and both smaller uploads are
                            // skipped.
                            MediaObject mediaSmall = postUtils.uploadImageToAzure(fileNormal.getAbsolutePath(), linkView, 1920, isImage);
                            if (mediaSmall != null) {
                                fileSas.getViewLink().setMedia(mediaSmall);
                                fileView = mediaSmall.getFileTemp();
                            }
                        }
                        LinkSas linkThumb = fileSas.getThumbLink();
                        if (linkThumb != null && fileView != null) {
                            // The thumbnail is sized 320; its temp file is only marked for
                            // deletion when the process exits.
                            MediaObject mediaThumb = postUtils.uploadImageToAzure(fileView.getAbsolutePath(), linkThumb, 320, isImage);
                            if (mediaThumb != null) {
                                fileSas.getThumbLink().setMedia(mediaThumb);
                                File temp = mediaThumb.getFileTemp();
                                if (temp != null && temp.exists()) {
                                    temp.deleteOnExit();
                                }
                            }
                        }
                        // The attachment is recorded only when all three uploads produced media.
                        // The stored size is the full upload's byte count, along with the cloud
                        // storage id the server gave.
                        if (fileSas.getLink().getMedia() != null
                                && fileSas.getViewLink().getMedia() != null
                                && fileSas.getThumbLink().getMedia() != null) {
                            result = services.AddAttachFile(fullName,
                                    taskSelected.getTaskId(), taskSelected.getProjectId(), fileSas.getLink().getMedia().getLink(),
                                    fileSas.getViewLink().getMedia().getLink(), fileSas.getThumbLink().getMedia().getLink(),
                                    "", fileSas.getLink().getMedia().getSizeInByte(), fileSas.getCloudStorageId());
                        }
                        // The temporary converted file is removed whether or not the attachment
                        // was recorded.
                        HeicConverter.deleteHeicTempFile(path);
                    }
                } else {
                    // Non-image files get a storage name built from project id, task id and upload
                    // name. The server record uses that name with an attach/ prefix as its key.
                    String name = MyUtils.azureCreateAttachLink(taskSelected.getProjectId(), taskSelected.getTaskId(), fileName);
                    String key = "attach/" + name;
                    // A null reply or an empty link ends the upload with a null result; the second
                    // argument is passed as 1.
                    ReturnResult sasLink = services.GetAzureBlobSAS(name, 1);
                    if (sasLink != null) {
                        String link = (String) sasLink.getData();
                        if (!TextUtils.isEmpty(link)) {
                            try {
                                boolean upload = postUtils.uploadToAzure(link, path, fileName);
                                // The file is registered only when the upload reports true;
                                // exceptions during upload or registration are printed and leave
                                // result null.
                                if (upload) {
                                    result = services.AddCloudStorageFile(taskSelected.getProjectId(),
                                            taskSelected.getTaskId(), fullName, key, 4);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                closeProgress();
                // The path passed on is the one finally uploaded, which for a rotated image is the
                // rewritten file.
                whenUploadSuccess(result, path);
            }
        }
    }
}
