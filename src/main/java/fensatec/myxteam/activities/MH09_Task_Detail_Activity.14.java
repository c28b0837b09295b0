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

public class MH09_Task_Detail_Activity extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {

    private UserModel user;
    private ProjectTaskModel taskSelected = null;
    private ArrayList<TaskAttachFileModel> attachFiles = new ArrayList<>();

    private WebServices services;

    private SmoothProgressBar loading_progress;

    private MH09_Task_Detail_Attach_Files_Adapter adapterAttachFiles;

    private PostUtils postUtils;

    private String startDateString, dueDateString;
    private AlertDialog.Builder builder;


    private AppCompatActivity context = this;


    boolean isHD;
    private boolean isCapture;
    String mCurrentPhotoPath;

    private int imageSize;
    private ArrayList<ProjectMemberModel> memberProject;

    /**
     * Asks the server whether the edited start and due dates fit the project and parent task
     * before modifyTask is allowed to run.
     */
    private class CheckPermissionTask extends AsyncTask<Void, Void, ReturnResult> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "", getString(R.string.checking));
        }

        @Override
        protected ReturnResult doInBackground(Void... voids) {
            // startDateString and dueDateString are parsed with the dd/MM/yyyy pattern into
            // seconds; a missing user or task gives null, which onPostExecute treats as nothing to
            // show.
            if (user != null && taskSelected != null) {
                long startDate = MyUtils.parseDateLongSecond(startDateString, "dd/MM/yyyy");
                long dueDate = MyUtils.parseDateLongSecond(dueDateString, "dd/MM/yyyy");
                return services.CheckTaskDate(taskSelected.getProjectId(), 0L, startDate, dueDate);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ReturnResult returnResult) {
            super.onPostExecute(returnResult);
            // The activity may have closed while the request ran; no dialog or UI is touched
            // unless isLive() holds.
            if (isLive()) {
                dialog.dismiss();
                if (returnResult != null) {
                    if (returnResult.getErrorCode() == 0) {
                        if (returnResult.getData() != null) {
                            TaskPermission taskPermission = (TaskPermission) returnResult.getData();
                            if (taskPermission != null) {
                                // Both the parent task and project ranges must be acceptable to
                                // save without asking. Otherwise a user with permission may
                                // confirm the out-of-range dates, and anyone else gets a plain
                                // notice and nothing is saved.
                                if (taskPermission.isParentTaskDateOk() && taskPermission.isProjectDateOk()) {
                                    modifyTask();
                                } else if (taskPermission.isHasPermission()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setTitle(R.string.notify);
                                    builder.setMessage(R.string.project_time_over_notify);
                                    builder.setPositiveButton(R.string.confirm,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    arg0.dismiss();
                                                    modifyTask();
                                                }
                                            });
                                    // Declining or cancelling restores the task's saved dates so
                                    // the edited, rejected values are not left on screen.
                                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                            if (taskSelected != null) {
                                                initDateTask(taskSelected);
                                            }
                                        }
                                    });
                                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface arg0) {
                                            arg0.dismiss();
                                            if (taskSelected != null) {
                                                initDateTask(taskSelected);
                                            }
                                        }
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                } else {
                                    MyUtils.showAlertDialog(context, R.string.task_time_over_plan);
                                }
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(returnResult.getErrorMessage())) {
                            MyUtils.showAlertDialog(context, returnResult.getErrorMessage());
                        }
                    }
                }
            }
        }
    }

    private class MyClickableSpan extends ClickableSpan {

        private final String mText;

        /**
         * Span that shows its text as a toast when tapped.
         */
        private MyClickableSpan(final String text) {
            super();
            mText = text;
        }

        @Override
        public void onClick(final View widget) {
            MyUtils.showToast(context, mText);
        }
    }

    /**
     * Clears the task cover on the server, then resets the local cover id to 0 and the URL to an
     * empty string so the adapter and header stop showing it.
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
                        taskSelected.setCoverFileId(0L);
                        taskSelected.setCoverUrl("");
                        if (adapterAttachFiles != null) {
                            adapterAttachFiles.setProjectTaskModel(taskSelected);
                        }
                        MH09_Task_Detail_Activity.this.updateUI(taskSelected);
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
     * Sets the chosen attachment as cover, using its view link as the cover URL; local state
     * changes only after the server reports error code 0.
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
            file = params[0];
            return services.SetTaskCover(taskSelected.getTaskId(), file.getFileId(), file.getViewLink());
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                closeProgress();
                if (result != null) {
                    if (result.getErrorCode() == 0) {
                        MyUtils.showToast(context, R.string.update_success);
                        taskSelected.setCoverFileId(file.getFileId());
                        taskSelected.setCoverUrl(file.getViewLink());
                        if (adapterAttachFiles != null) {
                            adapterAttachFiles.setProjectTaskModel(taskSelected);
                        }
                        MH09_Task_Detail_Activity.this.updateUI(taskSelected);
                    } else {
                        Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private class DownloadGoogleDriveTask extends AsyncTask<Uri, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(Uri... params) {
            Uri uri = params[0];
            return downloadFile(uri);
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isLive()) {
                MH09_Task_Detail_Activity.this.closeProgress();
                if (!TextUtils.isEmpty(s)) {
                    // The downloaded file goes through the normal attach flow as a one-item list,
                    // but only when a connection is available.
                    if (MyUtils.checkInternetConnection(context)) {
                        ArrayList<String> videos = new ArrayList<>();
                        videos.add(s);
                        attachPhotoOrFileStep1(videos);
                    } else {
                        MyUtils.showThongBao(context);
                    }
                } else {
                    MyUtils.showThongBaoWithMessage(context, R.string.file_not_found, false);
                }
            }
        }
    }

    private class GetMembers extends AsyncTask<Long, Void, ReturnResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar is hidden before, after, and on cancel, so it never stays visible
            // while members load.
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
                if (result != null && result.getErrorCode() == 0) {
                    if (result.getData() != null) {
                        ArrayList<ProjectMemberModel> list = (ArrayList<ProjectMemberModel>) result.getData();
                        // Member list must be stored before checkAcceptAndLeft and findAssignee,
                        // which both read memberProject.
                        memberProject = list;
                        checkAcceptAndLeft();
                        findAssignee();
                    }
                }
                loading_progress.setVisibility(View.GONE);
            }
        }
    }

    private class DeleteFileTask extends AsyncTask<Void, Void, ReturnResult> {

        ArrayList<TaskAttachFileModel> files = new ArrayList<>();

        public DeleteFileTask(ArrayList<TaskAttachFileModel> list) {
            files = list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        /**
         * Files are removed one request at a time and only the last request's result is returned,
         * so success reported in onPostExecute reflects the final file. An exception stops the
         * loop and returns whatever result was last received.
         */
        @Override
        protected ReturnResult doInBackground(Void... params) {
            WebServices services = new WebServices(context);
            ReturnResult result = null;
            try {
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
                            adapterAttachFiles.cancelSelection();
                            for (int i = 0; i < files.size(); i++) {
                                TaskAttachFileModel file = files.get(i);
                                adapterAttachFiles.deleteItem(file);
                            }
                            // When the last attachment is deleted, the backing list is emptied and
                            // the list is rebuilt so the empty state is shown.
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

    private class AttachFileTask extends AsyncTask<Void, Integer, ReturnResult> {
        String path = "";
        double mbSize = 0;
        int limitSize = 0;

        /**
         * fileName is the local path to upload; it may be replaced by a rotated copy in
         * doInBackground.
         */
        public AttachFileTask(String fileName) {
            path = fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        /**
         * Runs on a worker thread. Returns null when there is no user or task, when no SAS data
         * comes back, or when the file is over the size limit; a non-null result is only returned
         * after AddAttachFile was attempted, and even that may be null if the original upload
         * produced no media.
         */
        @Override
        protected ReturnResult doInBackground(Void... params) {
            boolean isImage = MyUtils.isImageUrl(path);
            if (isImage) {
                //-- HANDLE ANH
                mCurrentPhotoPath = path;
                // In non-HD mode a rotated image is re-rendered at imageSize by imageSize and
                // saved, and path is repointed at the saved file so every later step, including
                // the upload name and size check, uses the rotated copy.
                if (!isHD) {
                    int currentRotation = MyUtils.getRotationForImage(path);
                    //--Rotate truoc khi resize
                    if (currentRotation != 0) {
                        //--Resize anh ngay lap tuc
                        Bitmap bitmap = MyUtils.handleCameraPhotoCamera(path, currentRotation, imageSize, imageSize, isCapture);
                        path = MyUtils.saveBitmap(bitmap, path);
                        mCurrentPhotoPath = path;
                    }
                }
            }
            if (user != null && taskSelected != null) {
                String fileName = HeicConverter.getRealName(path);
                String nameUpload = HeicConverter.getNameUpload(path);
                //--GET SAS LINK
                ReturnResult returnResultSas = services.GetAttachFileSAS(nameUpload,
                        taskSelected.getTaskId(), taskSelected.getProjectId());
                if (returnResultSas != null) {
                    if (returnResultSas.getData() != null) {
                        FileSas fileSas = (FileSas) returnResultSas.getData();
                        mbSize = MyUtils.getFileSizeMb(new File(path).length());
                        limitSize = fileSas.getMaxFileSize();

                        // A positive server limit is enforced by returning null; onPostExecute
                        // then compares mbSize with limitSize to show the limit notice instead of
                        // a generic failure. A limit of zero or less means no size check.
                        if (fileSas.getMaxFileSize() > 0 && mbSize > fileSas.getMaxFileSize()) {
                            return null;
                        }
                        ReturnResult result = null;
                        File fileTemp = null;
                        LinkSas link = fileSas.getLink();
                        if (link != null) {
                            MediaObject mediaObject = postUtils.uploadImageToAzure(path, link, 0, isImage);
                            if (mediaObject != null) {
                                fileSas.getLink().setMedia(mediaObject);
                                fileTemp = mediaObject.getFileTemp();
                            }
                        }
                        // Each image rendition is built from the temp file of the previous upload:
                        // the original's temp feeds the 1920 view upload, whose temp feeds the 320
                        // thumbnail upload. If any step yields no temp file the later renditions
                        // are skipped.
                        if (isImage) {
                            LinkSas viewLink = fileSas.getViewLink();
                            if (viewLink != null && fileTemp != null) {
                                MediaObject mediaViewObj = postUtils.uploadImageToAzure(fileTemp.getAbsolutePath(),
                                        viewLink, 1920, isImage);
                                if (mediaViewObj != null) {
                                    fileSas.getViewLink().setMedia(mediaViewObj);
                                    fileTemp = mediaViewObj.getFileTemp();
                                }
                            }
                            LinkSas thumbLink = fileSas.getThumbLink();
                            if (thumbLink != null && fileTemp != null) {
                                MediaObject mediaThumbObj = postUtils.uploadImageToAzure(fileTemp.getAbsolutePath(),
                                        thumbLink, 320, isImage);
                                if (mediaThumbObj != null) {
                                    fileSas.getThumbLink().setMedia(mediaThumbObj);
                                    fileTemp = mediaThumbObj.getFileTemp();
                                    if (fileTemp != null && fileTemp.exists()) {
                                        // Only the last temp file in the chain is scheduled for
                                        // removal, and only at VM exit.
                                        fileTemp.deleteOnExit();
                                    }
                                }
                            }
                        }
                        // View and thumb URLs default to empty strings so non-image files, or
                        // images whose renditions failed, can still be registered.
                        String viewUrl = "";
                        if (fileSas.getViewLink().getMedia() != null) {
                            viewUrl = fileSas.getViewLink().getMedia().getLink();
                        }
                        String thumbUrl = "";
                        if (fileSas.getThumbLink().getMedia() != null) {
                            thumbUrl = fileSas.getThumbLink().getMedia().getLink();
                        }
                        //--Upload link
                        if (fileSas.getLink().getMedia() != null) {
                            result = services.AddAttachFile(
                                    fileName,
                                    taskSelected.getTaskId(), taskSelected.getProjectId(),
                                    fileSas.getLink().getMedia().getLink(),
                                    viewUrl,
                                    thumbUrl, "", fileSas.getLink().getMedia().getSizeInByte(),
                                    fileSas.getCloudStorageId()
                            );
                        }
                        // Runs whether or not AddAttachFile was called, so the converted temp file
                        // is cleaned up after any upload attempt that got past the size check.
                        HeicConverter.deleteHeicTempFile(path);
                        return result;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                closeProgress();
                // A null result here covers every failure above, so the limit notice is shown only
                // when both sizes were actually read and the file exceeded the limit; other
                // failures stay silent.
                if (result != null) {
                    whenUploadSuccess(result, path);
                } else {
                    if (limitSize > 0 && mbSize > 0) {
                        if (mbSize > limitSize) {
                            showNotifyLimitUpload(limitSize);
                        }
                    }
                }
            }
        }
    }

    /**
     * View holder for a row with two text views and one image.
     */
    public class LogHolder {
        public RobotoTextView txt1, txt2;
        public ImageView img1;
    }
}
