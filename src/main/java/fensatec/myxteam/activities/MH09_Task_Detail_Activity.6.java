package fensatec.myxteam.activities;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.hall.emojimap.EmojiMapUtil;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.StorageUri;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.holders.TaskHolder;
import fensatec.myxteam.objects.CorpConfig;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskAttachFileModel;
import fensatec.myxteam.objects.task.TaskCopyMove;
import fensatec.myxteam.objects.task.TaskLogModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.utils.Utils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;
import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;

public class MH09_Task_Detail_Activity extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {

	private AppCompatActivity context = this;

	private long userId = 0, taskIdReminder = 0;
	private String taskNameReminder = "";

	private Hashtable<String, String> actions = new Hashtable<>();

	private ArrayList<TaskModel> subtasks = new ArrayList<TaskModel>();
	private ArrayList<TaskLogModel> logs = new ArrayList<>();
	private TaskModel taskModel;

	private CorpConfig corpConfig;
	private UpdateTask updateTask;
	private DeleteFileTask deleteFileTask;

	@BindView(R.id.btnShow)
	Button btnShow;

	private LinearLayout list1;

	private RecyclerView rvAttachFile;
	private ArrayList<TaskAttachFileModel> attachFiles = new ArrayList<>();
	ArrayList<String> currentPaths;
	private ImageView imgGroup1, imgGroup2, imgGroup4;
	private RobotoTextView txtGroup2;
	private RobotoTextView txtGroup4;
	private LinearLayout list4;
	private NestedScrollView scrollView;
	AlertDialog dialog;
	private AlertDialog.Builder builder;

	private int roleTeam, roleProject, roleTask;

	private MH09_Task_Detail_Attach_Files_Adapter adapterAttachFiles;
	private boolean isShowAll = false;

	private ProjectTaskModel taskSelected;

	private CheckBox checkBox1;
	private TextView txt1, txt2;

	/**
	 * Holds the views of one log row while it is filled.
	 */
	public class LogHolder {
		public ImageView img1;
		public RobotoTextView txt1, txt2;
	}

	/**
	 * Rebuilds every subtask row from scratch on each call. Any exception is printed and leaves
	 * the list as far as it got.
	 */
	private void createSubTaskList() {
		try {
			if (isLive()) {
				list1.removeAllViews();
				int picSizeSmall = MH09_Task_Detail_Activity.this.getResources()
						.getDimensionPixelSize(R.dimen.avatar_size_small);
				if (subtasks.size() > 0) {
					// The expand/collapse helper is called only while the list is hidden, so a
					// list the user already opened is left as it is.
					if (list1.getVisibility() == View.GONE) {
						setImageFollowList(list1, imgGroup1);
					}

					boolean isOnlyFollower = isOnlyFollower();

					for (int i = 0; i < subtasks.size(); i++) {
						final TaskModel t = subtasks.get(i);
						final int position = i;
						View row = MH09_Task_Detail_Activity.this.getLayoutInflater()
								.inflate(R.layout.mh09_sub_task_item, null);

						final TaskHolder taskHolder = new TaskHolder();
						taskHolder.cb = (CheckBox) row.findViewById(R.id.cb);
						taskHolder.text = (RobotoTextView) row.findViewById(R.id.text);
						taskHolder.text1 = (TextView) row.findViewById(R.id.text1);
						taskHolder.img = (ImageView) row.findViewById(R.id.imgRemove);
						taskHolder.imgReminder = (ImageView) row.findViewById(R.id.imgReminder);
						taskHolder.imgMoveCopy = (ImageView) row.findViewById(R.id.imgMoveCopy);

						taskHolder.img1 = (ImageView) row.findViewById(R.id.img1);
						taskHolder.txt1 = (RobotoTextView) row.findViewById(R.id.txt1);
						taskHolder.img2 = (ImageView) row.findViewById(R.id.img2);
						taskHolder.txt2 = (RobotoTextView) row.findViewById(R.id.txt2);

						taskHolder.linearContent = (LinearLayout) row.findViewById(R.id.linearContent);

						taskHolder.text.setText(MyUtils.getText(t.getTaskName()));
						taskHolder.cb.setChecked(t.isCompleted());

						// A completed parent forces every subtask to show as completed, and the
						// model is changed too. This happens before the change listener is
						// attached, so no update request is sent for it.
						if (taskSelected != null && taskSelected.isCompleted()) {
							t.setCompleted(true);
							taskHolder.cb.setChecked(t.isCompleted());
						}

						if (!TextUtils.isEmpty(t.getDescription())) {
							taskHolder.text1.setText(t.getDescription());
						} else {
							taskHolder.text1.setVisibility(View.GONE);
						}

						if (!TextUtils.isEmpty(t.getAssignedName())) {
							taskHolder.img1.setVisibility(View.VISIBLE);
							taskHolder.txt1.setVisibility(View.VISIBLE);
							taskHolder.txt1.setText(MyUtils.getText(t.getAssignedName()));

							if (!TextUtils.isEmpty(t.getAssignedAvatar())) {
								GlideUtils.Companion.loadImage(taskHolder.img1, t.getAssignedAvatar(), picSizeSmall, true,
								R.drawable.ic_user_2,false,  true);
							}
						} else {
							taskHolder.img1.setVisibility(View.GONE);
							taskHolder.txt1.setVisibility(View.GONE);
						}

						if (!TextUtils.isEmpty(t.getDueDate())) {
							taskHolder.img2.setVisibility(View.VISIBLE);
							taskHolder.txt2.setVisibility(View.VISIBLE);

							String dateStart = MyUtils.getText(MyUtils.getDateFromServer2(t.getStartDate()));
							String dateEnd = MyUtils.getText(MyUtils.getDateFromServer2(t.getDueDate()));
							// A range is shown only when a start date exists and differs from the
							// due date, for example "01/02/2024 - 05/02/2024". When both are the
							// same day, only the due date is shown.
							if (!TextUtils.isEmpty(dateStart) && !dateStart.equalsIgnoreCase(dateEnd)) {
								dateEnd = dateStart + " - " + dateEnd;
							}

							taskHolder.txt2.setText(dateEnd);
							MyUtils.setTaskOverDeadline(t.getProjectTaskModelSimple(), context, taskHolder.img2,
									taskHolder.txt2);
						} else {
							taskHolder.img2.setVisibility(View.GONE);
							taskHolder.txt2.setVisibility(View.GONE);
						}

						final TaskHolder finalTaskHolder = taskHolder;
						// The listener is registered after the initial setChecked calls, so it
						// fires only on user toggles.
						taskHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (MyUtils.checkInternetConnection(context)) {
									// The index captured when the row was built is used. It stays
									// valid only while subtasks is not reordered before the list
									// is rebuilt.
									subtasks.get(position).setCompleted(isChecked);
									new UpdateTaskComplete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
											subtasks.get(position));
									taskModel.setSubTasks(subtasks);
									// Unticking a subtask also clears the parent's completion and
									// its checkbox. Ticking never marks the parent complete from
									// here.
									if (!isChecked) {
										taskModel.setCompleted(isChecked);
										checkBox1.setChecked(isChecked);
									}

									ProjectTaskModel taskMode = MyUtils.convertTaskModel(taskModel);
									updateUI(taskMode);

								} else {
									MyUtils.showThongBao(context);
								}

								// This runs whether or not the update was sent, so the deadline
								// styling is refreshed even when offline.
								MyUtils.setTaskOverDeadline(t.getProjectTaskModelSimple(),
										MH09_Task_Detail_Activity.this.context, finalTaskHolder.img2,
										finalTaskHolder.txt2);

							}
						});

						taskHolder.img.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								confirmDeleteTask(t, false);
							}
						});

						// A reminder counts as set only when its id is positive. The icon is
						// tinted yellow when set and grey otherwise.
						if (t.getTaskReminder() != null && t.getTaskReminder().getReminderId() > 0) {
							taskHolder.imgReminder.setColorFilter(
									ContextCompat.getColor(context, R.color.material_light_yellow_700));
						} else
							taskHolder.imgReminder
									.setColorFilter(ContextCompat.getColor(context, R.color.main_color_grey_700));

						taskHolder.imgReminder.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The id and name are kept in fields so they are still available
								// when the reminder result comes back.
								taskIdReminder = t.getTaskId();
								taskNameReminder = t.getTaskName();
								getReminder(taskIdReminder);
							}
						});

						taskHolder.linearContent.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								updateTask(t, t.isCanEditSubTask(), t.isAssignedNotAllowChange());
							}
						});

						if (isOnlyFollower) {
							taskHolder.cb.setEnabled(false);
							taskHolder.img.setVisibility(View.INVISIBLE);
							taskHolder.imgReminder.setVisibility(View.INVISIBLE);
							t.setCanEditSubTask(false);
						}

						// This grant runs after the follower restriction above, so any of these
						// roles, or owning the subtask, restores the checkbox, delete and reminder
						// controls even for a follower.
						if (roleTeam == 6 || roleTeam == 7 || roleProject == 5 || roleProject == 7 || roleTask == 7
								|| roleTask == 3 || roleTask == 2 || userId == t.getOwnerId()) {
							taskHolder.cb.setEnabled(true);
							taskHolder.img.setVisibility(View.VISIBLE);
							taskHolder.imgReminder.setVisibility(View.VISIBLE);
							t.setCanEditSubTask(true);
						}

						// The assignee can always tick the checkbox, even when the earlier checks
						// disabled it. Editing is only taken back when the company config forbids
						// assignees from changing tasks and the assignee holds none of the
						// overriding roles and is not the owner.
						if (userId == t.getAssignedId()) {
							taskHolder.cb.setEnabled(true);
							t.setCanEditSubTask(true);

							if (userId != t.getOwnerId() && roleTeam != 6 && roleTeam != 7 && roleProject != 5
									&& roleProject != 7 && roleTask != 7) {
								if (corpConfig != null && corpConfig.isAssignedNotAllowChange()) {
									t.setCanEditSubTask(false);
									t.setAssignedNotAllowChange(true);

								}
							}
						}

						final TaskHolder finalTaskHolder1 = taskHolder;
						taskHolder.imgMoveCopy.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The first argument is true only when the remove button is hidden
								boolean canRemove = finalTaskHolder1.img.getVisibility() == View.VISIBLE;
								// The parent id, project, workspace and section are passed so the
								// copy/move screen knows where the subtask comes from.
								TaskCopyMove taskCopyMove = new TaskCopyMove(!canRemove, userId, t.getTaskId(),
										t.getParentTaskId(), true, taskModel.getProjectId(),taskModel.getWorkspace().getWorkspaceId(),taskModel.getSectionId());
								Intent intent = new Intent(context, MH48_CopyMoveTaskActivity.class);
								intent.putExtra("TASK_COPY_MOVE", taskCopyMove);
								startActivity(intent);
							}
						});

						list1.addView(row);
					}

					checkScrollToSubTask();
				}
			}
		} catch (
				Exception e) {
			e.printStackTrace();
		}
	}

	private void createAttachFileList() {
		if (isLive()) {

			// The adapter and the show-all toggle are set up only once a task is selected. The
			// visibility of the section header below is decided either way.
			if (taskSelected != null) {
				boolean isOnlyFollower = isOnlyFollower();

				adapterAttachFiles = new MH09_Task_Detail_Attach_Files_Adapter(context, attachFiles, isOnlyFollower,
						taskSelected, userId, new MH09_Task_Detail_Attach_Files_Adapter.OnChangeItemListener() {
					@Override
					public void onItemChange(int count) {

					}
				});
				rvAttachFile.setAdapter(adapterAttachFiles);
				checkScrollToFile();
				initButtonShow();
				btnShow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tap flips between showing all files and the shortened list.
						isShowAll = !isShowAll;
						initButtonShow();
					}
				});

			}
			// Header and arrow are hidden when no file is attached.
			if (attachFiles.size() > 0) {
				txtGroup2.setVisibility(View.VISIBLE);
				if (rvAttachFile.getVisibility() == View.GONE) {
					setImageFollowList(rvAttachFile, imgGroup2);
				}

			} else {
				imgGroup2.setVisibility(View.GONE);
				txtGroup2.setVisibility(View.GONE);
			}

		}
	}

	private void createLogList() {
		if (isLive()) {
			list4.removeAllViews();
			int picSizeSmall = MH09_Task_Detail_Activity.this.getResources()
					.getDimensionPixelSize(R.dimen.avatar_size_small);
			// An empty log hides the log header and arrow.
			if (logs.size() > 0) {
				imgGroup4.setVisibility(View.VISIBLE);
				txtGroup4.setVisibility(View.VISIBLE);
				for (int i = 0; i < logs.size(); i++) {
					if (context != null) {
						TaskLogModel log = logs.get(i);
						View row = context.getLayoutInflater().inflate(R.layout.mh09_log_row, null);
						LogHolder logHolder = new LogHolder();
						logHolder.txt1 = (RobotoTextView) row.findViewById(R.id.txt1);
						logHolder.txt2 = (RobotoTextView) row.findViewById(R.id.txt2);
						logHolder.img1 = (ImageView) row.findViewById(R.id.img1);

						// Log actions are looked up in the actions table. An unknown code falls
						// back to the raw action string.
						String action = actions.get(log.getAction());
						if (TextUtils.isEmpty(action))
							action = log.getAction();

						String object = Utils.replaceAtMentionsWithLinks(log.getObject());
						object = Utils.textToHtmlConvertingURLsToLinks(object);
						object = EmojiMapUtil.replaceCheatSheetEmojis(object);
						// The whole line is rendered through Html.fromHtml, so the user name and
						// object appear in bold around the action text.
						String text = "<b>" + log.getUserName() + "</b> " + action + " <b>" + object + "</b>";
						// Task and project names are appended only when the log carries a task
						// name.
						if (log.getTaskName() != null) {
							text += " - " + log.getTaskName() + " - " + log.getProjectName();
						}
						logHolder.txt1.setText(Html.fromHtml(text));

						logHolder.txt2.setText(MyUtils.parseDate(log.getCreateDateUnix(), "dd/MM/yyyy HH:mm"));

						if (!TextUtils.isEmpty(log.getAvatar())) {
							try {
								GlideUtils.Companion.loadImage(logHolder.img1, log.getAvatar(),
										picSizeSmall, true, R.drawable.ic_user_2,false,  true);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

						list4.addView(row);
					}
				}
			} else {
				txtGroup4.setVisibility(View.GONE);
				imgGroup4.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * A null result is reported as a missing file. A non-zero error code shows the server message
	 * only through the debug toast.
	 */
	private void whenUploadSuccess(ReturnResult returnResult, String file) {
		if (returnResult != null) {
			if (returnResult.getErrorCode() == 0) {
				// The finished file is dropped from the pending paths and the next step continues
				// with whatever remains.
				if (currentPaths.contains(file)) {
					currentPaths.remove(file);
				}
				attachPhotoOrFileStep1(currentPaths);
				MyUtils.showToast(context, R.string.upload_success);
				int y = (int) rvAttachFile.getY();
				scrollView.smoothScrollTo(0, y);
				TaskAttachFileModel fileModel = (TaskAttachFileModel) returnResult.getData();
				if (adapterAttachFiles != null) {
					// An empty adapter means the file section was never shown, so the list is
					// rebuilt to make the header and toggle visible. Otherwise the item is added
					// in place.
					if (adapterAttachFiles.getItemCount() == 0) {
						attachFiles.add(fileModel);
						createAttachFileList();
					} else {
						adapterAttachFiles.addItem(fileModel);
						initButtonShow();
						rvAttachFile.post(new Runnable() {
							@Override
							public void run() {
								// Posted so the scroll runs after the RecyclerView has laid out
								// the new item.
								rvAttachFile.smoothScrollToPosition(0);
							}
						});
					}
				}
			} else {
				MyUtils.showToastDebug(context, returnResult.getErrorMessage());
			}
		} else {
			MyUtils.showToast(context, R.string.file_not_found);
		}
	}

	// Uploads the local file to the blob behind the SAS link, then sets its content type
	private void uploadToAzure(String link, String fileLocalPath, String fileName) {
		if (!TextUtils.isEmpty(link)) {
			try {
				URI resourceUri = URI.create(link);
				StorageUri storageUri = new StorageUri(resourceUri);
				CloudBlockBlob block = new CloudBlockBlob(storageUri);
				block.openOutputStream();
				File source = new File(fileLocalPath);
				FileInputStream fileInputStream = new FileInputStream(source);
				// The byte count given is the file's length at this moment.
				block.upload(fileInputStream, source.length());

				// Everything up to the last dot is stripped, so "report.final.pdf" gives "pdf". A
				// name without a dot is passed through whole.
				String extension = fileName.replaceAll("^.*\\.", "");
				String contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				if (contentType != null) {
					block.getProperties().setContentType(contentType);
					block.uploadProperties();
				} else {
					block.getProperties().setContentType("application/octet-stream");
					block.uploadProperties();
				}
			} catch (StorageException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void confirmDeleteAttachFile(final TaskAttachFileModel file) {
		if (file != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(MH09_Task_Detail_Activity.this.getResources().getString(R.string.notify));
			builder.setMessage(
					MH09_Task_Detail_Activity.this.getResources().getString(R.string.file_delete_notify));
			builder.setPositiveButton(MH09_Task_Detail_Activity.this.getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// The dialog is dismissed before the delete starts. The single file is
							// wrapped in a list because deleteFile takes a batch.
							dialog.dismiss();
							ArrayList<TaskAttachFileModel> files = new ArrayList<>();
							files.add(file);
							deleteFile(files);
						}
					});
			builder.setNegativeButton(MH09_Task_Detail_Activity.this.getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
		}
	}

	private void deleteFile(ArrayList<TaskAttachFileModel> files) {
		if (MyUtils.checkInternetConnection(MH09_Task_Detail_Activity.this.context)) {
			// A null or empty list sends nothing.
			if (files != null && files.size() > 0) {
				// Only one delete runs at a time. A request made while a delete is still pending
				// or running is dropped.
				if (deleteFileTask == null) {
					deleteFileTask = new DeleteFileTask(files);
					deleteFileTask.execute();
				} else if (deleteFileTask.getStatus() == AsyncTask.Status.FINISHED) {
					deleteFileTask = new DeleteFileTask(files);
					deleteFileTask.execute();
				}
			}
		} else {
			MyUtils.showThongBao(MH09_Task_Detail_Activity.this.context);
		}
	}

	private class UpdateTaskComplete extends AsyncTask<TaskModel, Void, ReturnResult> {
		TaskModel task;

		@Override
		protected ReturnResult doInBackground(TaskModel... args) {
			task = args[0];
			return new WebServices(MH09_Task_Detail_Activity.this.context).UpdateTaskIsComplete(task.getTaskId(),
					task.isCompleted());
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			// The result arrives after the activity may have been closed, so the UI is left alone
			// then.
			if (!MH09_Task_Detail_Activity.this.isLive()) {
				return;
			}
			updateWidget();
			// Only a top-level task, one whose parent id is 0, refreshes the detail header from
			// this result.
			if (task != null && task.getParentTaskId() == 0) {
				ProjectTaskModel ptm = MyUtils.convertTaskModel(task);
				updateUI(ptm);
			}
		}
	}
}
