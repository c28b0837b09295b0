/*
 * Shows the saved contact list with a check mark on each row and removes every checked contact
 * from the server in one request. onCreate loads contacts from the local file. Only if that list
 * is empty and the device is online does it fetch them from the server with GetFriendList. Tapping
 * a row flips the model's checked flag, and OK collects the checked contacts, confirms them by
 * name and starts RemoveContactsTask. On success that task updates the in-memory list, notifies
 * other screens by broadcast, rewrites the contact file and closes the activity.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fensatec.myxteam.font.RobotoCheckedTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

/**
 * Lets the user tick several contacts and removes them all with one request.
 */
public class MH39_Delete_Contacts extends Activity {

	private Activity context = this;
	private WebServices services;
	/**
	 * Shared by the adapter and both tasks. onCreate replaces it with the list from file, and
	 * GetFriendList refills that same object in place.
	 */
	private ArrayList<ProjectMemberModel> users = new ArrayList<>();
	private UserAdapter userAdapter;
	private SmoothProgressBar progress_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mh39_delete_contacts);
		services = new WebServices(this);
		progress_loading = (SmoothProgressBar) findViewById(R.id.loading_progress);
		ListView lv = (ListView) findViewById(R.id.listView1);

		findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.txtOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selected holds the same model objects as users, which lets RemoveContactsTask
				// find and remove them from users later.
				final ArrayList<ProjectMemberModel> selected = new ArrayList<>();
				ArrayList<String> names = new ArrayList<>();
				for (ProjectMemberModel user : users) {
					if (user.isChecked()) {
						selected.add(user);
						names.add(user.getUserName());
					}
				}
				// With nothing checked, the click does nothing: no dialog and no request.
				if (selected.size() > 0) {
					new MaterialDialog.Builder(context)
							.content(String.format(getText(R.string.remove_user_out_contact).toString(), TextUtils.join(", ", names)))
							.positiveText(R.string.remove)
							.negativeText(R.string.cancel)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									// Connectivity is checked only when the user confirms, not
									// when the dialog opens.
									if (MyUtils.checkInternetConnection(context)) {
										new RemoveContactsTask(selected).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										MyUtils.showThongBao(context);
									}
								}
							}).show();
				}
			}
		});

		// Replaces the empty list from the field initializer before the adapter is attached. The
		// adapter reads the users field on every call, so it sees this list.
		users = MyUtils.getContactsFromFile();
		userAdapter = new UserAdapter();
		lv.setAdapter(userAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProjectMemberModel user = users.get(position);
				// Only the model changes here. The redraw reads isChecked in getView, so the check
				// state survives row recycling.
				user.setChecked(!user.isChecked());
				userAdapter.notifyDataSetChanged();
			}
		});

		// A non-empty saved list is used as it is. When offline with no saved contacts, the screen
		// stays empty.
		if (users.size() == 0 && MyUtils.checkInternetConnection(context)) {
			new GetFriendList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserHolder holder;
			if (convertView == null) {
				// Inflates without a parent. The holder stored as the tag lets recycled rows skip
				// the findViewById calls.
				convertView = getLayoutInflater().inflate(R.layout.mh27_choose_contact_to_chat_row, null);
				holder = new UserHolder();
				holder.img1 = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.txt1 = (RobotoCheckedTextView) convertView.findViewById(R.id.textView1);
				holder.txt2 = (TextView) convertView.findViewById(R.id.textView2);
				convertView.setTag(holder);
			} else {
				holder = (UserHolder) convertView.getTag();
			}

			ProjectMemberModel user = users.get(position);
			holder.txt1.setText(user.getUserName());
			holder.txt1.setChecked(user.isChecked());
			if (!TextUtils.isEmpty(user.getEmail())) {
				holder.txt2.setText(user.getEmail());
			} else {
				holder.txt2.setText(R.string.no_email);
			}
			int size = getResources().getDimensionPixelSize(R.dimen.avatar_size);
			if (!TextUtils.isEmpty(user.getAvatar())) {
				GlideUtils.Companion.loadImage(holder.img1, user.getAvatar(), size, true, R.drawable.ic_user_2, false, false);
			} else {
				GlideUtils.Companion.loadAvatarHolder(holder.img1, size, R.drawable.ic_user_2);
			}
			return convertView;
		}

		class UserHolder {
			ImageView img1;
			RobotoCheckedTextView txt1;
			TextView txt2;
		}
	}

	private class GetFriendList extends AsyncTask<Void, Void, ReturnResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected ReturnResult doInBackground(Void... params) {
			return services.GetUserFriendList();
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			progress_loading.setVisibility(View.GONE);
			// The list is replaced only on a non-null result with error code 0 and data. Any other
			// outcome just hides the progress bar and keeps the list as it was.
			if (result != null && result.getErrorCode() == 0 && result.getData() != null) {
				users.clear();
				// clear and addAll keep the same list object that the adapter and later tasks use.
				users.addAll((ArrayList<ProjectMemberModel>) result.getData());
				userAdapter.notifyDataSetChanged();
			}
		}
	}

	private class RemoveContactsTask extends AsyncTask<Void, Void, ReturnResult> {
		private ArrayList<ProjectMemberModel> selected;

		public RemoveContactsTask(ArrayList<ProjectMemberModel> selected) {
			this.selected = selected;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected ReturnResult doInBackground(Void... params) {
			// The IDs are sent as one comma-separated string; for example, users 12 and 40 give
			// "12,40".
			ArrayList<Long> ids = new ArrayList<>();
			for (ProjectMemberModel user : selected) {
				ids.add(user.getUserId());
			}
			return services.RemoveUserContactList(TextUtils.join(",", ids));
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			progress_loading.setVisibility(View.GONE);
			// Error code 0 means success. Any other code shows the server's message, and a null
			// result shows the khong_the_lien_lac_voi_may_chu string.
			if (result != null) {
				if (result.getErrorCode() == 0) {
					for (ProjectMemberModel user : selected) {
						users.remove(user);
						// Each removed contact gets its own ACTION_REMOVE_CONTACT broadcast
						// carrying the model under PROJECT_MEMBER_MODEL. A single
						// ACTION_REFRESH_ADAPTER follows after the loop.
						Intent intent = new Intent(MH25_Fragment_2.ACTION_REMOVE_CONTACT);
						intent.putExtra("PROJECT_MEMBER_MODEL", user);
						sendBroadcast(intent);
					}
					sendBroadcast(new Intent(MH25_Fragment_2.ACTION_REFRESH_ADAPTER));
					// contacts is the same list as users, not a copy, and it is written to the
					// file on a separate thread while the activity finishes.
					final ArrayList<ProjectMemberModel> contacts = users;
					new Thread(new Runnable() {
						@Override
						public void run() {
							MyUtils.writeContactsToFile(contacts);
						}
					}).start();
					MyUtils.showToast(context, R.string.remove_success);
					finish();
				} else {
					Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
