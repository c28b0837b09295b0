/*
 * Shows one sub task, lets a permitted user edit its title, description, assignee, followers,
 * completion and date range, and sends the changes to the server. onCreate reads the task and the
 * project member list from the intent extras, fills the views, and decides what stays enabled from
 * team, project and task role codes. The assignee and follower pickers answer through
 * onActivityResult, and dates come from a two-spinner dialog with an optional calendar dialog;
 * each of these writes shared fields such as assigneeId, followers, startDateString, dueDateString
 * and isModify. Saving first runs CheckPermissionTask to test the dates against the project and
 * parent task, then UpdateTask posts followers and fields, while the completion checkbox posts on
 * its own through UpdateTaskComplete.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import fensatec.myxteam.font.RobotoEditText;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskFollowerModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.objects.task.TaskPermission;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.permission.Permission;
import fensatec.myxteam.utils.LinkUtils;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.utils.RegexUtils;
import fensatec.myxteam.views.MySpinner;
import fensatec.myxteam.views.MyWebViewLollipop;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Detail screen for one sub task; onClick dispatches by view id for the back image, edit image,
 * assignee views, due date label and follower strip.
 */
public class MH09_Sub_Task_Detail_Activity extends Activity implements
		View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; only
	 * CHOOSE_ASSIGNEE and CHOOSE_FOLLOWERS are handled there.
	 */
	public static final int CHOOSE_ASSIGNEE = 1;
	
	public static final int CHOOSE_PROJECT = 2;

	public static final int CHOOSE_DUE_DATE = 3;

	public static final int CHOOSE_FOLLOWERS = 4;

	/**
	 * Refers to this activity, so the anonymous listeners and the AsyncTask inner classes can use
	 * it for dialogs, toasts and intents.
	 */
	private Activity context = MH09_Sub_Task_Detail_Activity.this;

	private LayoutInflater inflater;

	private UserModel user;

	private WebServices services;

	private ImageView imgBack;

	private ImageView assignee_icon;

	private LinearLayout linearFollower;

	private LinearLayout linearButton;

	private MySpinner spinner1;

	private MySpinner spinner2;

	private CheckBox checkBox1;

	private ImageView btnCancel;

	private ImageView btnSave;

	private SharedPreferences sp;

	private String title = "";

	private String description = "";

	private ImageView imgEdit;

	private ScrollView scrollView;

	private EditText txtDescription1;

	private MyWebViewLollipop txtDescription2;

	private TextView txtAssignee;

	private TextView txtAssigneeTitle;

	private MaterialCalendarView calendarView;

	private ProjectTaskModel taskSelected;

	/**
	 * Team role code, read from the TEAM_PERMISSION extra; compared with fixed codes in
	 * isOnlyFollower.
	 */
	private int roleTeam = 0;

	/**
	 * Project role code, read from shared preferences under PROJECT_PERMISSION with default 0.
	 */
	private int roleProject = 0;

	/**
	 * Role of the current user in this task, computed by Permission.getRoleTASK near the end of
	 * onCreate.
	 */
	private int roleTask = 0;

	// Flag for checking if this task is really modified and need to update
	private boolean isModify = false;

	// Sub task name
	private RobotoEditText txtTitle;

	// Label for set due date
	private RobotoTextView due_date_label;

	private String subTaskName = "";

	private String comment = "";

	// Assignee user id
	private long assigneeId = 0;

	private ProjectMemberModel assignee = null;

	private UserProjectModel project = null;

	/**
	 * Set when the save was started by the back action; UpdateTask finishes the activity after a
	 * successful update only when this is true.
	 */
	private boolean isBack = false;

	// Followers
	private ArrayList<Long> followers = new ArrayList<Long>();

	// Task followers
	private ArrayList<TaskFollowerModel> taskFollowers = new ArrayList<TaskFollowerModel>();

	// Member inside project
	private ArrayList<ProjectMemberModel> memberProject = new ArrayList<ProjectMemberModel>();

	/**
	 * Written by the date spinners for the preset items; the code here never reads them back.
	 */
	private int positionTextFrom = 0;

	private int positionTextTo = 0;

	/**
	 * Start at 3 and become 4 when the custom item is chosen; the calendar cancel handler compares
	 * the current spinner position with them to decide whether to set isFirst1 or isFirst2.
	 */
	private int positionDateFrom = 3;

	private int positionDateTo = 3;

	/**
	 * When true, the next selection of the custom item (position 4) only shows the stored start
	 * date instead of opening the calendar; the flag is consumed by that selection.
	 */
	private boolean isFirst1 = false;

	/**
	 * Same role as isFirst1, for the due date spinner.
	 */
	private boolean isFirst2 = false;

	/**
	 * Guards the mirrored "none" selection: the spinner chosen first sets it and selects position
	 * 0 on the other, whose handler sees it set and only clears it, so the two spinners do not
	 * keep selecting each other.
	 */
	private boolean isNoSelect = false;

	/**
	 * Start day string with format dd/MM/yyyy
	 */
	private String startDateString = "";

	/**
	 * Due day string with format dd/MM/yyyy
	 */
	private String dueDateString = "";

	/**
	 * Millisecond forms of startDay and endDay, kept in step by initStartDate, initEndDate and
	 * chooseDate; the OK handler of the date dialog compares them.
	 */
	private long startDateLong = 0;

	private long dueDateLong = 0;

	private Date startDay;

	private Date endDay;

	/**
	 * Held so checkPermission and updateSubTask start a new task only when none exists or the last
	 * one has FINISHED.
	 */
	private UpdateTask updateTask;

	private CheckPermissionTask checkPermissionTask;

	private boolean isClickLink = false;

	/**
	 * Screen size from getWidthHeightScreen; the width is passed to LinkUtils.parseDescription
	 * when the description HTML is built.
	 */
	private int widthScreen = 0;

	private int heightScreen = 0;

	/**
	 * From the IS_CAN_EDIT extra, default false; gates the edit image and the assignee, follower
	 * and date pickers in onClick.
	 */
	private boolean isCanEdit;

	// Flag for checking reload main task or change sub task
	private boolean isNeedReloadMainTask = false;

	/**
	 * Comma separated follower names
	 */
	private String follower_array_string;

	/**
	 * From the IS_ASSIGNEE_NOT_ALLOW_CHANGE extra; when true, assignee and followers are locked at
	 * the end of onCreate.
	 */
	private boolean isAssignNotChange = false;

	/**
	 * Builds the views in read mode, loads the task from the extras, then applies role locks; the
	 * role checks come last so they override the enabled states set while filling the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mh09_sub_task_detail);
		// Web service client used by CheckPermissionTask and UpdateTask.
		services = new WebServices(this);
		sp = getSharedPreferences(
				getResources().getString(R.string.preference_file_key),
				Context.MODE_PRIVATE);
		user = MyUtils.getUserModelFromFile(context);
		inflater = getLayoutInflater();
		sp = getSharedPreferences(
				getResources().getString(R.string.preference_file_key),
				Context.MODE_PRIVATE);
		// Missing key gives 0, which isOnlyFollower treats like any code outside its list.
		roleProject = sp.getInt("PROJECT_PERMISSION", 0);
		follower_array_string = getResources().getString(R.string.followers);

		txtTitle = findViewById(R.id.txtTitle);
		// The title stays read-only until the edit image is tapped.
		txtTitle.setEnabled(false);

		due_date_label = findViewById(R.id.due_date_label);

		imgBack = findViewById(R.id.imgBack);

		linearFollower = findViewById(R.id.linearFollowers);

		checkBox1 = findViewById(R.id.checkBox1);

		scrollView = findViewById(R.id.scrollView1);

		assignee_icon = findViewById(R.id.assignee_icon);

		txtAssignee = findViewById(R.id.txtAssignee);

		txtAssigneeTitle = findViewById(R.id.txtAssigneeTitle);
		// Tapping the assignee title forwards to txtAssignee, so it goes through the same onClick
		// branch and the same isCanEdit check.
		txtAssigneeTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				txtAssignee.performClick();
			}
		});

		imgBack.setOnClickListener(this);

		assignee_icon.setOnClickListener(this);

		txtAssignee.setOnClickListener(this);

		due_date_label.setOnClickListener(this);

		linearFollower.setOnClickListener(this);

		// Get width and height of screen
		getWidthHeightScreen(this);

		linearButton = findViewById(R.id.linearButton);

		btnSave = findViewById(R.id.imgSave);

		btnCancel = findViewById(R.id.imgCancel);

		imgEdit = findViewById(R.id.imgEdit);
		imgEdit.setOnClickListener(this);

		txtDescription1 = findViewById(R.id.txtDescription1);

		txtDescription2 = findViewById(R.id.txtDescription2);
		// JavaScript is turned on for the HTML that showWebview builds from the description.
		txtDescription2.getSettings().setJavaScriptEnabled(true);
		txtDescription2.getSettings().setDefaultTextEncodingName("utf-8");
		txtDescription2.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		// Returning true for ACTION_MOVE keeps move events from the WebView; every other action
		// returns false, so taps still reach the links.
		txtDescription2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE) {
					return true;
				} else {
					return false;
				}
			}
		});
		// Link taps are routed through whenClickLink, then the description HTML is loaded again by
		// showWebview.
		txtDescription2.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				isClickLink = true;
				whenClickLink(url);

				showWebview(taskSelected);

				return false;
			}
		});

		// Starts in read mode: edit buttons hidden, plain text editor hidden, rendered description
		// shown.
		linearButton.setVisibility(View.GONE);
		txtDescription1.setVisibility(View.GONE);
		txtDescription2.setVisibility(View.VISIBLE);

		// Save button: needs a connection and a non-empty trimmed title; it switches back to read
		// mode first, then calls save, which reads the fields again.
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hide keyboard first
				MyUtils.hideKeyboard(txtDescription1, context);

				if (MyUtils.checkInternetConnection(context)) {
					title = txtTitle.getText().toString().trim();
					description = txtDescription1.getText().toString().trim();
					if (!title.equals("")) {
						// Putting the new description on the model first lets showWebview render
						// it at once, before the server answers.
						taskSelected.setDescription(description);
						showWebview(taskSelected);
						imgEdit.setVisibility(View.VISIBLE);
						linearButton.setVisibility(View.GONE);
						txtDescription1.setVisibility(View.GONE);
						if (!TextUtils.isEmpty(description))
							txtDescription2.setVisibility(View.VISIBLE);
						txtTitle.setEnabled(false);
						txtDescription1.setEnabled(false);

						// save writes title and description into taskSelected and starts the date
						// check that leads to UpdateTask.
						save();
					} else {
						MyUtils.showToast(context, getResources().getString(
								R.string.vui_long_nhap_day_du_thong_tin));
						txtTitle.requestFocus();
					}
				} else {
					MyUtils.showThongBao(context);
				}
			}
		});

		// Cancel button: discards edits by restoring title and description from taskSelected and
		// returning to read mode.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hide keyboard
				MyUtils.hideKeyboard(context);
				MyUtils.hideKeyboard(txtTitle, context);
				MyUtils.hideKeyboard(txtDescription1, context);

				// taskSelected holds the last saved text, so this drops whatever was typed since
				// the edit image was tapped.
				txtTitle.setText(taskSelected.getTaskName());
				txtDescription1.setText(taskSelected.getDescription());

				imgEdit.setVisibility(View.VISIBLE);
				linearButton.setVisibility(View.GONE);
				txtDescription1.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(taskSelected.getDescription()))
					txtDescription2.setVisibility(View.VISIBLE);
				txtTitle.setEnabled(false);
				txtDescription1.setEnabled(false);
			}
		});

		// Both dates start as today; initDateOfTask below replaces them with the task's dates, or
		// clears both strings when the task has none.
		Calendar startDay = Calendar.getInstance();
		Calendar dueDate = Calendar.getInstance();
		initDateDialog(startDay, dueDate);

		// Get data for this sub task
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			roleTeam = extras.getInt("TEAM_PERMISSION", 0);
			isCanEdit = extras.getBoolean("IS_CAN_EDIT", false);
			isAssignNotChange = extras.getBoolean("IS_ASSIGNEE_NOT_ALLOW_CHANGE",
					false);
			
			// The task arrives as a Serializable extra; a null value finishes the activity.
			taskSelected = (ProjectTaskModel) extras
					.getSerializable("PROJECT_TASK_MODEL");

			if (taskSelected == null) {
				finish();
			} else {
				// Set before the checkbox listener is attached further down, so loading the
				// current state does not post a completion update.
				checkBox1.setChecked(taskSelected.isCompleted());
				
				txtTitle.setText(taskSelected.getTaskName());

				txtDescription1.setText(taskSelected.getDescription());
				showWebview(taskSelected);

				if (isCanEdit) {
					imgEdit.setVisibility(View.VISIBLE);
				} else {
					imgEdit.setVisibility(View.INVISIBLE);
					txtAssignee.setEnabled(false);
					assignee_icon.setEnabled(false);
					linearFollower.setEnabled(false);
				}

				// assigneeId must be set before findAssignee runs, which matches it against the
				// member list.
				assigneeId = taskSelected.getAssignedId();
				setAvatarAssignee();

				initDateOfTask();

				// Builds a comma list of follower names: names "A" and "B" give "A, B, ", and the
				// last two characters are cut to give "A, B". Null names are skipped but their ids
				// are still collected.
				follower_array_string = "";
				// Duplicate user ids are added to followers only once.
				for (TaskFollowerModel m : taskSelected.getFollowers()) {
					if (!followers.contains(m.getUserId()))
						followers.add(m.getUserId());
					if (m.getUserName() == null)
						continue;
					follower_array_string += m.getUserName() + ", ";
				}
				// An empty string, when no follower has a name, is left as is.
				if (follower_array_string.length() > 1)
					follower_array_string = follower_array_string.substring(0,
							follower_array_string.length() - 2);
				taskFollowers = taskSelected.getFollowers();

				// Insert image into linearFollower view from task followers
				createFollowerList();

				// Check task overdeadine here
				MyUtils.setTaskOverDeadline(taskSelected, context, null,
						due_date_label);
			}

			// May be null; findAssignee checks for that, and the list is passed on to both picker
			// screens.
			memberProject = (ArrayList<ProjectMemberModel>) extras
					.getSerializable("LIST_PROJECT_MEMBER_MODEL");

			// Looks up the member whose id equals assigneeId; assignee stays null when there is no
			// match.
			findAssignee();
		}

		// Toggling completion writes it to taskSelected and posts it at once through
		// UpdateTaskComplete, apart from the Save flow; without a connection the model still
		// changes but nothing is sent.
		checkBox1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						taskSelected.setCompleted(isChecked);
						if (MyUtils.checkInternetConnection(context)) {
							new UpdateTaskComplete()
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											taskSelected);
							
						} else {
							MyUtils.showThongBao(context);
						}
					}
				});

		// Get user's role which inside this task
		roleTask = Permission.getRoleTASK(taskSelected, user.getUserId());

		// A user who is only a follower can not change this task
		if (isOnlyFollower()) {
			// Disables the checkbox, title, assignee views, date label, follower strip and both
			// description views.
			setOnlyFollower(false);
		}

		// Assignee and followers can not be changed in this case
		if (roleTask == 2 || isAssignNotChange) {
			// Runs after the follower lock, so when isAssignNotChange is true it shows the edit
			// image and enables the checkbox again even if setOnlyFollower had disabled them.
			assignee_icon.setEnabled(false);
			txtAssignee.setEnabled(false);
			linearFollower.setEnabled(false);

			imgEdit.setVisibility(View.VISIBLE);

			checkBox1.setEnabled(true);
		}
	}

	/**
	 * Initiate due date label content
	 */
	private void initDateOfTask() {
		// Both unix dates 0 means no dates: the strings are cleared first, because setDateString
		// ignores empty arguments and would otherwise keep the today values from onCreate.
		// Otherwise each unix date is formatted as dd/MM/yyyy and parsed back by setDateString.
		if (taskSelected != null) {
			if (taskSelected.getStartDateUnix() == 0
					&& taskSelected.getDueDateUnix() == 0) {
				startDateString = "";
				dueDateString = "";
				setDateString(startDateString, dueDateString);
			} else {
				String fromDate = MyUtils.parseDate(
						taskSelected.getStartDateUnix(), "dd/MM/yyyy");
				String dueDate = MyUtils.parseDate(taskSelected.getDueDateUnix(),
						"dd/MM/yyyy");
				setDateString(fromDate, dueDate);
			}
		}
	}

	/**
	 * Find assignee model inside list member of project
	 */
	private void findAssignee() {
		// Linear search; the first member with a matching user id wins.
		if (memberProject != null) {
			for (int i = 0; i < memberProject.size(); i++) {
				if (memberProject.get(i).getUserId() == assigneeId) {
					assignee = memberProject.get(i);
					break;
				}
			}
		}
	}

	/**
	 * Set assignee for task
	 */
	private void setAvatarAssignee() {
		// Reads name and avatar from taskSelected, not from the assignee field, which is why
		// onActivityResult copies the picked member onto taskSelected before calling this.
		if (taskSelected != null) {
			txtAssignee.setText(taskSelected.getAssignedUserName());
			if (!TextUtils.isEmpty(taskSelected.getAssignedAvatar())) {
				int avatarSize = getResources().getDimensionPixelSize(
						R.dimen.avatar_size_medium);

				GlideUtils.Companion.loadImage(assignee_icon, taskSelected.getAssignedAvatar(), avatarSize, true, R.drawable.ic_user_2, false, true);
			} else {
				assignee_icon.setImageResource(R.drawable.ic_user_2);
			}
		}
	}

	/**
	 * True only when none of the listed codes match: project role not 5 or 7, team role not 6 or
	 * 7, and task role not 7, 3 or 2. With all three at their default 0 the result is true.
	 */
	private boolean isOnlyFollower() {
		if (roleProject != 5 && roleProject != 7 && roleTeam != 6
				&& roleTeam != 7 && roleTask != 7 && roleTask != 3
				&& roleTask != 2) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the enabled state of every editable view at once; the only call passes false.
	 */
	private void setOnlyFollower(boolean isEnable) {
		checkBox1.setEnabled(isEnable);
		txtTitle.setEnabled(isEnable);
		assignee_icon.setEnabled(isEnable);
		txtAssignee.setEnabled(isEnable);
		due_date_label.setEnabled(isEnable);
		linearFollower.setEnabled(isEnable);
		txtDescription1.setEnabled(isEnable);
		txtDescription2.setEnabled(isEnable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.assignee_icon:
		case R.id.txtAssignee:
			// The assignee picker gets the project id, the current assignee (possibly null), the
			// member list and the follower flag; its result comes back under CHOOSE_ASSIGNEE.
			if (isCanEdit) {
				Intent intent = new Intent(context,
						MH10_Choose_Assignee_Activity.class);
				if (taskSelected != null) {
					intent.putExtra("PROJECT_ID",
							taskSelected.getProjectId());
				}
				intent.putExtra("PROJECT_MEMBER_MODEL", assignee);
				intent.putExtra("LIST_PROJECT_MEMBER_MODEL", memberProject);
				// Check permission selectable if only follower
				intent.putExtra("IS_FOLLOWER", isOnlyFollower());
				startActivityForResult(intent, CHOOSE_ASSIGNEE);
			}
			break;
		case R.id.linearFollowers:
			if (isCanEdit) {
				chooseFollowers();
			}
			break;
		case R.id.due_date_label:
			if (isCanEdit) {
				showDateRange();
			}
			break;
		// Saves on back only when the title is non-empty and isModify is set; isModify is set only
		// by the assignee, follower and date pickers, so title or description edits alone finish
		// without saving.
		case R.id.imgBack:
			title = txtTitle.getText().toString().trim();
			if (!TextUtils.isEmpty(title)) {
				// isBack makes UpdateTask finish the activity after a successful update; if the
				// date check blocks the update, the screen stays open.
				if (isModify) {
					isBack = true;
					save();
				} else {
					finish();
				}
			} else {
				finish();
			}
			break;
		// Enters edit mode: reloads text from taskSelected, enables the fields, swaps the rendered
		// description for the text editor, puts the cursor at the end of the title and shows the
		// keyboard. Any exception is only printed.
		case R.id.imgEdit:
			try {
				txtTitle.setText(taskSelected.getTaskName());
				
				txtDescription1.setText(taskSelected.getDescription());

				txtTitle.setEnabled(true);
				txtDescription1.setEnabled(true);

				linearButton.setVisibility(View.VISIBLE);
				imgEdit.setVisibility(View.GONE);
				txtDescription1.setVisibility(View.VISIBLE);
				txtDescription2.setVisibility(View.GONE);
				
				txtTitle.requestFocus();
				txtTitle.setSelection(txtTitle.getText().length());
				txtTitle.requestFocus();
				MyUtils.showKeyboard(context);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
	}

	/**
	 * Sends the current follower ids and the member list; when taskSelected is null the chooser
	 * starts with no extras.
	 */
	private void chooseFollowers() {
		Intent intent = new Intent(context, MH13_Choose_Followers_Task_Activity.class);
		if (taskSelected != null) {
			intent.putExtra("PROJECT_ID", taskSelected.getProjectId());
			intent.putExtra("TASK_ID", taskSelected.getTaskId());
			intent.putExtra("LIST_TASK_FOLLOWER_MODEL_LONG", followers);
			intent.putExtra("LIST_PROJECT_MEMBER_MODEL", memberProject);
		}

		startActivityForResult(intent, CHOOSE_FOLLOWERS);
	}

	/**
	 * Writes title and description into taskSelected before any server call, so the model holds
	 * the new values even if the date check later stops the update.
	 */
	private void save() {
		title = txtTitle.getText().toString().trim();
		description = txtDescription1.getText().toString().trim();
		if (!title.equals("")) {
			// Update task
			taskSelected.setTaskName(title);
			taskSelected.setDescription(description);

			checkPermission();
		} else {
			MyUtils.showToast(context, getResources().getString(
					R.string.vui_long_nhap_day_du_thong_tin));
			txtTitle.requestFocus();
		}
	}

	/**
	 * Open this screen with the given task
	 */
	private void updateTask(TaskModel task) {
		// Converts the TaskModel and opens another instance of this screen with only
		// PROJECT_TASK_MODEL, so IS_CAN_EDIT and the role extras fall back to their defaults
		// there.
		if (MyUtils.checkInternetConnection(context)) {
			ProjectTaskModel pro = MyUtils.convertTaskModel(task);
			Intent intent = new Intent(context,
					MH09_Sub_Task_Detail_Activity.class);
			intent.putExtra("PROJECT_TASK_MODEL", pro);
			startActivity(intent);
		} else {
			MyUtils.showThongBao(context);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, leaving assignee and followers unchanged.
		if (resultCode == Activity.RESULT_OK) {
			Bundle b = null;
			switch (requestCode) {
			// A returned member becomes the assignee and is copied onto taskSelected; a missing
			// member means unassigned, with id 0 and empty name and avatar.
			case CHOOSE_ASSIGNEE:
				b = data.getExtras();
				if (b != null) {
					isModify = true;
					// Change avatar here
					assignee = (ProjectMemberModel) b
							.getSerializable("PROJECT_MEMBER_MODEL");
					if (assignee != null) {
						assigneeId = assignee.getUserId();

						// Set avatar for current modify task
						if (taskSelected != null) {
							taskSelected.setAssignedAvatar(assignee
									.getAvatar());
							taskSelected.setAssignedId(assignee.getUserId());
							taskSelected.setAssignedUserName(assignee
									.getUserName());
						}

						setAvatarAssignee();
					} else {
						// Id 0 is the value sent to UpdateTask for an unassigned task.
						assigneeId = 0;
						// Set avatar for current modify task
						if (taskSelected != null) {
							taskSelected.setAssignedAvatar("");
							taskSelected.setAssignedId(assigneeId);
							taskSelected.setAssignedUserName("");
						}
						setAvatarAssignee();
					}
				}
				break;

			case CHOOSE_FOLLOWERS:
				b = data.getExtras();
				if (b != null) {
					isModify = true;
					// The returned list replaces taskFollowers and followers entirely; both lists
					// are rebuilt from it so they keep the same ids in the same order.
					ArrayList<ProjectMemberModel> listSelected = (ArrayList<ProjectMemberModel>) b
							.getSerializable("LIST_PROJECT_MEMBER_MODEL");
					// The selected members replace all current followers, and the ids in the
					// followers list are replaced with theirs.
					taskFollowers.clear();
					followers.clear();
					for (ProjectMemberModel user : listSelected) {
						TaskFollowerModel follower = new TaskFollowerModel();
						follower.setAvatar(user.getAvatar());
						follower.setUserId(user.getUserId());
						follower.setUserName(user.getUserName());

						taskFollowers.add(follower);
						followers.add(user.getUserId());
					}
					// Add this to view
					createFollowerList();

					if (taskSelected != null) {
						taskSelected.setFollowers(taskFollowers);
					}
				}
				break;
			}
		}
	}

	/**
	 * Hides the keyboard whenever the screen stops being visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		MyUtils.hideKeyboard(context);
	}

	/**
	 * Rebuilds the follower strip from taskFollowers: all old rows are removed, then one inflated
	 * avatar row is added per follower, so an empty list leaves the strip empty.
	 */
	private void createFollowerList() {
		linearFollower.removeAllViews();
		if (taskFollowers.size() > 0) {
			for (int i = 0; i < taskFollowers.size(); i++) {
				TaskFollowerModel f = taskFollowers.get(i);

				View view = inflater.inflate(R.layout.mh09_image_row,
						linearFollower, false);
				ImageView imgAvatar = (ImageView) view
						.findViewById(R.id.imageView1);
				int size = getResources().getDimensionPixelSize(
						R.dimen.avatar_size_small);

				GlideUtils.Companion.loadImage(imgAvatar, f.getAvatar(), size, true, R.drawable.ic_user_2, true, false);

				linearFollower.addView(view);
			}
		}
	}

	/*--------------------------------------------------------------------
	 * START DATE
	 --------------------------------------------------------------------*/

	private void initDateDialog(Calendar startDay, Calendar dueDate) {
		// Init start date
		initStartDate(startDay);
		// Init due date
		initEndDate(dueDate);
	}

	/**
	 * Keeps three forms of the start date in step: the Date, the string from MyUtils.convertDate,
	 * and milliseconds. The Calendar keeps its time of day, so the milliseconds are not at
	 * midnight.
	 */
	private void initStartDate(Calendar startDay) {
		this.startDay = startDay.getTime();
		startDateString = MyUtils.convertDate(this.startDay);
		startDateLong = this.startDay.getTime();
	}

	/**
	 * Same as initStartDate, for endDay, dueDateString and dueDateLong.
	 */
	private void initEndDate(Calendar dueDate) {
		endDay = dueDate.getTime();
		dueDateString = MyUtils.convertDate(endDay);
		dueDateLong = endDay.getTime();
	}

	// Show date range dialog
	private void showDateRange() {
		// Shows the current date strings as a debug toast when the dialog opens.
		MyUtils.showToastDebug(context, startDateString + "-" + dueDateString);
		// The OK handler clears the label when either date is empty, clamps a start date that
		// falls after the due date, rebuilds the label, and rechecks the deadline against
		// dueDateLong and the checkbox.
		MaterialDialog dialog = new MaterialDialog.Builder(this)
				.customView(R.layout.from_to_date_selection, false)
				.positiveText(R.string.ok).negativeText(R.string.cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						MyUtils.showToastDebug(context, startDateString + "-"
								+ dueDateString);
						// Check if any date is empty then recreate
						if (TextUtils.isEmpty(startDateString)
								|| TextUtils.isEmpty(dueDateString)) {
							// Only the label changes here; an empty pair is sent as-is on the next
							// save.
							if (taskSelected != null) {
								due_date_label.setText(getString(R.string.click_to_assign_date));
							}
						} else {
							// Check if startDate > dueDate then show toast
							// and
							// setToDate
							if (startDateLong > dueDateLong) {
								// A start after the due date is moved onto the due date: start at
								// day 10 and due at day 8 become both day 8, and a toast explains
								// it.
								startDay = endDay;
								startDateLong = dueDateLong;
								startDateString = dueDateString;
								MyUtils.showToast(context,
										R.string.start_date_larger_due_date);
							}

							// Modify condition is endDate at leaset greater
							// than or equal to startDate
							if (endDay.getTime() >= startDay.getTime()) {
								// Rebuilding the label through setDateString also parses the
								// strings back into startDay and endDay.
								setDateString(startDateString, dueDateString);
								isModify = true;
							}
						}

						// Check overdeadline
						MyUtils.setTaskOverDeadline(dueDateLong,
								checkBox1.isChecked(), context, null,
								due_date_label);

						// Dismiss at last
						dialog.dismiss();
					}
				}).show();

		// The custom view exists only after the dialog is built, so the spinners are looked up
		// here, and their listeners are attached before the initial selections below.
		View view = dialog.getCustomView();

		spinner1 = view.findViewById(R.id.spinner1);
		spinner2 = view.findViewById(R.id.spinner2);

		// Start spinner items by position: 0 none, 1 today, 2 tomorrow, 3 the day after, 4 custom
		// date from the calendar.
		spinner1
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The spinner's first child is the shown item view; its text is
						// overwritten with the chosen date so the spinner shows the actual date
						// and not the item label.
						TextView tv = (TextView) parent.getChildAt(0);
						switch (position) {
						case 0:
							// Choosing none on either spinner clears both the start and due
							// strings.
							isModify = true;
							// None
							startDateString = "";
							dueDateString = "";

							// Dont need to loop infinitly
							if (!isNoSelect) {
								// First spinner to pick none marks the flag and selects none on
								// the other; the other's handler finds the flag set and only
								// resets it.
								isNoSelect = true;
								spinner2.setSelection(position);
							} else {
								isNoSelect = false;
							}
							break;
						case 1:
							// Each preset recomputes the start from the current time plus 0, 1 or
							// 2 days through initStartDate.
							positionTextFrom = position;
							// Today
							initStartDate(Calendar.getInstance());
							// Set this date to textview
							if (tv != null) {
								tv.setText(startDateString);
							}
							break;
						case 2:
							positionTextFrom = position;
							// Tomorrow
							Calendar today = Calendar.getInstance();
							today.add(Calendar.DATE, 1);
							initStartDate(today);
							// Set this date to textview
							if (tv != null) {
								tv.setText(startDateString);
							}
							break;
						case 3:
							positionTextFrom = position;
							// The day after tomorrow
							Calendar theDayAfterTomorrow = Calendar
									.getInstance();
							theDayAfterTomorrow.add(Calendar.DATE, 2);
							initStartDate(theDayAfterTomorrow);
							// Set this date to textview
							if (tv != null) {
								tv.setText(startDateString);
							}
							break;
						case 4:
							// Custom item: opens the calendar with startDay preselected, unless
							// isFirst1 says this selection only restores the stored date.
							positionDateFrom = position;
							// isFirst1 is set before a programmatic selection of position 4,
							// either by the initial selection below or by the calendar cancel
							// handler.
							if (isFirst1) {
								isFirst1 = false;
								// Keep the old start date
								if (tv != null) {
									tv.setText(startDateString);
								}
							} else {
								// Pick a custom date
								chooseDate(true, startDay, tv);
							}
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Due date spinner, mirroring spinner1 with initEndDate, positionTextTo, positionDateTo
		// and isFirst2.
		spinner2
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Unlike spinner1, the text set is on the selected item view passed to the
						// listener.
						TextView tv = (TextView) view;
						switch (position) {
						case 0:
							isModify = true;
							// None
							startDateString = "";
							dueDateString = "";

							// Dont need to loop infinitly
							if (!isNoSelect) {
								isNoSelect = true;
								spinner1.setSelection(position);
							} else {
								isNoSelect = false;
							}
							break;
						case 1:
							positionTextTo = position;
							// Today
							initEndDate(Calendar.getInstance());
							// Set this date to textview
							if (tv != null) {
								tv.setText(dueDateString);
							}
							break;
						case 2:
							positionTextTo = position;
							// Tomorrow
							Calendar today = Calendar.getInstance();
							today.add(Calendar.DATE, 1);
							initEndDate(today);
							// Set this date to textview
							if (tv != null) {
								tv.setText(dueDateString);
							}
							break;
						case 3:
							positionTextTo = position;
							// The day after tomorrow
							Calendar theDayAfterTomorrow = Calendar
									.getInstance();
							theDayAfterTomorrow.add(Calendar.DATE, 2);
							initEndDate(theDayAfterTomorrow);
							// Set this date to textview
							if (tv != null) {
								tv.setText(dueDateString);
							}
							break;
						case 4:
							positionDateTo = position;
							// Custom due date: shows the stored date once after a programmatic
							// selection, otherwise opens the calendar with endDay preselected.
							if (isFirst2) {
								isFirst2 = false;
								// Set due date is old due date
								if (tv != null) {
									tv.setText(dueDateString);
								}
							} else {
								// Pick a custom date
								chooseDate(false, endDay, tv);
							}
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Chooses each spinner's starting item from the stored string: empty gives 0, a string
		// equal to MyUtils.getNextDate gives 2, and any date outside the three presets gives 4
		// with isFirst1 set so the calendar does not open.
		if (TextUtils.isEmpty(startDateString)) {
			spinner1.setSelection(0);
		} else if (startDateString.equalsIgnoreCase(MyUtils.getCurrentDate())) {
			spinner1.setSelection(1);
		} else if (startDateString.equalsIgnoreCase(MyUtils.getNextDate())) {
			spinner1.setSelection(2);
		} else if (startDateString.equalsIgnoreCase(MyUtils.getNextNextDate())) {
			spinner1.setSelection(3);
		} else {
			isFirst1 = true;
			spinner1.setSelection(4);
		}

		if (TextUtils.isEmpty(dueDateString)) {
			spinner2.setSelection(0);
		} else if (dueDateString.equalsIgnoreCase(MyUtils.getCurrentDate())) {
			spinner2.setSelection(1);
		} else if (dueDateString.equalsIgnoreCase(MyUtils.getNextDate())) {
			spinner2.setSelection(2);
		} else if (dueDateString.equalsIgnoreCase(MyUtils.getNextNextDate())) {
			spinner2.setSelection(3);
		} else {
			isFirst2 = true;
			spinner2.setSelection(4);
		}
	}

	/**
	 * Parses each non-empty dd/MM/yyyy argument into the start or due fields, then builds the
	 * label from the stored startDateString and dueDateString, not from the arguments. An empty
	 * argument leaves the stored value as it was.
	 */
	private void setDateString(String fromDate, String dueDate) {
		try {
			String label = "";
			// Only a string that splits into exactly three parts is used; a non-numeric part
			// throws NumberFormatException, which the catch below prints, leaving the label
			// unchanged.
			if (!TextUtils.isEmpty(fromDate)) {
				String part[] = fromDate.split("/");
				if (part.length == 3) {
					int day = Integer.parseInt(part[0]);
					int month = Integer.parseInt(part[1]);
					int year = Integer.parseInt(part[2]);

					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR, year);
					// Calendar months start at 0, so month part 3 becomes Calendar.MONTH 2.
					cal.set(Calendar.MONTH, (month - 1));
					cal.set(Calendar.DAY_OF_MONTH, day);

					initStartDate(cal);
				}
			}

			if (!TextUtils.isEmpty(dueDate)) {
				String part2[] = dueDate.split("/");
				if (part2.length == 3) {
					int day2 = Integer.parseInt(part2[0]);
					int month2 = Integer.parseInt(part2[1]);
					int year2 = Integer.parseInt(part2[2]);

					Calendar cal2 = Calendar.getInstance();
					cal2.set(Calendar.YEAR, year2);
					cal2.set(Calendar.MONTH, (month2 - 1));
					cal2.set(Calendar.DAY_OF_MONTH, day2);

					initEndDate(cal2);
				}
			}

			// Equal non-empty dates give the single-date sentence with the assignee name;
			// different dates give a from-to range; both empty give the prompt to assign a date; a
			// single date gives the single-date sentence with whichever one is set.
			String fromDate2 = startDateString;
			String dueDate2 = dueDateString;

			// Modify due date
			if (!TextUtils.isEmpty(fromDate2) && !TextUtils.isEmpty(dueDate2)) {
				// Compared as strings, so equality is by calendar day in dd/MM/yyyy form, ignoring
				// time of day.
				if (fromDate2.equals(dueDate2)) {
					label = getString(R.string.user_will_done_due_date, taskSelected.getAssignedUserName(), fromDate2);
				} else {
					label = getString(R.string.date_from_to, fromDate2, dueDate2);
				}
			} else if (TextUtils.isEmpty(fromDate2)
					&& TextUtils.isEmpty(dueDate2)) {
				label = getString(R.string.click_to_assign_date);
			} else {
				if (!TextUtils.isEmpty(fromDate2)) {
					label = getString(R.string.user_will_done_due_date, taskSelected.getAssignedUserName(), fromDate2);
				} else {
					label = getString(R.string.user_will_done_due_date, taskSelected.getAssignedUserName(), dueDate2);
				}
			}
			
			due_date_label.setText(label);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calendar dialog for one date: OK stores the picked day into the start or due fields and
	 * writes it to the spinner's text view; cancel selects the spinner's current position again.
	 */
	private void chooseDate(final boolean isStartDate, final Date date,
			final TextView txt) {
		MaterialDialog dialog = new MaterialDialog.Builder(context)
				.title(isStartDate ? R.string.start_date : R.string.due_date)
				.titleGravity(GravityEnum.CENTER)
				.customView(R.layout.mh33_quick_task_calendar, true)
				.positiveText(R.string.ok)
				.negativeText(R.string.cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						// Reads the calendarView field, which is assigned below before the dialog
						// is shown.
						CalendarDay selectedDate = calendarView
								.getSelectedDate();
						Date selected = selectedDate.getDate();
						if (isStartDate) {
							startDay = selected;
							startDateString = MyUtils.convertDate(selectedDate
									.getCalendar());
							startDateLong = selectedDate.getCalendar()
									.getTimeInMillis();
							if (txt != null) {
								txt.setText(startDateString);
							}
						} else {
							endDay = selected;
							dueDateString = MyUtils.convertDate(selectedDate
									.getCalendar());
							dueDateLong = selectedDate.getCalendar()
									.getTimeInMillis();
							if (txt != null) {
								txt.setText(dueDateString);
							}
						}

						dialog.dismiss();
					}
				})
				.onNegative(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						// When the current position is the custom item, isFirst1 or isFirst2 is
						// set so re-selecting it shows the stored date instead of opening the
						// calendar again.
						if (isStartDate) {
							// Read from the spinner, since the cancel handler has no position of
							// its own.
							int pos = spinner1.getSelectedItemPosition();
							if (pos == positionDateFrom) {
								isFirst1 = true;
							}
							spinner1.setSelection(pos);
						} else {
							int pos = spinner2.getSelectedItemPosition();
							if (pos == positionDateTo) {
								isFirst2 = true;
							}
							spinner2.setSelection(pos);
						}

						dialog.dismiss();
					}
				}).build();

		View view = dialog.getCustomView();
		// Preselects the stored date when one exists; the field keeps this view for the OK
		// handler.
		calendarView = (MaterialCalendarView) view
				.findViewById(R.id.calendarView);
		if (date != null) {
			calendarView.setSelectedDate(date);
		}

		dialog.show();
	}

	/*--------------------------------------------------------------------
	 * END DATE
	 --------------------------------------------------------------------*/

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the same path as the back image, saving first when the task was
		// modified and has a title. The key is consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			imgBack.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Checks in order: task link, project link, image, document, anything else. Only links that
	 * pass the checkLinkTo tests navigate; image and document links go to MyUtils.openFile.
	 */
	private void whenClickLink(String url) {
		MyUtils.hideKeyboard(txtDescription1, context);

		// A task link that fails checkLinkToTask does nothing, and it is not passed on to the
		// later branches.
		if (RegexUtils.isContainTaskLink(url)) {
			if (RegexUtils.checkLinkToTask(url)) {
				long taskId = RegexUtils.getIdFromLinkTaskOrProject(url);
				MyUtils.gotoTask(context, taskId);
			}
		} else if (RegexUtils.isContainProjectLink(url)) {
			if (RegexUtils.checkLinkToProject(url)) {
				// The id from a project link goes to gotoProject, even though the local is named
				// taskId.
				long taskId = RegexUtils.getIdFromLinkTaskOrProject(url);
				MyUtils.gotoProject(context, taskId);
			}
		} else if (MyUtils.isImageUrl(url)) {
			MyUtils.openFile(context, url);
		} else if (MyUtils.isDocumentUrl(url)) {
			MyUtils.openFile(context, url);
		} else {
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" + url;
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			startActivity(browserIntent);
		}
	}

	/**
	 * Stores the display size in widthScreen and heightScreen.
	 */
	public void getWidthHeightScreen(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// Above API 12 Display.getSize is used; older versions fall back to getWidth and
		// getHeight.
		if (Build.VERSION.SDK_INT > 12) {
			Point realSize = new Point();
			display.getSize(realSize);
			widthScreen = realSize.x;
			heightScreen = realSize.y;
		} else {
			widthScreen = display.getWidth(); // deprecated
			heightScreen = display.getHeight(); // deprecated
		}
	}

	/**
	 * Empty description hides the WebView; otherwise the text is turned into HTML by
	 * LinkUtils.parseDescription for the screen width and loaded with a null base URL as UTF-8.
	 */
	private void showWebview(ProjectTaskModel task) {
		if (!TextUtils.isEmpty(task.getDescription())) {
			txtDescription2.clearFormData();
			txtDescription2
					.setVisibility(View.VISIBLE);

			// String.valueOf guards against a null description reaching parseDescription, though
			// an empty one was already handled above.
			String data = LinkUtils.parseDescription(
					String.valueOf(task.getDescription()), widthScreen);
			txtDescription2.loadDataWithBaseURL(null, data, "text/html",
					"utf-8", null);
		} else {
			txtDescription2.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts a date check only when none exists or the previous one has FINISHED; a request made
	 * while one is pending or running is dropped.
	 */
	private void checkPermission() {
		if (MyUtils.checkInternetConnection(context)) {
			// Runs on the thread pool executor, so it does not wait behind other AsyncTasks in
			// this app.
			if (checkPermissionTask == null) {
				checkPermissionTask = new CheckPermissionTask();
				checkPermissionTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			} else if (checkPermissionTask.getStatus() == AsyncTask.Status.FINISHED) {
				checkPermissionTask = new CheckPermissionTask();
				checkPermissionTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			}
		} else {
			MyUtils.showThongBao(context);
		}
	}

	/**
	 * Same single-run rule as checkPermission, for UpdateTask.
	 */
	private void updateSubTask() {
		if (MyUtils.checkInternetConnection(context)) {
			if (updateTask == null) {
				updateTask = new UpdateTask();
				updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new Void[] {});
			} else if (updateTask.getStatus() == AsyncTask.Status.FINISHED) {
				updateTask = new UpdateTask();
				updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new Void[] {});
			}
		} else {
			MyUtils.showThongBao(context);
		}
	}

	/**
	 * This class to check if this updated task is still inside project time
	 */
	private class CheckPermissionTask extends
			AsyncTask<Void, Void, ReturnResult> {

		/**
		 * Progress dialog shown for the length of the check.
		 */
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the background call starts.
			dialog = ProgressDialog.show(context, "",
					getString(R.string.checking));
		}

		/**
		 * Sends the project id, the parent task id and both dates in seconds to CheckTaskDate;
		 * returns null when the user or task is missing.
		 */
		@Override
		protected ReturnResult doInBackground(Void... arg0) {
			if (user != null && taskSelected != null) {

				long projectId = taskSelected.getProjectId();
				long sectionId = taskSelected.getParentTaskId();
				// Dates are parsed back from the dd/MM/yyyy strings, so the time of day kept in
				// startDateLong and dueDateLong does not reach the server.
				long startDate = MyUtils.parseDateLongSecond(startDateString,
						"dd/MM/yyyy");
				long dueDate = MyUtils.parseDateLongSecond(dueDateString,
						"dd/MM/yyyy");

				ReturnResult result = services.CheckTaskDate(projectId,
						sectionId, startDate, dueDate);

				return result;

			}
			// A null result makes onPostExecute only dismiss the dialog.
			return null;
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			// Stops before touching the dialog or views when the activity is finishing.
			if (context.isFinishing()) {
				return;
			}
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			// Error code 0 with a TaskPermission decides the path: both date checks pass gives a
			// direct update; otherwise a user with permission must confirm, and a user without
			// permission only sees an alert.
			if (result != null) {
				if (result.getErrorCode() == 0) {
					if (result.getData() != null) {
						TaskPermission taskPermission = ((TaskPermission) result
								.getData());
						if (taskPermission != null) {
							// No dialog is shown when the dates fit both the parent task and the
							// project.
							if (taskPermission.isParentTaskDateOk()
									&& taskPermission.isProjectDateOk()) {
								// Update sub task
								updateSubTask();
							} else {
								// If user has permission then show alert
								// dialog to confirm
								if (taskPermission.isHasPermission()) {
									// Dialog confirm
									int resid = R.string.project_time_over_notify;
									// Reset on each check, so only the latest confirmation decides
									// whether UpdateTask broadcasts a reload or returns the task
									// as a result.
									isNeedReloadMainTask = false;
									// Project date fine but parent date not gives the sub task
									// message and marks the main task for reload after the update.
									if (taskPermission.isProjectDateOk()
											&& !taskPermission
													.isParentTaskDateOk()) {
										// Sub task mode
										resid = R.string.sub_task_time_over_notify;
										isNeedReloadMainTask = true;
									}
									AlertDialog.Builder builder = new AlertDialog.Builder(
											context);
									builder.setTitle(R.string.notify);
									builder.setMessage(resid);
									builder.setPositiveButton(
											R.string.confirm,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													arg0.dismiss();
													updateSubTask();
												}
											});
									// Cancel or dismiss does not update; the label and date fields
									// are restored from the task's stored unix dates.
									builder.setNegativeButton(
											R.string.cancel,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();

													// isModify is left set, so a later back action still
													// tries to save.
													initDateOfTask();
												}
											});
									builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {
											dialog.dismiss();

											initDateOfTask();
										}
									});

									AlertDialog dialog = builder.create();
									dialog.show();
								} else {
									// Without permission the update is not sent; the alert names
									// the parent task when that check failed, otherwise the plan
									// time.
									if (!taskPermission.isParentTaskDateOk()) {
										MyUtils.showAlertDialog(
												context,
												R.string.sub_task_time_over_parent_task);
									} else {
										MyUtils.showAlertDialog(
												context,
												R.string.task_time_over_plan);
									}
								}

							}

						}
					}
				} else {
					// Show error message
					if (!TextUtils.isEmpty(result.getErrorMessage())) {
						MyUtils.showAlertDialog(context,
								result.getErrorMessage());
					}
				}
			}
		}

	}

	/**
	 * 
	 * Update task if it's modified
	 *
	 */
	private class UpdateTask extends AsyncTask<Void, Void, ReturnResult> {

		/**
		 * Created in onPreExecute and cleared after dismissal in onCancelled and onPostExecute.
		 */
		private ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The null check shows at most one progress dialog per task.
			if (dialog == null) {
				dialog = ProgressDialog.show(context, "",
						getText(R.string.updating));
			}
		}

		/**
		 * Sends followers first, then the task fields; the follower call's result is not checked,
		 * and only the UpdateTask result reaches onPostExecute.
		 */
		@Override
		protected ReturnResult doInBackground(Void... arg0) {
			// Call web service to update followers
			String listFollower = "";
			for (TaskFollowerModel m : taskFollowers) {
				listFollower += m.getUserId() + ",";
			}
			// Ids 12 and 34 give "12,34," and then "12,34"; an empty follower list makes no
			// follower call at all.
			if (!listFollower.equals("")) {
				if (listFollower.length() > 0) {
					listFollower = listFollower.substring(0, listFollower
							.length() - 1);
					services.UpdateTaskFollowerList(taskSelected.getTaskId(),
							listFollower);
				}
			}

			// Same dd/MM/yyyy to seconds conversion as the date check, so both calls send the same
			// dates.
			long sDateL = MyUtils.parseDateLongSecond(startDateString,
					"dd/MM/yyyy");
			long dDateL = MyUtils.parseDateLongSecond(dueDateString,
					"dd/MM/yyyy");
			// Uses the title and description fields that save just read, together with assigneeId,
			// the section id and the current completion flag.
			return services.UpdateTask(taskSelected.getTaskId(),
					taskSelected.getSectionId(), title, description,
					assigneeId, sDateL, dDateL, taskSelected.isCompleted());
		}

		/**
		 * Dismisses the progress dialog if it is still showing; exceptions from the dismissal are
		 * only printed.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Error code 0 means success; a non-zero code shows its message when one is given, and
			// a null result shows a toast from a string resource.
			if (result != null) {
				if (result.getErrorCode() == 0) {
					MyUtils.showToast(context, R.string.update_success);
					
					// When the parent task's dates were involved, listeners are told to reload by
					// broadcast; otherwise the updated TaskModel is returned to the caller as the
					// activity result.
					if (isNeedReloadMainTask) {
						sendBroadcast(new Intent("ACTION_RELOAD_DATA_TASK"));
					} else {
						TaskModel updatedTask = (TaskModel) result.getData();
						Intent intent = new Intent();
						intent.putExtra("TASK_MODEL", updatedTask);
						setResult(RESULT_OK, intent);
					}

					MyUtils.refreshMyTaskActivity(context);

					// Finishes only for saves started by the back action; the Save button keeps
					// the screen open.
					if (isBack) {
						finish();
					}

				} else {
					if (!TextUtils.isEmpty(result.getErrorMessage())) {
						MyUtils.showAlertDialog(context,
								result.getErrorMessage());
					}
				}
			} else {
				// Null comes back from the service when there is no usable response.
				Toast.makeText(
						context,
						getResources().getString(
								R.string.khong_the_lien_lac_voi_may_chu),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 
	 * Update task complete
	 *
	 */
	private class UpdateTaskComplete extends AsyncTask<ProjectTaskModel, Void, ReturnResult> {

		/**
		 * Kept from doInBackground so onPostExecute broadcasts the same model that was sent.
		 */
		ProjectTaskModel task;
		
		@Override
		protected ReturnResult doInBackground(ProjectTaskModel... params) {
			task = params[0];
			// Posts only the task id and completion flag, using a new WebServices instance.
			return new WebServices(context).UpdateTaskIsComplete(task.getTaskId(), task.isCompleted());
		}

		/**
		 * Broadcasts and refreshes whatever the result, including an error code or null.
		 */
		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			// The broadcast carries the updated ProjectTaskModel under PROJECT_TASK_MODEL.
			Intent intent = new Intent("ACTION_UDPATE_SUB_TASK");
			intent.putExtra("PROJECT_TASK_MODEL", task);
			sendBroadcast(intent);
			
			MyUtils.refreshMyTaskActivity(context);
		}
		
	}

}
