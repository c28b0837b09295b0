/*
 * Lets the user pick contacts from a searchable checklist, then return them to the caller, open a
 * one-to-one chat, or create a group chat room over the socket. Contacts come from the cached
 * file, or from the server when that list is empty. The static lists users (all candidates) and
 * filterUsers (the rows shown) are shared by the adapter, its filter and the selection helpers.
 * userSelected mirrors the tag cloud above the list, and alterListSelected and whenDeleteTag keep
 * checked flags, selection and tags in step. A group is created by emitting a socket event whose
 * acknowledgement broadcasts the new room and closes the screen.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ns.developer.tagview.entity.Tag;
import com.ns.developer.tagview.widget.TagCloudLinkView;

import fensatec.myxteam.chat.MH21_Chat_Group_And_User_Activity;
import fensatec.myxteam.database.realm.MyApplication;
import fensatec.myxteam.font.RobotoCheckedTextView;
import fensatec.myxteam.font.RobotoEditText;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.WorkspaceMemberModel;
import fensatec.myxteam.objects.chat.ChatRoom;
import fensatec.myxteam.objects.chat.RecentChatRoom;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import io.socket.client.Ack;
import io.socket.client.Socket;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the caller to supply optional extras: a user id to preselect and, in add-member mode,
 * the serialized list of rooms whose users must be hidden.
 */
public class MH27_Choose_Contact_To_Chat extends Activity {

	/**
	 * The activity itself, kept so anonymous listeners, tasks and the socket acknowledgement can
	 * use it as a Context and finish it.
	 */
	private Activity context = this;

	/**
	 * Static and set in onCreate; the adapter's getView inflates every new row with it, so it must
	 * be assigned before the adapter is attached.
	 */
	private static LayoutInflater inflater;

	/**
	 * Full candidate list that the filter searches; being static, it outlives the activity until
	 * onDestroy clears it.
	 */
	private static ArrayList<ProjectMemberModel> users = new ArrayList<ProjectMemberModel>();

	/**
	 * Rows the adapter shows. After an empty search the filter publishes users itself here, so
	 * both fields can then point to one list object.
	 */
	private static ArrayList<ProjectMemberModel> filterUsers = new ArrayList<>();

	private UserAdapter userAdapter;

	private InviteTask inviteTask;

	private WebServices services;

	private UserModel user;

	public final static String IS_ADD_USER_INTO_GROUP = "IS_ADD_USER_INTO_GROUP";

	/**
	 * When true, OK returns the selection to the caller instead of starting a chat.
	 */
	private boolean isAddUserIntoGroup = false;

	// array output selected user
	private ArrayList<ProjectMemberModel> userSelected = new ArrayList<ProjectMemberModel>();

	private GetFriendList getFriendList;

	private Socket mSocket;

	/**
	 * Created in onCreate and used by ackCreateGroupRoom to read the server reply.
	 */
	private static JsonParser parser;
	private static Gson gson;
	private static GsonBuilder gsonb;

	@BindView(R.id.txtOK) RobotoTextView txtOK;
	@BindView(R.id.txtTitle) RobotoTextView txtTitle;
	@BindView(R.id.listView1) ListView lv;

	@BindView(R.id.imgBack) ImageView imgBack;

	@BindView(R.id.editText1) RobotoEditText txtSearch;
	@BindView(R.id.tagView) TagCloudLinkView tagView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mh27_choose_contact_to_chat);
		ButterKnife.bind(this);

		services = new WebServices(this);
		inflater = getLayoutInflater();
		user = MyUtils.getUserModelFromFile(this);

		gsonb = new GsonBuilder();
		gson = gsonb.create();
		parser = new JsonParser();

		mSocket = ((MyApplication) getApplication()).getSocket();

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		txtOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Add-member mode returns the selection even if it is empty. Otherwise one
				// selected user opens a direct chat, several ask for a group name, and none does
				// nothing.
				if (isAddUserIntoGroup) {
					// return the selected members to the caller
					Intent ret = new Intent();
					Bundle data = new Bundle();

					data.putSerializable("LIST_PROJECT_MEMBER_MODEL", userSelected);

					ret.putExtras(data);
					setResult(Activity.RESULT_OK, ret);
					finish();

				} else if (userSelected.size() == 1) {
					// open a chat with the single selected user
					ProjectMemberModel pro = userSelected.get(0);

					Intent intent = new Intent(context, MH21_Chat_Group_And_User_Activity.class);
					intent.putExtra("PROJECT_MEMBER_MODEL", pro);
					startActivity(intent);
					context.finish();


				} else if (userSelected.size() > 1) {

					new MaterialDialog.Builder(context).title(R.string.type_group_name).inputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES).input(R.string.group_name, R.string.blank, false, new MaterialDialog.InputCallback() {

						@Override
						public void onInput(MaterialDialog dialog, CharSequence groupName) {

							// Only a non-blank name starts group creation.
							if (!TextUtils.isEmpty(groupName.toString())) {
								beginCreateGroupRoom(groupName.toString());
							}
						}
					}).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {

						@Override
						public void onNegative(MaterialDialog dialog) {

							dialog.dismiss();
						}
					}).show();

				}

			}
		});

		// get list contacts from cache
		users = MyUtils.getContactsFromFile();

		// The shown rows start as the same member objects as users, so a checked flag set through
		// either list is seen by both.
		filterUsers.addAll(users);

		userAdapter = new UserAdapter();
		lv.setAdapter(userAdapter);

		// no cached list data -> get data from server
		if (users.size() == 0) {

			// The server is asked only when the cache held nothing and a connection is available.
			if (MyUtils.checkInternetConnection(context)) {

				// A new task is started only if none exists or the previous one has finished,
				// since an AsyncTask instance can run only once.
				if (getFriendList == null) {
					getFriendList = new GetFriendList(true);
					getFriendList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else if (getFriendList.getStatus() == AsyncTask.Status.FINISHED) {
					getFriendList = new GetFriendList(true);
					getFriendList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

			}
		}

		// Selecting a tag deletes it from the cloud and then clears that user from the selection
		// and the list's check marks.
		tagView.setOnTagSelectListener(new TagCloudLinkView.OnTagSelectListener() {

			@Override
			public void onTagSelected(Tag tag, int position) {

				tagView.remove(position);
				whenDeleteTag(tag);

			}
		});

		tagView.setOnTagDeleteListener(new TagCloudLinkView.OnTagDeleteListener() {

			@Override
			public void onTagDeleted(Tag tag, int position) {

				whenDeleteTag(tag);
			}
		});

		initTextSearch();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			long id_project_member = extras.getLong("ID_PROJECT_MEMBER_MODEL", 0);

			// Preselects the user passed by id: marks the row, adds it to the selection and tags,
			// and scrolls the list to it. A missing or zero id skips this.
			if (id_project_member > 0) {

				for (int i = 0; i < filterUsers.size(); i++) {
					ProjectMemberModel pro = filterUsers.get(i);
					if (pro.getUserId() == id_project_member) {
						filterUsers.get(i).setChecked(true);

						pro.setChecked(true);

						alterListSelected(pro, true);

						lv.setSelection(i);

						break;
					}
				}
			}

			// Users already in the given rooms are removed from users, and filter("") then
			// republishes users as the shown list. Filtering runs asynchronously, so the rows
			// update on a later callback.
			isAddUserIntoGroup = extras.getBoolean(IS_ADD_USER_INTO_GROUP, false);
			if (isAddUserIntoGroup) {

				ArrayList<ChatRoom> mList_joined = (ArrayList<ChatRoom>) extras.getSerializable("LIST_CHAT_ROOM");

				txtTitle.setText(getResources().getString(R.string.add_member));

				ArrayList<Long> listUserId_joined = new ArrayList<Long>();
				for (ChatRoom r : mList_joined) {
					listUserId_joined.add(r.getUserId());
				}

				// remove those are in room
				for (int i = users.size() - 1; i >= 0; i--) {
					if (listUserId_joined.contains(users.get(i).getUserId())) {
						users.remove(i);
					}
				}
				userAdapter.getFilter().filter("");
			}
		}
	}

	private void initTextSearch() {
		txtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {

				if (userAdapter != null) {

					// Each keystroke re-filters from the full users list, not from the rows
					// currently shown.
					userAdapter.getFilter().filter(text);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Bounds must be set by hand because setCompoundDrawables, unlike the intrinsic-bounds
		// variant, draws nothing without them.
		final Drawable clearTextIcon = getResources().getDrawable(R.drawable.ic_clear_blue);
		clearTextIcon.setBounds(0, 0, clearTextIcon.getIntrinsicWidth(), clearTextIcon.getIntrinsicHeight());
		txtSearch.setCompoundDrawables(null, null, clearTextIcon, null);

		ImageView imgDelete = new ImageView(context);
		imgDelete.setImageDrawable(clearTextIcon);
		txtSearch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Treats a touch within the icon's width plus 10 px of the right edge as a tap on
				// the clear icon; for example, a 500 px field with a 48 px icon reacts to x
				// greater than 442.
				if (event.getX() > (txtSearch.getWidth() - clearTextIcon.getIntrinsicWidth() - 10)) {
					if (txtSearch.getText().length() > 0) {
						txtSearch.setText("");

						MyUtils.hideKeyboard(txtSearch, context);
					}
				}

				// Returning false lets the text field still handle the touch itself, such as
				// placing the cursor or showing the keyboard.
				return false;
			}
		});
	}

	/**
	 * Rebuilds the whole tag cloud from userSelected, in selection order.
	 */
	private void refreshTagView() {

		// Removes from the last index down so earlier indexes stay valid while tags are removed.
		for (int i = tagView.getTags().size() - 1; i >= 0; i--) {
			tagView.remove(i);
		}

		for (int i = 0; i < userSelected.size(); i++) {

			ProjectMemberModel pro = userSelected.get(i);
			// The tag id is the user id, which is how whenDeleteTag finds the matching selected
			// member.
			tagView.add(new Tag(pro.getUserId(), pro.getUserName()));
		}

		tagView.drawTags();
	}

	private class UserAdapter extends BaseAdapter implements Filterable {

		private ValueFilter valueFilter;

		public UserAdapter() {

			// Creates the filter at construction so later getFilter calls reuse one instance.
			getFilter();
		}

		@Override
		public int getCount() {

			return filterUsers.size();
		}

		@Override
		public Object getItem(int arg0) {

			return filterUsers.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		class UserHolder {

			ImageView img1;
			RobotoCheckedTextView txt1;
			TextView txt2;
		}

		/**
		 * One holder field shared by all getView calls; it is reassigned before each use, so it
		 * holds no state between rows.
		 */
		UserHolder holder = null;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				holder = new UserHolder();

				convertView = inflater.inflate(R.layout.mh27_choose_contact_to_chat_row, null);

				holder.img1 = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.txt1 = (RobotoCheckedTextView) convertView.findViewById(R.id.textView1);
				holder.txt2 = (TextView) convertView.findViewById(R.id.textView2);

				convertView.setTag(holder);
			} else

				holder = (UserHolder) convertView.getTag();

			// Clears listeners left over from the row this recycled view showed before.
			holder.txt1.setOnClickListener(null);
			holder.txt2.setOnClickListener(null);

			// Guards against a position beyond the current shown list.
			if (position < getCount()) {

				final ProjectMemberModel user = filterUsers.get(position);
				if (user != null) {

					holder.txt1.setText(user.getUserName());

					if (!TextUtils.isEmpty(user.getEmail())) {
						holder.txt2.setText(user.getEmail());
					} else {
						holder.txt2.setText(R.string.no_email);
					}

					final int size = getResources().getDimensionPixelSize(R.dimen.avatar_size);

					String avatar = user.getAvatar();
					// Loads the avatar at the configured avatar size, with the default user icon
					// when the avatar is missing or fails.
					GlideUtils.Companion.loadImage(holder.img1,avatar,size,true,R.drawable.ic_user_2,false, false);

					holder.txt1.setChecked(user.isChecked());

					// Toggles the check mark and writes the new state to the shown row, the
					// captured member and, through alterListSelected, to users, the selection and
					// the tags.
					holder.txt1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							((CheckedTextView) arg0).toggle();
							filterUsers.get(position).setChecked(((CheckedTextView) arg0).isChecked());
							user.setChecked(((CheckedTextView) arg0).isChecked());
							alterListSelected(user, ((CheckedTextView) arg0).isChecked());
						}
					});
				}
			}

			return convertView;
		}

		@Override
		public Filter getFilter() {

			if (valueFilter == null) {

				valueFilter = new ValueFilter();
			}

			return valueFilter;
		}

		private class ValueFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();

				// A non-empty query builds a new list of matches; an empty or null query returns
				// the users list object itself.
				if (constraint != null && constraint.length() > 0) {
					ArrayList<ProjectMemberModel> filterList = new ArrayList<ProjectMemberModel>();
					for (int i = 0; i < users.size(); i++) {

						ProjectMemberModel user = users.get(i);
						if (user != null) {

							boolean containEmail = false;

							String email = user.getEmail();
							if (!TextUtils.isEmpty(email)) {

								if (email.contains(constraint.toString().toLowerCase())) {
									containEmail = true;
								}
							}

							// Both name and query are lowercased and passed through
							// getUnsignedString before the substring test, so "AN" finds a user
							// named "Anna". Either a name match or an email match is enough.
							if (MyUtils.getUnsignedString(user.getUserName().toString().toLowerCase()).contains(
								MyUtils.getUnsignedString(constraint.toString().toLowerCase())) || containEmail) {

								filterList.add(user);
							}
						}
					}
					results.count = filterList.size();
					results.values = filterList;
				} else {
					results.count = users.size();
					results.values = users;
				}

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// Runs on the UI thread and replaces the shown list, then redraws.
				filterUsers = (ArrayList<ProjectMemberModel>) results.values;
				notifyDataSetChanged();
			}
		}

	}

	// get list contact from server
	private class GetFriendList extends AsyncTask<Void, Void, ReturnResult> {

		boolean isFirst;

		public GetFriendList(boolean isFirst) {

			this.isFirst = isFirst;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected ReturnResult doInBackground(Void... params) {

			// Runs off the UI thread and returns the server's contact list wrapped in a
			// ReturnResult, or null.
			return services.GetUserFriendList();
		}

		@Override
		protected void onPostExecute(ReturnResult result) {

			super.onPostExecute(result);

			try {

				if (result != null) {

					// Error code 0 means success; any other code shows the server's message.
					if (result.getErrorCode() == 0) {

						@SuppressWarnings("unchecked")
						ArrayList<ProjectMemberModel> list = (ArrayList<ProjectMemberModel>) result.getData();
						// An empty or null list leaves users untouched, and the adapter is still
						// refreshed below.
						if (list != null && list.size() > 0) {

							users.clear();
							users.addAll(list);

							// onCreate applied preselection and joined-member removal to the empty
							// cached list, so both are applied again to the downloaded list.
							Bundle extras = getIntent().getExtras();
							if (extras != null) {

								long id_project_member = extras.getLong("ID_PROJECT_MEMBER_MODEL", 0);
								if (id_project_member > 0) {
									for (ProjectMemberModel pro : users) {
										if (pro.getUserId() == id_project_member) {
											pro.setChecked(true);
											alterListSelected(pro, true);
											break;
										}
									}
								}

								if (isAddUserIntoGroup) {
									@SuppressWarnings("unchecked")
									ArrayList<ChatRoom> mList_joined = (ArrayList<ChatRoom>) extras.getSerializable("LIST_CHAT_ROOM");
									ArrayList<Long> listUserId_joined = new ArrayList<Long>();
									for (ChatRoom r : mList_joined) {
										listUserId_joined.add(r.getUserId());
									}
									// remove those are in room
									for (int i = users.size() - 1; i >= 0; i--) {
										if (listUserId_joined.contains(users.get(i).getUserId())) {
											users.remove(i);
										}
									}
								}
							}

							// A filter may have made filterUsers the users list itself, which was just filled.
							filterUsers = new ArrayList<>(users);

							new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {

									MyUtils.writeContactsToFile(users);
									return null;
								}
							};

						}

						// Redraws even when the server list was empty.
						userAdapter.notifyDataSetChanged();

					} else {

						Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {

					// A null result shows a generic toast instead of a server message.
					Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Applies a check or uncheck for one member. Matching is by user id, so a different object for
	 * the same user still counts as the same selection.
	 */
	private void alterListSelected(ProjectMemberModel pro, boolean isChecked) {

		boolean isContainFilter = false;
		int indexUserSelected = -1;

		// Finds whether this user is already selected and where, so a repeated check adds no
		// duplicate.
		for (int i = 0; i < userSelected.size(); i++) {

			if (userSelected.get(i).getUserId() == pro.getUserId()) {

				isContainFilter = true;
				indexUserSelected = i;
				break;
			}
		}

		// Copies the check state to the matching entry in users, which may be a different object
		// from pro.
		for (int i = 0; i < users.size(); i++) {

			if (users.get(i).getUserId() == pro.getUserId()) {
				users.get(i).setChecked(isChecked);
				break;
			}
		}

		// Tags are rebuilt only when the selection actually changed; checking an already selected
		// user or unchecking an unselected one changes nothing.
		if (isChecked) {
			if (!isContainFilter) {
				userSelected.add(pro);
				refreshTagView();
			}
		} else {
			if (isContainFilter) {
				userSelected.remove(indexUserSelected);

				refreshTagView();
			}
		}
	}

	/**
	 * Handles a tag removed from the cloud: drops that user from the selection and clears its
	 * check in both lists. The tag cloud is not rebuilt here, since the tag is already gone.
	 */
	private void whenDeleteTag(Tag tag) {

		ProjectMemberModel pro = null;
		long id = tag.getId();

		for (int i = 0; i < userSelected.size(); i++) {

			if (userSelected.get(i).getUserId() == id) {

				pro = userSelected.get(i);
				break;
			}
		}

		if (pro != null) {

			// Removes the same object found above, so only that one entry is removed.
			userSelected.remove(pro);

			for (int i = 0; i < filterUsers.size(); i++) {
				if (filterUsers.get(i).getUserId() == pro.getUserId()) {
					filterUsers.get(i).setChecked(false);
					break;
				}
			}

			for (int i = 0; i < users.size(); i++) {
				if (users.get(i).getUserId() == pro.getUserId()) {
					users.get(i).setChecked(false);
					break;
				}
			}

			// Redraws rows so the cleared check marks show.
			userAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Shows a progress dialog during the background call and reports the result; on success it
	 * broadcasts the new workspace member.
	 */
	private class InviteTask extends AsyncTask<Void, Void, ReturnResult> {

		private ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			if (dialog == null) {
				// Title and message are empty, so the dialog shows only the progress indicator.
				dialog = ProgressDialog.show(context, "", "");
			}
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

					WorkspaceMemberModel workspaceMemberModel = (WorkspaceMemberModel) result.getData();

					// announce add workspacemember
					if (workspaceMemberModel != null) {

						// Other screens listening for ACTION_ADD_CONTACT receive the new member
						// under MODEL.
						Intent i = new Intent("ACTION_ADD_CONTACT");
						i.putExtra("MODEL", workspaceMemberModel);
						sendBroadcast(i);
					}

				} else {

					Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {

				Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected ReturnResult doInBackground(Void... params) {

			return null;
		}
	}

	/**
	 * Joins the selected user ids into a comma-separated string, for example ids 12 and 7 give
	 * "12,7," and then "12,7", and sends the create request. Without a connection, showThongBao is
	 * called and nothing is sent.
	 */
	private void beginCreateGroupRoom(String name_group_chat) {

		if (MyUtils.checkInternetConnection(context)) {

			String list_mem = "";
			if (userSelected.size() > 0) {
				for (ProjectMemberModel mem : userSelected) {
					list_mem += mem.getUserId() + ",";
				}

				// remove end char
				if (list_mem.length() > 0) {
					list_mem = list_mem.substring(0, list_mem.length() - 1);
				}
			}

			createGroupRoom(name_group_chat, list_mem);

		} else {

			MyUtils.showThongBao(context);
		}
	}

	// handles the server reply to a group room creation

	private Ack ackCreateGroupRoom = new Ack() {

		@Override
		public void call(Object... args) {

			try {

				// args[0] must be a JSON object holding GroupName and returnList; a parse failure
				// or missing field is only logged, and the activity stays open.
				JsonObject jsonMsg = (JsonObject) parser.parse(args[0].toString());
				// build the recent chat room to broadcast
				RecentChatRoom r = new RecentChatRoom();
				r.setChatRoomName(jsonMsg.get("GroupName").getAsString());
				// Room type 4, the same value createGroupRoom sends as RoomTypeId.
				r.setRoomTypeId(4);
				r.setLastReceived(MyUtils.getCurrentDateLong());
				r.setUserAvatar(user.getAvatar());
				r.setUserId(user.getUserId());
				r.setUserName(user.getUserName());
				r.setContent("CREATEGROUPROOM");
				r.setChatRoomAvatar("http://images.chatapp.example/User-Group.png");
				r.setIsFile("false");

				JsonArray data = jsonMsg.getAsJsonArray("returnList");

				Type listType = new TypeToken<List<ChatRoom>>() {
				}.getType();
				// The room id is taken from the first returned entry; an empty list leaves it
				// unset.
				List<ChatRoom> mList = gson.fromJson(data, listType);
				if (mList.size() > 0) {

					r.setChatRoomId(mList.get(0).getChatRoomId());
				}

				Intent intent = new Intent("ADD_CHAT_ROOM");
				intent.putExtra("RECENT_CHAT_ROOM", r);
				context.sendBroadcast(intent);

				context.finish();

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Sends the creator's details, group name and member id string as one JSON payload; the reply
	 * is handled asynchronously by ackCreateGroupRoom.
	 */
	private void createGroupRoom(String GroupName, String members) {

		JSONObject jsonNameValuePairs = new JSONObject();

		try {

			jsonNameValuePairs.put("UserId", user.getUserId());
			jsonNameValuePairs.put("UserName", user.getUserName());
			jsonNameValuePairs.put("Avatar", user.getAvatar());
			jsonNameValuePairs.put("RoomTypeId", 4);
			jsonNameValuePairs.put("GroupName", GroupName);
			jsonNameValuePairs.put("Members", members);
			jsonNameValuePairs.put("OS", "Android");

			mSocket.emit("create group room", jsonNameValuePairs, ackCreateGroupRoom);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// The lists are static, so clearing them keeps the next instance from seeing this screen's
		// rows and selection. If filterUsers currently is the users list, the first clear already
		// empties both.
		filterUsers.clear();
		users.clear();
		userSelected.clear();
	}
}
