/*
 * Shows a project's members as a checkable list, records which user ids the current user picks as
 * followers, and can invite a new member by email. onCreate reads the PROJECT_MODEL extra and
 * starts LoadUserTask, which fetches the project detail, replaces the member list and marks the
 * current user as a follower. Tapping a row toggles that member's id in followers: a removal is
 * sent to the server at once, while additions are only sent when onStop calls save, which posts
 * the whole list. The followers list is shared between the UI thread, the adapter and the
 * background tasks.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import fensatec.myxteam.font.RobotoCheckedTextView;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.holders.MemberHolder;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.project.ProjectModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.util.ArrayList;
import java.util.Iterator;

public class MH13_Choose_Followers_Project_Activity extends Activity {
	
	private Activity context = this;
	private UserModel user;
	private LayoutInflater inflater;
	private ProjectModel projectModel;
	private ArrayList<ProjectMemberModel> members;
	private WebServices services;
	private LinearLayout sectionBar;
	private ImageView imgBack;
	private EditText search_text;
	private ImageView search_icon;
	private ProgressBar search_progress;
	private ImageView search_clear;
	private Button btnInvite;
	private EditText txtEmail;
	
	private ListView lvUsers;
	private MemberAdapter adapter;
	private InviteTask inviteTask;
	/**
	 * User ids currently checked; the adapter reads it to draw check marks, row taps toggle it,
	 * LoadUserTask adds the current user and save serialises it.
	 */
	private ArrayList<Long> followers = new ArrayList<Long>();
	private LoadUserTask loadUserTask;
	
	private String follower_array_string = "";
	/**
	 * Trimmed email captured on the invite click; InviteTask reads this field from its background
	 * thread, so it must be set before the task starts.
	 */
	private String email = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mh13_choose_followers);
		members = new ArrayList<ProjectMemberModel>();
		services = new WebServices(this);
		user = MyUtils.getUserModelFromFile(context);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imgBack = (ImageView) findViewById(R.id.imgBack);
		search_text = (EditText) findViewById(R.id.search_text);
		search_icon = (ImageView) findViewById(R.id.search_icon);
		search_progress = (ProgressBar) findViewById(R.id.search_progress);
		search_clear = (ImageView) findViewById(R.id.search_clear);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		btnInvite = (Button) findViewById(R.id.btnInvite);
		sectionBar = (LinearLayout) findViewById(R.id.sectionBar);
		lvUsers = (ListView) findViewById(R.id.lvUsers);

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		search_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search_text.setText("");
			}
		});
		
		// An adapter over the empty list lets the ListView be valid before loading finishes;
		// LoadUserTask later swaps in a new adapter.
		adapter = new MemberAdapter();
		lvUsers.setAdapter(adapter);
		
		// With no extras or no PROJECT_MODEL, nothing loads and projectModel stays null.
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			projectModel = (ProjectModel) mBundle.getSerializable("PROJECT_MODEL");
			
			if (projectModel != null) {
				if (loadUserTask == null) {
					loadUserTask = new LoadUserTask();
					loadUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else if (loadUserTask.getStatus() == AsyncTask.Status.FINISHED) {
					loadUserTask = new LoadUserTask();
					loadUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
		
		btnInvite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				email = txtEmail.getText().toString().trim();
				// Empty input is ignored silently, an invalid address shows a toast, and no
				// connection shows the notice instead of sending.
				if (!email.equals("")) {
					if (MyUtils.isEmailAddress(email)) {
						if (MyUtils.checkInternetConnection(context)) {
							// A new invite starts only when none exists or the previous one has
							// finished, so clicks while a request is pending are dropped.
							if (inviteTask == null) {
								inviteTask = new InviteTask();
								inviteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else if (inviteTask.getStatus() == AsyncTask.Status.FINISHED) {
								inviteTask = new InviteTask();
								inviteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						} else {
							MyUtils.showThongBao(context);
						}
					} else {
						MyUtils.showToast(context, R.string.email_invalid);
					}
				}
			}
		});
		
		lvUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int index, long arg3) {
				
				if (MyUtils.checkInternetConnection(context)) {
					final ProjectMemberModel member = members.get(index);
					// Toggle: tapping member 42 when absent adds 42; tapping again removes it and
					// sends RemoveProjectFollower(42, projectId).
					if (!followers.contains(member.getUserId())) {
						followers.add(member.getUserId());
					} else {
						// Boxing to Long makes this remove by value, matching the stored Long,
						// rather than by list index.
						followers.remove(Long.valueOf(member.getUserId()));
						// Removal is sent immediately on a pool thread; additions wait for save in
						// onStop.
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								if (user != null) {
									services.RemoveProjectFollower(member.getUserId(), projectModel.getProjectId());
								}
								return null;
							}
						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					
					// Redraws rows so each check mark matches the updated followers list.
					adapter.notifyDataSetChanged();
				} else {
					MyUtils.showThongBao(context);
				}
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// save runs every time the activity stops while online; when offline, the list is not
		// sent.
		if (MyUtils.checkInternetConnection(context)) {
			save();
		}
	}
	
	private void save() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				if (user != null) {
					String follower_ids = "";
					// Builds a comma-joined id string, e.g. ids 5 and 9 give "5,9," and the
					// trailing comma is cut to "5,9".
					Iterator<Long> iter = followers.iterator();
					while (iter.hasNext()) {
						follower_ids += iter.next() + ",";
					}
					// An empty followers list sends nothing, so the server is not asked to clear
					// followers here.
					if (!follower_ids.equals("") && follower_ids.length() > 0) {
						follower_ids = follower_ids.substring(0, follower_ids.length() - 1);
						// Sends the complete list, not just changes, along with the project id and
						// the current user's id.
						services.UpdateProjectFollowerList(projectModel.getProjectId(), user.getUserId(), follower_ids);
					}
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	/**
	 * Binds members to rows and shows a check icon for members whose id is in followers; it reads
	 * the activity's members field, so it follows whatever list that field holds.
	 */
	private class MemberAdapter extends BaseAdapter {

		/**
		 * Avatar pixel size, read once per adapter and passed to the image loader.
		 */
		int size = getResources().getDimensionPixelSize(R.dimen.avatar_size_medium);
		
		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public ProjectMemberModel getItem(int arg0) {
			return members.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as the item id.
			return arg0;
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			MemberHolder holder = null;
			
			// Inflates and caches the holder only for new rows; recycled rows reuse the tagged
			// holder, and the check icon starts hidden.
			if (v == null) {
				v = inflater.inflate(R.layout.mh07_members_item, null);
				holder = new MemberHolder();
				holder.photo = (ImageView) v.findViewById(R.id.user_photo);
				holder.name = (RobotoCheckedTextView) v.findViewById(R.id.user_name);
				holder.email = (RobotoTextView) v.findViewById(R.id.user_email);
				holder.imgDelte = (ImageView) v.findViewById(R.id.user_checked);
				holder.imgDelte.setImageResource(R.drawable.list_item_checked);
				holder.imgDelte.setVisibility(View.INVISIBLE);
				v.setTag(holder);
			} else {
				holder = (MemberHolder) v.getTag();
			}
			ProjectMemberModel model = members.get(position);
			if (model != null) {
				holder.name.setText(model.getUserName());
				holder.email.setText(model.getEmail());
				GlideUtils.Companion.loadImage(holder.photo, model.getAvatar(),
						size, true, R.drawable.ic_user_2, false, true);
				// Visibility is set in both branches so a recycled row never keeps a stale check
				// mark.
				if (isFollower(model.getUserId())) {
					holder.imgDelte.setVisibility(View.VISIBLE);
				} else {
					holder.imgDelte.setVisibility(View.INVISIBLE);
				}
			}
			return v;
		}
		
		private boolean isFollower(long user_id) {
			return followers.contains(user_id);
		}
		
	}
	
	/**
	 * Shows a progress dialog, fetches project detail off the UI thread, then replaces members and
	 * the adapter or shows an error toast.
	 */
	private class LoadUserTask extends AsyncTask<Void, Void, ReturnResult> {
		private ProgressDialog dialog = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = ProgressDialog.show(context, "", "");
			}
		}
		
		@Override
		protected ReturnResult doInBackground(Void... params) {
			ReturnResult result = null;
			// The user is read from file again here rather than from the activity's user field.
			UserModel user = MyUtils.getUserModelFromFile(context);
			if (user != null) {
				result = services.GetProjectDetail2(projectModel.getProjectId());
				// Preselects the current user as a follower, so a later save always includes them
				// when a user was found.
				if (!followers.contains(user.getUserId())) {
					followers.add(user.getUserId());
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			
			// A null result means no user or no response and shows the
			// R.string.khong_the_lien_lac_voi_may_chu message; error code 0 is success, and any
			// other code shows the server's message.
			if (result != null) {
				if (result.getErrorCode() == 0) {
					ProjectModel data = (ProjectModel) result.getData();
					if (data != null) {
						// A new adapter is created after replacing members so the list rebinds to
						// the new data.
						members = data.getMembers();
						adapter = new MemberAdapter();
						lvUsers.setAdapter(adapter);
					}
				} else {
					Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Sends the captured email to the project's member-invite call behind a progress dialog and
	 * reports success or error with a toast.
	 */
	private class InviteTask extends AsyncTask<Void, Void, ReturnResult> {
		private ProgressDialog dialog = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = ProgressDialog.show(context, "", "");
			}
		}
		
		@Override
		protected ReturnResult doInBackground(Void... params) {
			// Uses the email field captured on click together with the project id from the intent.
			return services.AddProjectMembersByEmail(projectModel.getProjectId(), email, true);
		}
		
		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			
			if (result != null) {
				if (result.getErrorCode() == 0) {
					Toast.makeText(context, getResources().getString(R.string.send_success), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
