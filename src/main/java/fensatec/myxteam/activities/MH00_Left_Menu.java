/*
 * Builds the app's left sliding menu: a header with the stored user's name and avatar, shortcut
 * buttons, a workspace spinner and a project list that can switch between active and archived
 * projects. The user model is read from file through MyUtils, and the spinner filters projectsRoot
 * or projectsArchiveRoot by workspace id into projects or projectsArchive, which the list adapters
 * read directly. Chosen spinner positions are kept in SharedPreferences so they survive a rebuild
 * of the list. A single broadcast receiver reloads workspaces, projects, avatar or the unread
 * badge on request. Background tasks sign in again, restore or delete archived projects, or fetch
 * the unread count, then rewrite the stored user model and refresh the adapters.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.task.TaskLogModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserModelSecurity;
import fensatec.myxteam.objects.user.UserPlanModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.views.MyProgressDialog;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.util.ArrayList;

/**
 * As a ListFragment it has one ListView, which shows either the active or the archived projects; a
 * footer row switches between the two views.
 */
@Deprecated
public class MH00_Left_Menu extends ListFragment {

	/**
	 * Holds POSITION_SELECTED_LIST_1, POSITION_SELECTED_LIST_2 and the SCREEN_DEFAULT flag read
	 * when a workspace is selected.
	 */
	private SharedPreferences sp;

	// View
	private TextView txtChat, txtName;
	private TextView txtInbox;
	private ImageView imgSearch;
	private ImageView imgSettingWorkspace;
	private ImageView imgTimeline;
	private ImageView imgInbox;
	private ImageView imgMyTask;
	private ImageView imgChat;
	private ImageView avatar;

	private WebServices services;
	/**
	 * The footer view currently attached to the list, kept so it can be removed before another
	 * footer is added.
	 */
	View footer;
	private BroadcastReceiver receiver;
	private List2Adapter adapter2;
	private List1Adapter adapter1;
	private SpinnerAdapter spinnerAdapter;
	private Spinner spinner1;
	private TextView txtFooter;
	/**
	 * Task references are kept so that a new task starts only when none exists yet or the previous
	 * one has FINISHED, so a second tap during a run does nothing.
	 */
	private LoginTask loginTask;
	private RestoreTask restoreTask;
	private DeleteTask deleteTask;

	private UserModel user;
	/**
	 * Active projects of the selected workspace, refilled on each spinner selection; List1Adapter
	 * and the row click handler both index into it.
	 */
	private ArrayList<UserProjectModel> projects = new ArrayList<UserProjectModel>();
	/**
	 * Archived projects of the selected workspace, backing List2Adapter and the archive row click
	 * handler.
	 */
	private ArrayList<UserProjectModel> projectsArchive = new ArrayList<UserProjectModel>();
	/**
	 * Workspaces shown in the spinner; the positions saved in preferences index into this list.
	 */
	private ArrayList<UserWorkspaceModel> workspaces = new ArrayList<UserWorkspaceModel>();

	/**
	 * All active projects of the user, unfiltered, set from user.getProjects() in createList1 and
	 * changed by a successful restore.
	 */
	private ArrayList<UserProjectModel> projectsRoot = new ArrayList<UserProjectModel>();
	/**
	 * All archived projects of the user, set from user.getProjectsArchive() in createList2 and
	 * shrunk by a successful restore or delete.
	 */
	private ArrayList<UserProjectModel> projectsArchiveRoot = new ArrayList<UserProjectModel>();
	private ArrayList<TaskLogModel> logsRoot = new ArrayList<TaskLogModel>();

	/**
	 * Request code for the new project screen; a RESULT_OK answer carrying it rebuilds the active
	 * list.
	 */
	public static final int REQUEST_CODE = 1;
	/**
	 * Broadcast actions handled by the receiver built in registerReceiver.
	 */
	public static final String ACTION_REFRESH_LIST_WORKSPACE = "ACTION_REFRESH_LIST_WORKSPACE";
	public static final String ACTION_REFRESH_LIST_PROJECT = "ACTION_REFRESH_LIST_PROJECT";
	public static final String ACTION_CHANGE_AVATAR = "ACTION_CHANGE_AVATAR_AND_NAME";
	/**
	 * Preference keys for the spinner position chosen in the active view and in the archive view.
	 */
	public static final String POSITION_SELECTED_LIST_1 = "POSITION_SELECTED_LIST_1";
	public static final String POSITION_SELECTED_LIST_2 = "POSITION_SELECTED_LIST_2";
	private LayoutInflater inflater;
	/**
	 * dialog1 holds the archived project options dialog and dialog3 the workspace function dialog,
	 * so row clicks inside them can dismiss their own dialog.
	 */
	private AlertDialog dialog1;
	private AlertDialog dialog2;
	private AlertDialog dialog3;
	private String[] actions;
	/**
	 * A broadcast with this action and an int extra under NUMBER_UNREAD sets the inbox badge.
	 */
	public static final String ACTION_SET_TEXT_UNREAD = "ACTION_SET_TEXT_UNREAD";
	public static final String NUMBER_UNREAD = "NUMBER_UNREAD";
	private int numberNotRead = 0;
	private GetInboxTask getInboxTask;
	private TinyDB db;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent view; the fragment framework attaches the returned view
		// itself.
		return inflater.inflate(R.layout.mh00_sliding_menu_left, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Kept for later inflation of dialog layouts, footers and adapter rows.
		inflater = (LayoutInflater) getLayoutInflater();
		registerReceiver();
		services = new WebServices(getActivity());
		sp = getActivity().getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		db = new TinyDB(getContext());
		imgSettingWorkspace = (ImageView) getView().findViewById(R.id.imgSettingWorkspace);
		imgTimeline = (ImageView) getView().findViewById(R.id.time_line);
		imgInbox = (ImageView) getView().findViewById(R.id.btnInbox);
		imgChat = (ImageView) getView().findViewById(R.id.btnChat);
		txtName = (TextView) getView().findViewById(R.id.txtName);
		txtInbox = (TextView) getView().findViewById(R.id.txtInbox);
		imgMyTask = (ImageView) getView().findViewById(R.id.my_task);
		avatar = (ImageView) getView().findViewById(R.id.avatar);
		imgSearch = (ImageView) getView().findViewById(R.id.search);
		spinner1 = (Spinner) getView().findViewById(R.id.spinner1);
		// With no user stored on file the header click listeners and the project list are not set
		// up, though the buttons below still work.
		user = MyUtils.getUserModelFromFile(getActivity());
		if (user != null) {
			// Shows the email when the user name is null or empty.
			if (!TextUtils.isEmpty(user.getUserName())) {
				txtName.setText(user.getUserName());
			} else
				txtName.setText(user.getEmail());
			// The avatar is loaded only when online and when the URL contains ".jpg" or ".png";
			// backslashes are stripped first, so "a\/b.png" becomes "a/b.png".
			if (MyUtils.checkInternetConnection(getActivity()))
				if (user.getAvatar() != null && !user.getAvatar().equals("") && (user.getAvatar().contains(".jpg") || user.getAvatar().contains(".png"))) {
					String url = user.getAvatar().replace("\\", "");
					GlideUtils.Companion.loadImage(avatar, url);
				}
			avatar.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MH15_User_Detail_Activity.class);
					startActivity(intent);
				}

			});
			txtName.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MH15_User_Detail_Activity.class);
					startActivity(intent);
				}

			});
		}
		// Inbox, timeline and my-task buttons only send broadcasts for the host activity to
		// handle, while chat and search start their activities directly.
		imgInbox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("ACTION_INBOX");
				getActivity().sendBroadcast(intent);
			}
		});
		imgTimeline.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("ACTION_TIME_LINE");
				getActivity().sendBroadcast(intent);
			}
		});
		imgChat.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MH25_Main_Activity.class);
				getActivity().startActivity(intent);
			}
		});
		imgMyTask.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("ACTION_MY_TASK");
				getActivity().sendBroadcast(intent);
			}
		});
		imgSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MH08_Search_Activity.class);
				startActivity(intent);
			}
		});
		imgSettingWorkspace.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogWorkspace();
			}

		});
		// createList1 reads user directly, so it runs only when a user was stored on file.
		if (user != null)
			createList1();
		// Starts the unread count request; the badge stays unchanged when offline.
		setTextUnreadInbox();
	}

	/**
	 * Shows the workspace functions dialog; each of its three rows dismisses dialog3 and then runs
	 * its action, and dialog3 is assigned before show so it is set by the time a row can be
	 * tapped.
	 */
	private void dialogWorkspace() {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setTitle(getResources().getString(R.string.function));
		View v = inflater.inflate(R.layout.mh00_sliding_menu_left_dialog, null);
		TextView addTeam, addProject, updateProject;
		addTeam = (TextView) v.findViewById(R.id.textView1);
		addProject = (TextView) v.findViewById(R.id.textView2);
		updateProject = (TextView) v.findViewById(R.id.textView3);

		addTeam.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.dismiss();
				addWorkspace();
			}
		});
		addProject.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.dismiss();
				addProject();
			}
		});
		updateProject.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.dismiss();
				refreshWorkspace();
			}
		});
		adb.setView(v);
		adb.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog3 = adb.create();
		// A dialog just created by the builder is not showing yet, so this check passes and the
		// dialog is shown.
		if (!dialog3.isShowing())
			dialog3.show();
	}

	/**
	 * Counts workspaces owned by the user by comparing each owner id with the user id; with 3
	 * workspaces of which 2 are owned it returns 2. Requires a non-null user.
	 */
	private int getNumberWorkspaceUser() {
		int count = 0;
		for (int i = 0; i < user.getWorkspaces().size(); i++) {
			if (user.getUserId() == user.getWorkspaces().get(i).getOwnerId())
				count++;
		}
		return count;
	}

	/**
	 * A plan workspace number of 0 lets the user create a workspace without a limit, a positive
	 * number caps owned workspaces, and a negative number does nothing. For example with a cap of
	 * 2 and 2 owned workspaces the over-limit notice is shown instead of the new workspace screen.
	 */
	private void addWorkspace() {
		UserPlanModel plan = user.getUserPlan();
		if (plan.getWorkspaceNumber() == 0) {
			Intent newTeam = new Intent(getActivity(), MH18_New_Workspace.class);
			startActivity(newTeam);
		} else if (plan.getWorkspaceNumber() > 0)
			if (getNumberWorkspaceUser() < plan.getWorkspaceNumber()) {
				Intent newTeam = new Intent(getActivity(), MH18_New_Workspace.class);
				startActivity(newTeam);
			} else {
				MyUtils.showThongBaoWithMessage(getActivity(), R.string.notify_over_number_team, false);
			}
	}

	/**
	 * Uses the workspace at the saved active-view spinner position, so that position must be
	 * within workspaces. A max project number of 0 or less means no cap; otherwise active projects
	 * of that workspace are counted, and with a max of 5 and 5 projects the team-full notice is
	 * shown.
	 */
	private void addProject() {
		int saveValue = (int) sp.getInt(POSITION_SELECTED_LIST_1, 0);
		long workspaceId = workspaces.get(saveValue).getWorkspaceId();
		int MaxProjectNumber = workspaces.get(saveValue).getMaxProjectNumber();
		if (MaxProjectNumber > 0) {
			int count = 0;
			for (UserProjectModel project : user.getProjects()) {
				if (project.getWorkspaceId() == workspaceId)
					count++;
			}
			if (count >= MaxProjectNumber)
				MyUtils.showThongBaoWithMessage(getActivity(), R.string.notify_team_full, false);
			else {
				Intent intent = new Intent(getActivity(), MH06_New_Project_Activity.class);
				intent.putExtra("WORKSPACE_ID", workspaceId);
				// Started for a result so onActivityResult can rebuild the list once the project
				// is created.
				startActivityForResult(intent, REQUEST_CODE);
			}
		} else {
			Intent intent = new Intent(getActivity(), MH06_New_Project_Activity.class);
			intent.putExtra("WORKSPACE_ID", workspaceId);
			startActivityForResult(intent, REQUEST_CODE);
		}
	}

	/**
	 * Re-signs in to fetch a fresh user model; offline it only shows a notice.
	 */
	private void refreshWorkspace() {
		if (MyUtils.checkInternetConnection(getActivity())) {

			if (loginTask == null) {
				loginTask = new LoginTask();
				loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (loginTask.getStatus() == AsyncTask.Status.FINISHED) {
				loginTask = new LoginTask();
				loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		} else {
			MyUtils.showThongBao(getActivity());
		}
	}

	/**
	 * Rebuilds the active project view. The adapter is cleared, the footer replaced when archived
	 * projects exist, then the adapter, row click handler and spinner are set again; the spinner
	 * selection at the end fills projects.
	 */
	private void createList1() {
		setListAdapter(null);
		projectsRoot = user.getProjects();
		adapter1 = new List1Adapter();
		if (user.getProjectsArchive().size() > 0) {
			// Without removing the previous footer, each rebuild would add one more footer row.
			if (getListView().getFooterViewsCount() > 0) {
				getListView().removeFooterView(footer);
			}
			footer = inflater.inflate(R.layout.mh00_sliding_menu_left_footer, null);
			txtFooter = (TextView) footer.findViewById(R.id.text1);
			txtFooter.setText(getResources().getString(R.string.project_archive));
			txtFooter.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					createList2();
				}
			});
			getListView().addFooterView(footer);
		}
		setListAdapter(adapter1);
		getListView().setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row has position projects.size(), so this check keeps a footer tap
				// from indexing past the list.
				if (position < projects.size()) {
					UserProjectModel model = projects.get(position);
					if (model != null) {
						Intent intent = new Intent("ACTION_LAYOUT_SECTION");
						intent.putExtra("USER_PROJECT_MODEL", model);
						getActivity().sendBroadcast(intent);

						// Storing the opened project lets the first-project logic in the spinner
						// handler skip itself later.
						MyUtils.writeUserProjectModelToFile(model, getActivity());
					}

				}

			}
		});
		workspaces = user.getWorkspaces();
		spinnerAdapter = new SpinnerAdapter();
		spinner1.setAdapter(spinnerAdapter);
		spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Filters the full list by workspace id; a workspace with no projects leaves the
				// list empty.
				projects.clear();
				UserWorkspaceModel list = (UserWorkspaceModel) workspaces.get(position);
				for (UserProjectModel projectModel : projectsRoot) {
					if (projectModel.getWorkspaceId() == list.getWorkspaceId())
						projects.add(projectModel);
				}
				adapter1.notifyDataSetChanged();

				// commit writes synchronously, so addProject reads the new position right after a
				// selection.
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(POSITION_SELECTED_LIST_1, position);
				editor.commit();

				// open the first project of the workspace when none is saved yet
				if (sp.getInt("SCREEN_DEFAULT", 0) == 0) {
					UserProjectModel project = MyUtils.getUserProjectModelFromFile(getActivity());
					// Only when the workspace has projects and no project is stored on file yet.
					if (projects.size() > 0 && project == null) {
						UserProjectModel firstPro = projects.get(0);
						if (firstPro != null) {

							MyUtils.writeUserProjectModelToFile(firstPro, getActivity());
							Intent intent = new Intent("ACTION_LAYOUT_SECTION");
							intent.putExtra("USER_PROJECT_MODEL", firstPro);
							getActivity().sendBroadcast(intent);
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Restores the last selection; a saved index past the end of workspaces is ignored,
		// leaving the spinner's default selection to fill the list.
		int saveValue = (int) sp.getInt(POSITION_SELECTED_LIST_1, 0);
		if (saveValue < workspaces.size())
			spinner1.setSelection(saveValue, true);

	}

	/**
	 * Rebuilds the list as the archive view, mirroring createList1; its footer switches back to
	 * the active view. The spinner position is saved under its own key, so the two views remember
	 * separate workspaces.
	 */
	private void createList2() {
		setListAdapter(null);
		// Removes the active-view footer, whose tap brought the code here.
		getListView().removeFooterView(footer);
		projectsArchiveRoot = user.getProjectsArchive();
		adapter2 = new List2Adapter();
		if (user.getProjectsArchive().size() > 0) {
			footer = inflater.inflate(R.layout.mh00_sliding_menu_left_footer, null);
			txtFooter = (TextView) footer.findViewById(R.id.text1);
			txtFooter.setText(getResources().getString(R.string.project_unarchive));
			txtFooter.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					createList1();
				}
			});
			getListView().addFooterView(footer);
		}
		setListAdapter(adapter2);
		getListView().setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Excludes the footer row, as in the active view.
				if (position < projectsArchive.size()) {
					UserProjectModel model = projectsArchive.get(position);
					if (model != null) {
						dialogChooseOption(model);
					}

				}

			}
		});
		workspaces = user.getWorkspaces();
		spinnerAdapter = new SpinnerAdapter();
		spinner1.setAdapter(spinnerAdapter);
		spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				projectsArchive.clear();
				UserWorkspaceModel list = (UserWorkspaceModel) workspaces.get(position);
				for (UserProjectModel projectModel : projectsArchiveRoot) {
					if (projectModel.getWorkspaceId() == list.getWorkspaceId())
						projectsArchive.add(projectModel);
				}
				adapter2.notifyDataSetChanged();

				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(POSITION_SELECTED_LIST_2, position);
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		int saveValue = (int) sp.getInt(POSITION_SELECTED_LIST_2, 0);
		if (saveValue < workspaces.size())
			spinner1.setSelection(saveValue, true);

	}

	/**
	 * Offers restore, delete forever and exit for one archived project; positions 0, 1 and 2 of
	 * the actions array map to those choices.
	 */
	private void dialogChooseOption(final UserProjectModel model) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setTitle(getResources().getString(R.string.notify));
		actions = new String[3];
		actions[0] = getResources().getString(R.string.restore_project);
		actions[1] = getResources().getString(R.string.delete_forever);
		actions[2] = getResources().getString(R.string.exit);
		View dialogView = inflater.inflate(R.layout.list, null);
		ListView listView1 = (ListView) dialogView.findViewById(R.id.listView1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.mh00_archive_dialog_row, actions);
		listView1.setAdapter(adapter);
		listView1.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					// restore project
					if (MyUtils.checkInternetConnection(getActivity())) {

						// Restore runs on the default serial executor and starts only if no
						// earlier restore is still running.
						if (restoreTask == null) {
							restoreTask = new RestoreTask();
							restoreTask.execute(model);
						} else if (restoreTask.getStatus() == AsyncTask.Status.FINISHED) {
							restoreTask = new RestoreTask();
							restoreTask.execute(model);
						}

					} else {
						MyUtils.showThongBao(getActivity());
					}

					dialog1.dismiss();
					break;
				case 1:
					// Opens the confirmation dialog first and then closes this options dialog.
					dialogDeleteForever(model);
					dialog1.dismiss();
					break;
				case 2:
					dialog1.dismiss();
					break;
				default:
					dialog1.dismiss();
					break;
				}
			}
		});
		adb.setView(dialogView);
		dialog1 = adb.create();
		if (!dialog1.isShowing())
			dialog1.show();
	}

	/**
	 * Asks for confirmation; only OK starts a DeleteTask, and only when online and no earlier
	 * delete is still running.
	 */
	private void dialogDeleteForever(final UserProjectModel model) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setTitle(getResources().getString(R.string.notify));
		adb.setMessage(getResources().getString(R.string.notify_delete_project_forever));
		adb.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// delete
				if (MyUtils.checkInternetConnection(getActivity())) {

					if (deleteTask == null) {
						deleteTask = new DeleteTask();
						deleteTask.execute(model);
					} else if (deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
						deleteTask = new DeleteTask();
						deleteTask.execute(model);
					}

				} else {
					MyUtils.showThongBao(getActivity());
				}

			}
		});
		adb.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.dismiss();
			}
		});

		adb.create().show();

	}

	/**
	 * Only a RESULT_OK answer with REQUEST_CODE rebuilds the list; cancelled or other results
	 * change nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (REQUEST_CODE == requestCode) {
				reloadList();
			}
		}
	}

	/**
	 * Re-reads the user from file and rebuilds the active view, which also leaves the archive view
	 * if it was shown.
	 */
	private void reloadList() {
		user = MyUtils.getUserModelFromFile(getActivity());
		if (user != null) {

			createList1();
		}
	}

	/**
	 * Re-reads workspaces and selects the last one; with 4 workspaces position 3 is selected.
	 * notifyDataSetChanged works because SpinnerAdapter reads the workspaces field at call time.
	 */
	private void reloadWorkspace() {
		user = MyUtils.getUserModelFromFile(getActivity());
		if (user != null) {
			workspaces = user.getWorkspaces();
			spinnerAdapter.notifyDataSetChanged();
			spinner1.setSelection(workspaces.size() - 1, true);

		}
	}

	/**
	 * One receiver object is registered under four filters and tells them apart by action.
	 */
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(ACTION_REFRESH_LIST_WORKSPACE)) {
					reloadWorkspace();
				} else if (intent.getAction().equals(ACTION_REFRESH_LIST_PROJECT)) {
					reloadList();
				} else if (intent.getAction().equals(ACTION_CHANGE_AVATAR)) {
					// avatar
					if (MyUtils.checkInternetConnection(getActivity())) {
						// Re-reads the user so the header uses the new avatar URL, applying the
						// same extension check as at startup.
						user = MyUtils.getUserModelFromFile(context);
						if (user.getAvatar() != null && !user.getAvatar().equals("") && (user.getAvatar().contains(".jpg") || user.getAvatar().contains(".png"))) {
							String url = user.getAvatar().replace("\\", "");
							GlideUtils.Companion.loadImage(avatar, url);
						}
					}

				} else if (intent.getAction().equals(ACTION_SET_TEXT_UNREAD)) {
					Bundle extra = intent.getExtras();
					if (extra != null) {
						numberNotRead = extra.getInt(NUMBER_UNREAD, 0);
						// The int is turned into a String because TextView.setText(int) would
						// treat it as a string resource id.
						txtInbox.setText("" + numberNotRead);
					}
				}

			}
		};
		MyUtils.registerReceiver(getActivity(), receiver, new IntentFilter(ACTION_REFRESH_LIST_WORKSPACE));
		MyUtils.registerReceiver(getActivity(), receiver, new IntentFilter(ACTION_REFRESH_LIST_PROJECT));
		MyUtils.registerReceiver(getActivity(), receiver, new IntentFilter(ACTION_CHANGE_AVATAR));
		MyUtils.registerReceiver(getActivity(), receiver, new IntentFilter(ACTION_SET_TEXT_UNREAD));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering the single receiver removes all four of its registrations.
		if (receiver != null)
			getActivity().unregisterReceiver(receiver);
	}

	/**
	 * Spinner adapter over workspaces; each item's id is its workspace id.
	 */
	public class SpinnerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return workspaces.size();
		}

		@Override
		public Object getItem(int position) {
			return workspaces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return workspaces.get(position).getWorkspaceId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) inflater;
				convertView = mInflater.inflate(R.layout.spinner_project_row, null);

			}
			// Workspace rows reuse the project row layout but hide its colour label.
			convertView.findViewById(R.id.lableColor).setVisibility(View.GONE);
			TextView tv = (TextView) convertView.findViewById(R.id.row_title);
			UserWorkspaceModel object = workspaces.get(position);
			if (object != null) {
				tv.setText(object.getWorkspaceName());
				tv.setTextColor(getResources().getColor(R.color.white));
			}
			convertView.setBackgroundResource(R.color.black_left_panel);
			return convertView;
		}

	}

	/**
	 * Adapter over projectsArchive; item ids are project ids and recycled row views are reused
	 * when given.
	 */
	public class List2Adapter extends BaseAdapter {

		@Override
		public int getCount() {

			return projectsArchive.size();
		}

		@Override
		public Object getItem(int position) {

			return projectsArchive.get(position);
		}

		@Override
		public long getItemId(int position) {

			return projectsArchive.get(position).getProjectId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) inflater;
				convertView = mInflater.inflate(R.layout.row, null);

			}
			View colorView = convertView.findViewById(R.id.lableColor);
			TextView tv = (TextView) convertView.findViewById(R.id.row_title);
			UserProjectModel object = projectsArchive.get(position);
			if (object != null) {
				tv.setText(object.getProjectName());
				tv.setTextColor(getResources().getColor(R.color.white));
				// The label colour is parsed only when non-empty, since Color.parseColor would
				// throw on an empty string.
				if (!TextUtils.isEmpty(object.getLabelColor())) {
					colorView.setBackgroundColor(Color.parseColor(object.getLabelColor()));
				}
			}
			return convertView;
		}
	}

	/**
	 * Adapter over projects for the active view, built the same way as List2Adapter.
	 */
	public class List1Adapter extends BaseAdapter {

		@Override
		public int getCount() {

			return projects.size();
		}

		@Override
		public Object getItem(int position) {

			return projects.get(position);
		}

		@Override
		public long getItemId(int position) {

			return projects.get(position).getProjectId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) inflater;
				convertView = mInflater.inflate(R.layout.row, null);

			}
			View colorView = convertView.findViewById(R.id.lableColor);
			TextView tv = (TextView) convertView.findViewById(R.id.row_title);
			UserProjectModel object = projects.get(position);
			if (object != null) {
				tv.setText(object.getProjectName());
				tv.setTextColor(getResources().getColor(R.color.white));
				if (!TextUtils.isEmpty(object.getLabelColor())) {
					colorView.setBackgroundColor(Color.parseColor(object.getLabelColor()));
				}
			}
			return convertView;
		}
	}

	/**
	 * Signs in again with the credentials stored on file and writes the returned user model to
	 * file, then reloads workspaces and projects from that file on the UI thread.
	 */
	private class LoginTask extends AsyncTask<Void, Void, ReturnResult> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getActivity(), "", "Refreshing...");
		}

		@Override
		protected ReturnResult doInBackground(Void... params) {
			UserModelSecurity userModel = MyUtils.getUserModelSecurity_FromFile(getActivity());
			ReturnResult returnResult = null;
			// With no stored credentials the result stays null and nothing is reloaded.
			if (userModel != null) {
				returnResult = services.SignIn(userModel.getEmail(), userModel.getPassword(), true);
				if (returnResult != null) {
					UserModel model = (UserModel) returnResult.getData();
					if (model != null) {
						MyUtils.writeUserModelToFile(model, getActivity());

					}
				}
			}
			return returnResult;
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			dialog.dismiss();
			dialog = null;
			// A null result means no stored credentials or no server reply; the menu keeps its
			// current data.
			if (result != null) {
				reloadWorkspace();
				reloadList();
			}
		}
	}

	/**
	 * Restores an archived project on the server; the project is kept in a field in doInBackground
	 * so onPostExecute can move it between lists.
	 */
	@SuppressWarnings("rawtypes")
	private class RestoreTask extends AsyncTask<UserProjectModel, Void, ReturnResult> {
		private ProgressDialog dialog;
		UserProjectModel model;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = MyProgressDialog.show(getActivity(), "", "");
		}

		@Override
		protected ReturnResult doInBackground(UserProjectModel... params) {
			ReturnResult returnResult = null;
			model = params[0];
			returnResult = services.RestoreArchiveProject(model.getProjectId());
			return returnResult;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// A null result is reported as the server being unreachable, a non-zero error code
			// shows the server's message, and 0 means success.
			if (result != null)
				if (result.getErrorCode() == 0) {
					MyUtils.showToast(getActivity(), R.string.restore_success);
					// The restored project is added to the full active list only if it is not
					// already there, then moved out of the archive. Both lists are written back to
					// the stored user model so that a reload from file shows the same state.
					if (!projectsRoot.contains(model)) {
						projectsRoot.add(model);
					}

					projectsArchive.remove(model);
					projectsArchiveRoot.remove(model);
					user.setProjects(projectsRoot);
					user.setProjectsArchive(projectsArchiveRoot);
					MyUtils.writeUserModelToFile(user, getActivity());
					adapter2.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			else {
				Toast.makeText(getActivity(), getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();

			}
		}

	}

	/**
	 * Permanently deletes an archived project on the server; on success it leaves only the archive
	 * lists and the stored archive, since it was never in the active list.
	 */
	@SuppressWarnings("rawtypes")
	private class DeleteTask extends AsyncTask<UserProjectModel, Void, ReturnResult> {
		private ProgressDialog dialog;
		UserProjectModel model;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = MyProgressDialog.show(getActivity(), "", "");
		}

		@Override
		protected ReturnResult doInBackground(UserProjectModel... params) {
			ReturnResult returnResult = null;
			model = params[0];
			returnResult = services.DeleteArchiveProject(model.getProjectId());
			return returnResult;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null)

				if (result.getErrorCode() == 0) {
					MyUtils.showToast(getActivity(), R.string.delete_success);
					projectsArchive.remove(model);
					projectsArchiveRoot.remove(model);
					user.setProjectsArchive(projectsArchiveRoot);

					MyUtils.writeUserModelToFile(user, getActivity());
					adapter2.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			else {
				Toast.makeText(getActivity(), getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Starts one GetInboxTask at a time and does nothing when offline.
	 */
	private void setTextUnreadInbox() {
		if (MyUtils.checkInternetConnection(getActivity())) {

			if (getInboxTask == null) {
				getInboxTask = new GetInboxTask();
				getInboxTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (getInboxTask.getStatus() == AsyncTask.Status.FINISHED) {
				getInboxTask = new GetInboxTask();
				getInboxTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		}
	}

	/**
	 * Requests the unread inbox count with a page size of 30; the result data is expected to be a
	 * String and is written to the badge as is.
	 */
	private class GetInboxTask extends AsyncTask<Void, Void, ReturnResult> {
		int NUMBER_ITEM_ON_PAGE = 30;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ReturnResult doInBackground(Void... params) {
			MyUtils.getUserModelFromFile(getActivity());
			ReturnResult returnResult = null;
			returnResult = services.GetUserInboxUnreadCount(NUMBER_ITEM_ON_PAGE, false);

			return returnResult;
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			if (result != null) {
				// Any non-zero error code leaves the badge unchanged.
				if (result.getErrorCode() == 0) {
					try {
						String _data = (String) result.getData();
						txtInbox.setText("" + _data);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}

			}

		}
	}

}
