package fensatec.myxteam.activities;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.github.clans.fab.FloatingActionMenu;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.holders.TaskHolder;
import fensatec.myxteam.objects.CorpConfig;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.comment.TaskCommentModel;
import fensatec.myxteam.objects.notify.ScrollToTarget;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.objects.task.TaskProjectModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import java.util.ArrayList;

/**
 * Detail screen for one task, its subtasks and comments; background tasks report back only while
 * isLive() holds, so late results after the screen closes touch no views.
 */
public class MH09_Task_Detail_Activity extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {
	private AppCompatActivity context = this;
	private TextView txt1, txt2, txt3, due_date_label;
	private SmoothProgressBar loading_progress;
	FloatingActionMenu fMenu;
	private MH09_Task_Detail_Comment_Adapter commentAdapter;
	private CheckBox checkBox1;
	private WebServices services;
	private UserModel user;
	private long taskId = 0;
	private String subTaskName = "", comment = "";
	private ScrollToTarget scrollToTarget;
	private boolean isDeleteParentTask = false;
	private int[] functions = { R.string.take_picture,
			R.string.attach_file, R.string.google_drive, };

	private int[] icons = { R.drawable.ic_camera, R.drawable.ic_attachment_plus,
			R.drawable.drive_small };
	private ProjectTaskModel taskSelected;

	private ArrayList<TaskModel> subtasks = new ArrayList<TaskModel>();

	TaskCommentModel replyToComment;
	private CorpConfig corpConfig;

	private int roleProject, roleTeam, roleTask;
	private boolean isProjectPublic;

	private TaskModel taskModel;
	private boolean isClickSendLocation;

	private class InitTask extends AsyncTask<Void, Void, ReturnResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading_progress.setVisibility(View.GONE);
			fMenu.setVisibility(View.GONE);
		}

		@Override
		protected ReturnResult doInBackground(Void... params) {
			// taskId is first the id the screen was opened with and, after a parent lookup, the
			// parent's id, so later comments, broadcasts and subtask calls all use the parent.
			ReturnResult result = services.GetTaskDetail(taskId);
			if(result != null && result.getErrorCode() == 0) {
				taskModel = (TaskModel) result.getData();
				// A subtask is shown through its parent task
				if(taskModel != null && taskModel.getParentTaskId() > 0) {
					taskId = taskModel.getParentTaskId();
					// If this second lookup fails, result carries the failure while taskModel
					// still holds the subtask; onPostExecute then sees the error code and leaves
					// the screen unfilled.
					result = services.GetTaskDetail(taskId);
					if(result != null && result.getErrorCode() == 0) {
						taskModel = (TaskModel) result.getData();
					}
				}

				// Config is fetched only when the task has a workspace; on any failure corpConfig
				// keeps its earlier value, which may be null.
				if(taskModel != null && taskModel.getWorkspace() != null) {
					ReturnResult corpConfigResult = services.GetEnterpriseConfig(taskModel.getWorkspace().getWorkspaceId());
					if(corpConfigResult != null && corpConfigResult.getErrorCode() == 0 && corpConfigResult.getData() != null) {
						corpConfig = (CorpConfig) corpConfigResult.getData();
					}
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			if (isLive()) {
				loading_progress.setVisibility(View.GONE);
				if (result != null && result.getErrorCode() == 0) {
					// taskModel is set again from result here, so it ends as whatever the last
					// lookup returned, the parent when one was found.
					taskModel = (TaskModel) result.getData();
					if (taskModel != null) {
						TaskProjectModel projectModel = taskModel
								.getProject();
						if (projectModel != null)
							isProjectPublic = projectModel.isPublic();
						// getListMember is called before initData, and the menu is shown only once
						// a task model exists, so actions never run without a task.
						getListMember(taskModel.getProjectId());
						initData(taskModel);
						fMenu.setVisibility(View.VISIBLE);
						ifHaveReminder(taskModel.getTaskReminder());
					}
				}
			}
		}

	}

	private class UpdateTaskComplete extends
			AsyncTask<TaskModel, Void, ReturnResult> {
		TaskModel task;

		@Override
		protected ReturnResult doInBackground(TaskModel... params) {
			// Only the first task given is sent; callers pass exactly one.
			task = params[0];
			WebServices service = new WebServices(context);
			return service.UpdateTaskIsComplete(task.getTaskId(),
					task.isCompleted());
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			if (isLive()) {
				updateWidget();
				// Only a top level task, parentTaskId 0, redraws the header; a subtask toggle only
				// refreshes the widget.
				if(task != null && task.getParentTaskId() == 0) {
					ProjectTaskModel projectTaskModel = MyUtils.convertTaskModel(task);
					updateUI(projectTaskModel);
				}
			}
		}

	}

	private class AddCommentTask extends AsyncTask<Void, Void, ReturnResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected ReturnResult doInBackground(Void... params) {
			ReturnResult result = null;
			if (user != null) {
				// A reply sends the parent comment's id; 0 means a top level comment.
				result = services.AddComment(taskId, comment, replyToComment!=null?replyToComment.getCommentId():0);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			if(isLive()) {
				closeProgress();
				// Cleared on every finish, success or failure, so a location send can be started
				// again.
				isClickSendLocation = false;
				if(result != null) {
					if(result.getErrorCode() == 0) {
						MyUtils.showToast(context, R.string.add_success);
						setReplyUI(null);
						updateWidget();
						final TaskCommentModel commentModel = (TaskCommentModel) result.getData();
						if(commentModel != null) {
							commentAdapter.addItem(commentModel);
							// Scroll target is built as type "COMMENT" plus the new comment's id,
							// so the list jumps to the comment just added.
							scrollToTarget = new ScrollToTarget();
							scrollToTarget.setSubTargetType("COMMENT");
							scrollToTarget.setSubTargetId(String.valueOf(commentModel.getCommentId()));
							checkScrollToComment();
						}

						// Sent even when the returned comment is null, in which case the extra is
						// null too.
						Intent localIntent = new Intent("ACTION_REFRESH_TIMELINE");
						localIntent.putExtra("TASK_ID", taskId);
						localIntent.putExtra("TASK_COMMENT_MODEL", commentModel);
						sendBroadcast(localIntent);
					} else {
						Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	private class SubTaskAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Rows mirror the shared subtasks list; changes to that list need createSubTaskList()
			// before they show.
			return subtasks.size();
		}

		@Override
		public TaskModel getItem(int position) {
			return subtasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return subtasks.get(position).getTaskId();
		}

		@Override
		public View getView(final int position, View convertView,
                            ViewGroup parent) {
			TaskHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.activity_main_content_section_item_row, null);
				holder = new TaskHolder();
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
				holder.text = (RobotoTextView) convertView
						.findViewById(R.id.text);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.img.setVisibility(View.GONE);

				holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
				holder.txt1 = (RobotoTextView) convertView
						.findViewById(R.id.txt1);

				holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
				holder.txt2 = (RobotoTextView) convertView
						.findViewById(R.id.txt2);

				holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
				holder.txt3 = (RobotoTextView) convertView
						.findViewById(R.id.txt3);

				holder.img4 = (ImageView) convertView.findViewById(R.id.img4);
				holder.txt4 = (RobotoTextView) convertView
						.findViewById(R.id.txt4);

				convertView.setTag(holder);
			} else {
				holder = (TaskHolder) convertView.getTag();
			}

			TaskModel model = subtasks.get(position);

			if (model != null) {
				// Role codes come from the server; any one listed value enables the checkbox,
				// otherwise the row is read only.
				if (roleTeam == 6 || roleTeam == 7 || roleProject == 5
						|| roleProject == 7 || roleTask == 7 || roleTask == 3
						|| roleTask == 2) {
					holder.cb.setEnabled(true);
				} else {
					holder.cb.setEnabled(false);
				}

				holder.cb.setChecked(model.isCompleted());
				holder.text.setText(model.getTaskName());
				holder.txt1.setText(model.getAssignedName());
				holder.txt2
						.setText(MyUtils.getDateFromServer2(model.getDueDate()));
				// Counts are the sizes of the attachment and comment lists, so both lists must be
				// non null.
				holder.txt3.setText("" + model.getAttachFiles().size());
				holder.txt4.setText("" + model.getComments().size());

				// A new listener is set on each bind, so a recycled row never reports for its old
				// position. setChecked runs before this, so binding a row does not fire an update.
				holder.cb
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton v,
														 boolean isChecked) {
								if (MyUtils.checkInternetConnection(context)) {
									// The flag is changed on the local model before the request,
									// so the list shows the new state even if the server call
									// fails.
									subtasks.get(position)
											.setCompleted(isChecked);
									new UpdateTaskComplete()
											.executeOnExecutor(
													AsyncTask.THREAD_POOL_EXECUTOR,
													subtasks.get(position));
								} else {
									MyUtils.showThongBao(context);
								}
							}
						});

				holder.text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			}
			return convertView;
		}
	}

	private class CreateSubTask extends AsyncTask<Void, Void, ReturnResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected ReturnResult doInBackground(Void... params) {
			ReturnResult result = null;
			if (user != null && taskSelected != null) {
				// Falls back to the owner when nobody is assigned, as 0 or less counts as no
				// assignee.
				long assignId = taskSelected.getAssignedId() > 0 ? taskSelected
						.getAssignedId() : taskSelected.getOwnerId();

				// A new subtask is due on the current date and starts not completed.
				long duedate = MyUtils.getCurrentDateLongSendtoServer();
				result = services.AddTask(taskSelected.getProjectId(),
						taskSelected.getSectionId(), taskSelected.getTaskId(),
						subTaskName, "", assignId, duedate, false);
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
						MyUtils.showToast(context, R.string.create_success);
						try {
							TaskModel data = (TaskModel) result.getData();
							if (data != null) {
								data.setCompleted(false);
								subtasks.add(data);
							}
							// A new open subtask makes the parent task open again
							taskModel.setSubTasks(subtasks);
							taskModel.setCompleted(false);
							taskSelected.setCompleted(false);
							checkBox1.setChecked(false);
							// Without a connection the parent shows open only on this screen; the
							// server keeps its old state.
							if (MyUtils.checkInternetConnection(context)) {
								new UpdateTaskComplete()
										.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												taskModel);
							} else {
								MyUtils.showThongBao(context);
							}

							ProjectTaskModel projectTaskModel = MyUtils.convertTaskModel(taskModel);
							updateUI(projectTaskModel);
							MyUtils.setTaskOverDeadline(projectTaskModel, context, null, due_date_label);


							createSubTaskList();
							updateWidget();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(context, result.getErrorMessage(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context,
							getResources().getString(R.string.khong_the_lien_lac_voi_may_chu),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private class DeleteTask extends AsyncTask<TaskModel, Void, ReturnResult> {
		TaskModel task;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected ReturnResult doInBackground(TaskModel... params) {
			ReturnResult result = null;
			// A fresh WebServices for this call, not the activity's shared one.
			WebServices services = new WebServices(context);
			if (params != null && params.length > 0) {
				task = params[0];
				// Ids of 0 or less are never sent; result stays null and the user sees the cannot
				// reach server toast.
				if (task != null && task.getTaskId() > 0) {
					result = services.DeleteTask(task.getTaskId());
				}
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
						// Deleting the parent tells listeners via broadcast and closes the screen;
						// deleting a subtask only trims the local list.
						if (isDeleteParentTask) {
							ProjectTaskModel taskModel = MyUtils.convertTaskModel(task);
							Intent localIntent = new Intent("ACTION_DELETE_TASK_MODEL");
							localIntent.putExtra("PROJECT_TASK_MODEL", taskModel);
							sendBroadcast(localIntent);
							finish();
						} else {
							// Removal matches by equals on the same TaskModel passed in, normally
							// the same list object.
							subtasks.remove(task);
							createSubTaskList();
							taskModel.setSubTasks(subtasks);
							ProjectTaskModel projectTaskModel = MyUtils.convertTaskModel(taskModel);
							updateUI(projectTaskModel);
						}
					} else {
						Toast.makeText(context, result.getErrorMessage(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(
							context,
							getResources().getString(R.string.khong_the_lien_lac_voi_may_chu),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	private class AttachFileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// functions and icons are read by the same position, so both arrays must stay the same
			// length and order.
			return functions.length;
		}

		@Override
		public Object getItem(int position) {
			return functions[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
                            ViewGroup parent) {
			// Every row is inflated fresh; the list holds only three items.
			View view = getLayoutInflater().inflate(
					R.layout.mh09_dialog_row, null);
			ImageView iconView = (ImageView) view.findViewById(R.id.img1);
			TextView nameView = (TextView) view.findViewById(R.id.txt1);

			iconView.setImageResource(icons[position]);
			nameView.setText(getResources().getString(
					functions[position]));

			return view;
		}
	}

}
