/*
 * Shows three tabbed lists for chat (recent rooms, contacts, and workspaces with their projects)
 * in a ViewPager kept in step with the action bar tabs. The lists live in static fields, which the
 * fragments, their adapters and the socket.io listeners all share. Each socket event is posted to
 * the main thread, updates these lists and the local Database, then broadcasts
 * ACTION_REFRESH_LIST; the activity's receiver answers that broadcast by updating the unread badge
 * and notifying the adapters. Tapping a room, contact, workspace or project opens
 * MH21_Chat_Group_And_User_Activity and passes along any pending shared text, images or forwarded
 * message, which are then cleared. onCreate must set context, services, inflater, db, user and
 * socket before the fragments or listeners run, because all of them read those static fields.
 */
package fensatec.myxteam.chat;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.hall.emojimap.EmojiMapUtil;
import com.rockerhieu.emojicon.EmojiconTextView;

import fensatec.myxteam.activities.MH01_Loading_Activity;
import fensatec.myxteam.amazon.NotifyClass;
import fensatec.myxteam.database.realm.MyApplication;
import fensatec.myxteam.database.sqlite.Database;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.chat.ChatRoom;
import fensatec.myxteam.objects.chat.ChatUserNotify;
import fensatec.myxteam.objects.chat.Message;
import fensatec.myxteam.objects.chat.RecentChatRoom;
import fensatec.myxteam.objects.chat.UserOnOffline;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.views.pulltorefresh.PullUpToRefreshListView;
import fensatec.myxteam.views.pulltorefresh.RefreshableListView;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TabListener so that tapping a tab moves the pager, while the pager's page listener
 * moves the tab. Most state is static and so belongs to the process rather than to one instance: a
 * second instance of this screen overwrites context, user, socket and the shared lists.
 */
public class MH19_Chat_Tabs_Activity extends FragmentActivity implements ActionBar.TabListener {

	/**
	 * Tab indices; AppSectionsPagerAdapter.getItem, the icons array and tabs[] all use this same
	 * order.
	 */
	public static final int TAB_RECENT = 0;
	public static final int TAB_USER = 1;
	public static final int TAB_GROUP = 2;
	/**
	 * Kept so the broadcast receiver can write the unread count into tabs[0], the recent tab, as
	 * its text.
	 */
	private ActionBar.Tab[] tabs;
	private BroadcastReceiver receiver;
	/**
	 * Request codes for the chat screen launched from a contact (this one) or from a recent room,
	 * project or workspace (next). onActivityResult in this activity and in each fragment stores a
	 * returned forwarded message for either code; request code 0 is used for the add-group screen.
	 */
	public static final int REQUEST_USER_ACTIVITY = 11;
	public static final int REQUEST_RECENT_PROJECT_WORKSPACE_ACTIVITY = 12;
	/**
	 * Extra name under which itemClick passes the share type; the other launchers write the
	 * literal "SHARE_TYPE", which equals this value.
	 */
	public static final String SHARE_TYPE = "SHARE_TYPE";
	public static final String SHARE_TYPE_VALUE = "SHARE_TYPE_VALUE";
	/**
	 * Values of the static shareType; resetAllValue sets it back to -1, which matches none of
	 * these cases, so no share extras are added.
	 */
	public static final int SHARE_TYPE_TEXT = 1;
	public static final int SHARE_TYPE_IMAGE = 2;
	public static final int SHARE_TYPE_MULTI_IMAGE = 3;
	/**
	 * Local broadcast actions, each registered on the one receiver in registerReceiver.
	 */
	public static final String ACTION_REFRESH_LIST = "ACTION_REFRESH_LIST";
	public static final String ACTION_LEFT_ROOM = "ACTION_LEFT_ROOM";
	public static final String ACTION_GET_MORE_LIST = "ACTION_GET_MORE_LIST";
	public static final String _ACTION_LABEL = "ACTION_LABEL";
	public static final int _ACTION_FORWARD_MESSAGE = 10;
	/**
	 * Set in onCreate; RecentAdapter and UserAdapter inflate their rows with it.
	 */
	private static LayoutInflater inflater;
	public static String[] tabName;
	/**
	 * One icon per tab, read by index when the tabs are built, so this order must match the tab
	 * constants.
	 */
	private static int[] icons = { R.drawable.ic_recent_white,
			R.drawable.ic_user_white, R.drawable.ic_group_white };

	/**
	 * Kept so that a new invite starts only when no earlier SignupTask exists or the earlier one
	 * has FINISHED.
	 */
	private SignupTask signupTask;
	/**
	 * Kept so that a second invite dialog is not shown while one is on screen; SignupTask
	 * dismisses it after a successful invite.
	 */
	private AlertDialog inviteDialog;
	/**
	 * Read from file in onCreate; the adapters, socket requests and fragments all read the user's
	 * id, name, avatar, projects and workspaces from it.
	 */
	private static UserModel user = null;
	private static long userId = 0;
	/**
	 * URL-encoded in UTF-8 from the user's encrypted password, then stored in preferences as
	 * USER_PASSWORD.
	 */
	private static String url = "";
	private static String password = "";
	/**
	 * The application's shared socket, connected in getUserOnline and disconnected in onDestroy.
	 */
	private static Socket socket;
	/**
	 * Created in getUserOnline before any listener is registered, since every listener parses its
	 * payload with parser and gson.
	 */
	private static GsonBuilder gsonb;
	private static Gson gson;
	private static JsonParser parser;
	public static final String ACTION_ADD_GROUP = "ACTION_ADD_GROUP";
	/**
	 * Set in onCreate; the static listeners and adapters use it to send broadcasts, inflate views
	 * and start activities.
	 */
	private static Activity context;
	private static WebServices services;
	private static SharedPreferences sp;
	private static Database db;
	private Menu menu;

	/**
	 * Uses reflection to set ViewConfiguration's private flag sHasPermanentMenuKey to false, so
	 * the action bar shows its overflow menu on devices with a hardware menu key. Any exception,
	 * such as the field being absent on a given platform version, is caught and printed, and the
	 * menu then keeps the default behaviour.
	 */
	private void showMenuOverflow() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_chat_recent, menu);
		this.menu = menu;
		return true;
	}

	/**
	 * Add group opens MH22_Chat_Add_Group with request code 0, whose result onActivityResult turns
	 * into a createGroupRoom call; invite member opens the e-mail dialog. Every item still goes on
	 * to the superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_add_group_chat:
			Intent intent = new Intent(context, MH22_Chat_Add_Group.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.action_add_member_chat:
			dialogInviteMember();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Handles the add-group result and the two chat-screen request codes; nothing happens unless
	 * the result is RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Builds a comma-separated id list from the chosen members: ids 5 and 9 give "5,9,"
			// and the last comma is cut, giving "5,9". An empty list leaves "" and the room is
			// still requested.
			if (requestCode == 0) {
				ArrayList<ProjectMemberModel> models = (ArrayList<ProjectMemberModel>) data.getExtras().getSerializable("LIST_PROJECT_MEMBER_MODEL");
				String name = data.getExtras().getString("ROOM_NAME");
				if (MyUtils.checkInternetConnection(context)) {
					String member = "";
					for (ProjectMemberModel model : models) {
						member = member + model.getUserId() + ",";
					}
					if (member.length() > 0) {
						member = member.substring(0, member.length() - 1);
					}
					createGroupRoom(name, member);
				} else {
					MyUtils.showThongBao(context);
				}
			}
			// forwardMessage keeps the message returned by the chat screen in messageSelected; the
			// toast then asks the user to pick a target, and the next room, contact or project
			// tapped receives it.
			if (requestCode == REQUEST_USER_ACTIVITY) {
				forwardMessage(data);
				MyUtils.showToast(context,
						getResources().getString(R.string.notify_chose_group_chat));
			}
			if (requestCode == REQUEST_RECENT_PROJECT_WORKSPACE_ACTIVITY) {
				forwardMessage(data);
				MyUtils.showToast(context,
						getResources().getString(R.string.notify_chose_group_chat));
			}
		}
	}

	/**
	 * The order of steps matters: context, services, inflater and db are set first, because the
	 * pager adapter's constructor reads context.getResources() and the fragments and listeners use
	 * the other fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.mh19_chat_tabs);
		sp = getSharedPreferences(
				getResources().getString(R.string.preference_file_key), 0);
		context = this;
		services = new WebServices(this);
		inflater = getLayoutInflater();
		db = new Database(context);
		showMenuOverflow();

		// When a user file exists, its id, the encoded password and the linked account ids are
		// copied into the shared preferences file named by preference_file_key.
		user = MyUtils.getUserModelFromFile(context);
		if (user != null) {
			userId = user.getUserId();
			// UTF-8 is always supported, so the catch only guards the checked exception; on
			// failure the earlier static password remains.
			try {
				password = URLEncoder.encode(user.getEncryptedPassword(),
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("USER_ID", userId);
			editor.putString("USER_PASSWORD", password);
			editor.putString("ID_FACEBOOK", user.getFaceBookId());
			editor.putString("ID_GOOGLE_PLUS", user.getGooglePlusId());
			editor.commit();
		} else {
			// Signed out (something shared to the app, say): the app's start screen leads to
			// the sign-in, and this screen closes.
			startActivity(new Intent(context, MH01_Loading_Activity.class));
			finish();
		}
		// The socket must be taken before getUserOnline registers the listeners on it and
		// connects.
		socket = ((MyApplication) getApplication()).getSocket();
		// Its constructor fills tabName, whose length (3) sets the page count and the size of
		// tabs[].
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(
				getSupportFragmentManager());

		// set action bar
		final ActionBar actionBar = getActionBar();

		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setStackedBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue));

		// Specify that we will be displaying tabs in the action bar.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		// A swiped page selects the matching tab; onTabSelected does the reverse, so the tab and
		// the page stay paired.
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
					}
				});

		// mViewPager has to be set before this loop, since adding the first tab with a listener
		// selects it and onTabSelected moves the pager.
		tabs = new ActionBar.Tab[mAppSectionsPagerAdapter.getCount()];
		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
			ActionBar.Tab tab =
			actionBar.newTab().setIcon(icons[i]).setTabListener(this);
			actionBar.addTab(tab);
			tabs[i] = tab;
		}

		// The receiver is registered before the socket listeners start, so the refresh broadcasts
		// those listeners send have somewhere to go.
		registerReceiver();
		getUserOnline();

		// NOTIFICATION
		Bundle b = getIntent().getExtras();
		// When started from a notification whose target type is CHAT, a group room entry (type 4,
		// as createGroupRoom uses) is built from the notification's room id and name and opened
		// straight away through itemClick; any exception, such as a null target type, is caught
		// and printed.
		if (b != null) {
			NotifyClass element = (NotifyClass) b.getSerializable("NOTIFY_CLASS");
			if (element != null) {
				try {
					String type = element.getTargetType();
					element.getTargetID();
					if (type.equals("CHAT")) {
						RecentChatRoom recentChatRoom = new RecentChatRoom();
						recentChatRoom.setChatRoomName(element.getRoomName());
						recentChatRoom.setRoomTypeId(4);
						recentChatRoom.setLastReceived(MyUtils.getCurrentDateLong());
						recentChatRoom.setUserAvatar(user.getAvatar());
						recentChatRoom.setUserId(user.getUserId());
						recentChatRoom.setUserName(user.getUserName());
						recentChatRoom.setContent("CREATEGROUPROOM");
						recentChatRoom.setChatRoomAvatar("http://images.example/User-Group.png");
						recentChatRoom.setIsFile("false");
						recentChatRoom.setChatRoomId(element.getRoomId());
						itemClick(recentChatRoom);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Share intent
		 */
		Intent intent = getIntent();
		// Content shared into the app is stored in the static share fields: plain text, one image,
		// or several images. It stays pending until a room, contact, workspace or project is
		// tapped, and it is then passed to the chat screen.
		if (intent != null) {
			String action = intent.getAction();
			String type = intent.getType();
			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if ("text/plain".equals(type)) {
					handleSendText(intent); // Handle text being sent
				} else if (type.startsWith("image/")) {
					handleSendImage(intent); // Handle single image being sent
				}
			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
					&& type != null) {
				if (type.startsWith("image/")) {
					handleSendMultipleImages(intent); // Handle multiple images
														// being sent
				}
			}
		}
	}

	/**
	 * One receiver handles all four actions and branches on the intent action. It is registered
	 * once per action; unregisterReceiver in onDestroy drops every registration of this receiver
	 * at once.
	 */
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				// Refresh: the recent tab's text becomes the database's unread total, and each
				// adapter is notified only when its fragment has already built it.
				if (intent.getAction().equals(ACTION_REFRESH_LIST)) {
					try {
						int total = db.getRecentNotifyNumber();
						tabs[0].setText(String.valueOf(total));
						if (RecentFragment.getRecentAdapter() != null) {
							RecentFragment.getRecentAdapter()
									.notifyDataSetChanged();
						}
						if (UserFragment.getAdapter() != null) {
							UserFragment.getAdapter().notifyDataSetChanged();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// After a room is left, its row is deleted; both lists are reloaded as two
				// separate lists from the database, and the refresh broadcast sent here comes back
				// into this same receiver.
				if (intent.getAction().equals(ACTION_LEFT_ROOM)) {
					if (bundle != null) {
						long roomId = bundle.getLong("ROOM_ID");
						if (db.deleteRecentChatRoom(roomId)) {
							recentChatRooms = db.getRecentChatRooms();
							filterRecentChatRooms = db.getRecentChatRooms();
							context.sendBroadcast(new Intent(ACTION_REFRESH_LIST));
							MyUtils.showToast(context, "Rời khỏi nhóm thành công!");
						}
					}
				}
				// A new group was created: the pager returns to the recent tab and the badge is
				// recounted.
				if (intent.getAction().equals(ACTION_ADD_GROUP)) {
					if (mViewPager != null) {
						mViewPager.setCurrentItem(0);
					}
					RecentFragment.getRecentAdapter().notifyDataSetChanged();
					int total = db.getRecentNotifyNumber();
					tabs[0].setText(String.valueOf(total));
				}
				// Sent by the pull-up refresh and by the reply to a more-rooms request: both lists
				// are reloaded from the database, which already holds any new rows, and then
				// refreshed.
				if (intent.getAction().equals(ACTION_GET_MORE_LIST)) {
					recentChatRooms = db.getRecentChatRooms();
					filterRecentChatRooms = db.getRecentChatRooms();
					context.sendBroadcast(new Intent(ACTION_REFRESH_LIST));
				}
			}
		};
		MyUtils.registerReceiver(this, receiver, new IntentFilter(ACTION_REFRESH_LIST));
		MyUtils.registerReceiver(this, receiver, new IntentFilter(ACTION_LEFT_ROOM));
		MyUtils.registerReceiver(this, receiver, new IntentFilter(ACTION_ADD_GROUP));
		MyUtils.registerReceiver(this, receiver, new IntentFilter(ACTION_GET_MORE_LIST));
	}

	/**
	 * The home button only finishes this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		}
		return(super.onOptionsItemSelected(item));
	}
	
	/**
	 * Unregisters the receiver, disconnects the socket and removes every listener that
	 * getUserOnline added, then empties the static lists so the next instance starts with no stale
	 * rooms or users.
	 */
	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
		socket.disconnect();
		socket.off("online users", onlineUser);
		socket.off("user connected", userConnected);
		socket.off("user disconnected", userDisconnected);
		socket.off("recent chat room", recentChatRoom);
		socket.off("favorite recent chat room",
				favoriteRecentChatRoom);
		socket.off("updated room favorite", updatedRoomFavorite);
		socket.off("user notify", userNotify);
		socket.off("new message", newMessage);
		socket.off("new file", newFile);
		mViewPager.destroyDrawingCache();
		mViewPager.removeAllViews();
		users.clear();
		userNotifies.clear();
		recentChatRooms.clear();
		filterRecentChatRooms.clear();
	}

	/**
	 * Builds the three tab titles from the static context, so it must be constructed after
	 * onCreate sets context; getCount is tabName.length, so positions 0 to 2 each map to a
	 * fragment.
	 */
	public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			tabName = new String[3];
			tabName[0] = context.getResources().getString(R.string.recent);
			tabName[1] = context.getResources().getString(R.string.user);
			tabName[2] = context.getResources().getString(R.string.group);
		}

		@Override
		public Fragment getItem(int i) {
			switch (i) {
			case TAB_RECENT:
				return new RecentFragment();
			case TAB_USER:
				return new UserFragment();
			case TAB_GROUP:
				return new WorkspaceFragment();
			default:
				return null;
			}
		}

		@Override
		public int getCount() {
			return tabName.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabName[position];
		}

	}

	/**
	 * The list view and adapter are static so that the activity's receiver and reSetAdapter can
	 * reach them; each onCreateView replaces both.
	 */
	public static class RecentFragment extends Fragment {

		private static PullUpToRefreshListView lv;
		private static RecentAdapter adapter;
		private EditText txtSearch;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.mh19_chat_tabs_recent,
					container, false);
			lv = (PullUpToRefreshListView) rootView.findViewById(R.id.listView1);
			txtSearch = (EditText) rootView.findViewById(R.id.editText1);
			adapter = new RecentAdapter();
			lv.setAdapter(adapter);

			// Pull-up paging: updateBackground asks the server for the next page, and updateUI
			// broadcasts ACTION_GET_MORE_LIST so the rows are reloaded from the database.
			lv.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {

				@Override
				public void updateUI() {
					Log.e("test", "status: updateUI");
					try {
						context.sendBroadcast(new Intent(ACTION_GET_MORE_LIST));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void updateBackground() {
					try {
						// The last room in the master list supplies the paging cursor; with no
						// rooms loaded, no request is sent.
						if (recentChatRooms.size() > 0) {
							RecentChatRoom lastRoom = recentChatRooms
									.get(recentChatRooms.size() - 1);
							if (lastRoom != null) {
								getRecentChatRoomMore(user.getUserId(),
										lastRoom.getLastReceived());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.e("test", "status: updateBackground");
				}

				@Override
				public void onUpdateStart() {
					Log.e("test", "status: onUpdateStart");
				}
			});
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// Positions from the list view run one ahead of the adapter's rows,
						// because of the refresh header that getCount leaves out; the displayed
						// (filtered) list is then indexed, not the master list.
						RecentChatRoom item = filterRecentChatRooms.get(position - 1);
						if (item != null) {
							itemClick(item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// Touching the list hides the keyboard; returning false lets scrolling and item clicks
			// go ahead as usual.
			lv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						InputMethodManager inputManager = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(
								txtSearch.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});
			// Every text change starts the adapter's filter; the filtering runs in the background
			// and publishResults then swaps the displayed list on the main thread.
			txtSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (adapter != null) {
						adapter.getFilter().filter(s);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			// The clear icon is drawn as the right compound drawable; a touch whose x is past
			// width minus icon width minus 10 px counts as tapping it. For example, with width 600
			// and a 48 px icon, x above 542 clears the text and hides the keyboard.
			final Drawable drawable = getResources().getDrawable(
					R.drawable.ic_clear);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			txtSearch.setCompoundDrawables(null, null, drawable, null);
			// clear text
			ImageView clear = new ImageView(getActivity());
			clear.setImageDrawable(drawable);
			txtSearch.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getX() > txtSearch.getWidth()
							- drawable.getIntrinsicWidth() - 10) {
						if (txtSearch.getText().length() > 0) {
							txtSearch.setText("");
							MyUtils.hideKeyboard(getActivity());
						}
					}
					return false;
				}
			});

			return rootView;
		}

		/**
		 * Builds a new RecentAdapter and attaches it; the list view must already exist from
		 * onCreateView.
		 */
		public static void reSetAdapter() {
			adapter = new RecentAdapter();
			lv.setAdapter(adapter);
		}

		public static RecentAdapter getRecentAdapter() {
			return adapter;
		}

		/**
		 * Only a returned forwarded message is kept here, for the next target the user taps.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK) {
				if (requestCode == REQUEST_USER_ACTIVITY) {
					forwardMessage(data);
				}
				if (requestCode == REQUEST_RECENT_PROJECT_WORKSPACE_ACTIVITY) {
					forwardMessage(data);
				}
			}
		}

		/**
		 * Shows filterRecentChatRooms, the displayed subset, while the filter always searches
		 * recentChatRooms, the master list. The constructor creates the filter at once.
		 */
		private static class RecentAdapter extends BaseAdapter implements
				Filterable {

			public RecentAdapter() {
				getFilter();
			}

			@Override
			public int getCount() {
				// One row for each room of the filtered list; the list view's refresh header is
				// not counted here.
				return filterRecentChatRooms.size();
			}

			@Override
			public RecentChatRoom getItem(int position) {
				return filterRecentChatRooms.get(position);
			}

			/**
			 * Uses the chat room id, so row ids follow the rooms rather than their positions.
			 */
			@Override
			public long getItemId(int position) {
				return filterRecentChatRooms.get(position).getChatRoomId();
			}

			@Override
			public View getView(final int position, View v, ViewGroup parent) {
				View view;
				RecentHolder holder;
				// A recycled row reuses its holder from the tag; only a new row is inflated and
				// has its views looked up.
				if (v == null) {
					holder = new RecentHolder();
					view = inflater.inflate(R.layout.mh25_fragment_1_adapter_row,
							null);
					holder.btn1 = (Button) view.findViewById(R.id.button1);
					holder.img1 = (ImageView) view.findViewById(R.id.imageView1);
					holder.img2 = (ImageView) view.findViewById(R.id.imageView2);
					holder.img3 = (ImageView) view.findViewById(R.id.imageView3);
					holder.img4 = (ImageView) view.findViewById(R.id.imageView4);
					holder.txt1 = (TextView) view.findViewById(R.id.textView1);
					holder.txt2 = (TextView) view.findViewById(R.id.textView2);
					holder.txt3 = (EmojiconTextView) view
							.findViewById(R.id.textView3);
					holder.txt4 = (EmojiconTextView) view
							.findViewById(R.id.textView4);
					view.setFocusable(false);
					view.setTag(holder);
				} else {
					view = v;
					holder = (RecentHolder) view.getTag();
				}
				final RecentChatRoom item = filterRecentChatRooms.get(position);
				if (item != null) {
					long logNumber = item.getLogNumber();
					// LOG NUMBER
					if (logNumber > 0) {
						holder.btn1.setVisibility(View.VISIBLE);
						holder.btn1.setText(String.valueOf(logNumber));
					} else {
						holder.btn1.setVisibility(View.INVISIBLE);
					}
					
					// Room type 1 shows a single content line and an online dot, set when userIds
					// holds the room's data id. Every other type shows the sender's name in bold,
					// the content on a second line and the sender's avatar.
					if (item.getRoomTypeId() == 1) {
						holder.img3.setVisibility(View.GONE);
						holder.txt4.setVisibility(View.GONE);
						// CHAT ROOM NAME
						holder.txt1.setText(item.getChatRoomName());

						holder.txt2.setText(MyUtils.getDateChat(item
								.getLastReceived()));
						// Cheat-sheet emoji codes are converted first, and the result is then
						// parsed as HTML for display.
						String content = EmojiMapUtil.replaceCheatSheetEmojis(item
								.getContent());
						holder.txt3.setText(Html.fromHtml(content));

						if (userIds.contains(item.getDataId())) {
							holder.img2.setImageResource(R.drawable.ic_online);
						} else {
							holder.img2.setImageResource(R.drawable.ic_offline);
						}
					} else {
						holder.img3.setVisibility(View.VISIBLE);
						holder.txt4.setVisibility(View.VISIBLE);
						// CHAT ROOM NAME
						holder.txt1.setText(item.getChatRoomName());

						holder.txt2.setText(MyUtils.getDateChat(item
								.getLastReceived()));
						holder.txt3.setText(Html.fromHtml("<b>"+item.getUserName()+"</b>"));
						String content = EmojiMapUtil.replaceCheatSheetEmojis(item
								.getContent());
						holder.txt4.setText(Html.fromHtml(content));

						String avatar = item.getUserAvatar();
						GlideUtils.Companion.loadImage(holder.img3, avatar, 40,
								true, R.drawable.ic_user_2, false, false);
					}
					String image2 = item.getChatRoomAvatar();
					GlideUtils.Companion.loadImage(holder.img1, image2, 80, true,
							R.drawable.ic_user_2, false, false);

					// The star flips the room's favourite flag in the displayed item, saves it in
					// the database, copies it to the same room in the master list (matched by id),
					// redraws, and sends the change to the server through updateRoomFavorite.
					if (item.isFavorite()) {
						holder.img4.setImageResource(R.drawable.ic_star_like);
					} else {
						holder.img4.setImageResource(R.drawable.ic_star_unlike);
					}
					holder.img4.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							item.setFavorite(!item.isFavorite());
							filterRecentChatRooms.get(position).setFavorite(
									item.isFavorite());
							db.updateRecentChatRoom(item.getChatRoomId(),
									item.isFavorite());

							for (int i = 0; i < recentChatRooms.size(); i++) {
								if (recentChatRooms.get(i).getChatRoomId() == item
										.getChatRoomId()) {
									recentChatRooms.get(i).setFavorite(
											item.isFavorite());
									break;
								}
							}
							RecentAdapter.this.notifyDataSetChanged();
							updateRoomFavorite(user.getUserId(),
									item.getChatRoomId(), item.isFavorite());
						}
					});
				}
				return view;
			}

			@Override
			public android.widget.Filter getFilter() {
				if (valueFilter == null) {
					valueFilter = new ValueFilter();
				}
				return valueFilter;
			}

			private ValueFilter valueFilter;

			/**
			 * Matches rooms whose name, lowercased and passed through getUnsignedString, contains
			 * the query processed the same way. An empty or null query returns the master list
			 * object itself, so after publishing, the displayed list is that very list.
			 */
			private class ValueFilter extends android.widget.Filter {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					if (constraint != null && constraint.length() > 0) {
						ArrayList<RecentChatRoom> filterList = new ArrayList<>();
						for (int i = 0; i < recentChatRooms.size(); i++) {
							RecentChatRoom model = recentChatRooms.get(i);
							if (model != null) {
								String name = model.getChatRoomName();
								// Room names and the query are lowercased and passed through
								// getUnsignedString before matching.
								if (MyUtils
										.getUnsignedString(
												name.toString()
														.toLowerCase())
										.contains(
												MyUtils.getUnsignedString(constraint.toString()
														.toLowerCase()))) {
									filterList.add(model);
								}
							}
						}
						results.count = filterList.size();
						results.values = filterList;
					} else {
						results.count = recentChatRooms.size();
						results.values = recentChatRooms;
					}
					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					filterRecentChatRooms = (ArrayList<RecentChatRoom>) results.values;
					RecentAdapter.this.notifyDataSetChanged();
				}
			}

			class RecentHolder {
				Button btn1;
				ImageView img1;
				ImageView img2;
				ImageView img3;
				ImageView img4;
				TextView txt1;
				TextView txt2;
				EmojiconTextView txt3;
				EmojiconTextView txt4;
			}

		}
	}

	/**
	 * The adapter is static and public so that the activity's receiver and SignupTask can notify
	 * it.
	 */
	public static class UserFragment extends Fragment {

		public static UserAdapter adapter;
		private ListView lv;
		private EditText txtSearch;
		public static final String ARG_SECTION_NUMBER = "section_number";

		public UserFragment() {
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.mh19_chat_tabs_user,
					container, false);
			getArguments();
			lv = (ListView) rootView.findViewById(R.id.listView1);
			txtSearch = (EditText) rootView.findViewById(R.id.editText1);
			adapter = new UserAdapter();
			lv.setAdapter(getAdapter());
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// The contact's user id is stored in roomIdSelected; whenHaveNewMessage
					// compares a message's sender with it, so new messages from this user are not
					// counted as unread while their chat is open.
					ProjectMemberModel model = filterUsers.get(position);
					roomIdSelected = model.getUserId();
					Intent intent = new Intent(context,
							MH21_Chat_Group_And_User_Activity.class);
					intent.putExtra("PROJECT_MEMBER_MODEL", model);
					intent.putExtra("MESSAGE", messageSelected);
					intent.putExtra("SHARE_TYPE", shareType);
					// Any pending shared content is copied into the launch intent, and
					// resetAllValue then clears it, so it is handed over only once.
					switch (shareType) {
					case SHARE_TYPE_TEXT:
						intent.putExtra(Intent.EXTRA_TEXT, sharedText);
						intent.setType("text/plain");
						break;
					case SHARE_TYPE_IMAGE:
						intent.putExtra(Intent.EXTRA_STREAM, imageUri);
						intent.setType("image/jpeg");
						break;
					case SHARE_TYPE_MULTI_IMAGE:
						intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
								imageUris);
						intent.setType("image/*");
						break;
					}
					startActivityForResult(intent,
							REQUEST_USER_ACTIVITY);
					resetAllValue();
				}
			});

			lv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager inputManager = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							txtSearch.getWindowToken(), 0);
					return false;
				}
			});

			// The friend list is fetched each time the view is created, and only when a connection
			// is available; otherwise a notice is shown.
			if (MyUtils.checkInternetConnection(context)) {
				new GetFriendList().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			} else {
				MyUtils.showThongBao(context);
			}

			txtSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (adapter != null) {
						adapter.getFilter().filter(s);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			final Drawable drawable = getResources().getDrawable(
					R.drawable.ic_clear);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			txtSearch.setCompoundDrawables(null, null, drawable, null);
			// clear text
			ImageView clear = new ImageView(getActivity());
			clear.setImageDrawable(drawable);
			txtSearch.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getX() > txtSearch.getWidth()
							- drawable.getIntrinsicWidth() - 10) {
						if (txtSearch.getText().length() > 0) {
							txtSearch.setText("");
							MyUtils.hideKeyboard(getActivity());
						}
					}
					return false;
				}
			});

			return rootView;
		}
		
		public static UserAdapter getAdapter() {
			return adapter;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK) {
				if (requestCode == REQUEST_USER_ACTIVITY) {
					forwardMessage(data);
				}
				if (requestCode == REQUEST_RECENT_PROJECT_WORKSPACE_ACTIVITY) {
					forwardMessage(data);
				}
			}
		}
		
		/**
		 * Fetches the friend list in the background. On error code 0 it loads the starred contact
		 * ids from file, replaces users, orders them into favourites, online and offline, and
		 * copies them into filterUsers for display. Any other code shows the server's message, and
		 * a null result shows a cannot-reach-server message.
		 */
		private class GetFriendList extends
		AsyncTask<Void, Void, ReturnResult> {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ReturnResult doInBackground(Void... params) {
				ReturnResult resul = services.GetUserFriendList();
				return resul;
			}

			@Override
			protected void onPostExecute(ReturnResult result) {
				super.onPostExecute(result);
				try {
					if (result != null) {
						if (result.getErrorCode() == 0) {
							listFavourit = MyUtils.getUserIdFavouritFromFile(getActivity());
							// An empty friend list comes as no data: the user has no contacts yet.
							users = result.getData() != null ? (ArrayList<ProjectMemberModel>) result.getData()
									: new ArrayList<ProjectMemberModel>();
							reOrderUserOnline();
							filterUsers.clear();
							filterUsers.addAll(users);
							getAdapter().notifyDataSetChanged();
						} else {
							Toast.makeText(context, result.getErrorMessage(),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(
								context,
								getResources().getString(
										R.string.khong_the_lien_lac_voi_may_chu),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Shows filterUsers; the filter searches users, the master list. Row ids are simply
		 * positions.
		 */
		private class UserAdapter extends BaseAdapter implements Filterable {

			public UserAdapter() {
				getFilter();
			}

			@Override
			public int getCount() {
				return filterUsers.size();
			}

			@Override
			public Object getItem(int position) {
				return filterUsers.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View v, ViewGroup parent) {
				View view;
				UserHolder holder;
				if (v == null) {
					holder = new UserHolder();
					view = inflater.inflate(R.layout.mh19_chat_list_user_row, null);
					holder.img1 = (ImageView) view.findViewById(R.id.imageView1);
					holder.img2 = (ImageView) view.findViewById(R.id.imageView2);
					holder.img3 = (ImageView) view.findViewById(R.id.imageView3);
					holder.txt1 = (TextView) view.findViewById(R.id.textView1);
					holder.txt2 = (TextView) view.findViewById(R.id.textView2);
					// In this list the second text line is hidden and the star image is shown on
					// every row.
					holder.txt2.setVisibility(View.GONE);
					holder.img3.setVisibility(View.VISIBLE);

					view.setTag(holder);
				} else {
					view = v;
					holder = (UserHolder) view.getTag();
				}

				// Guards against a position past the displayed list, which can have changed size
				// since the row was requested.
				if (position < getCount()) {
					final ProjectMemberModel user = filterUsers.get(position);
					if (user != null) {
						// USERNAME
						holder.txt1.setText(user.getUserName());
						int sz = getResources().getDimensionPixelSize(
								R.dimen.avatar_size);
						String avatar = user.getAvatar();
						GlideUtils.Companion.loadImage(holder.img1, avatar, sz, true,
								R.drawable.ic_user_2, false, false);
						if (userIds.contains(user.getUserId())) {
							holder.img2.setImageResource(R.drawable.ic_online);
						} else {
							holder.img2.setImageResource(R.drawable.ic_offline);
						}

						final long userId = user.getUserId();
						if (listFavourit.contains(userId)) {
							holder.img3.setImageResource(R.drawable.ic_star_like);
						} else {
							holder.img3.setImageResource(R.drawable.ic_star_unlike);
						}
						// Unstarring only removes the id; starring also moves the contact to the
						// top of the displayed list. The server is updated in the background only
						// when online, while the starred id list is written to file in either
						// case. remove(Long.valueOf(...)) removes by value, not by index.
						holder.img3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (listFavourit.contains(userId)) {
									listFavourit.remove(Long.valueOf(userId));
									new AsyncTask<Void, Void, Void>() {
										@Override
										protected Void doInBackground(Void... params) {
											if (MyUtils
													.checkInternetConnection(context)) {
												services.UpdateContactFavorite(
														userId, false);
											}
											return null;
										}
									}.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
								} else {
									listFavourit.add(userId);
									filterUsers.remove(user);
									filterUsers.add(0, user);
									new AsyncTask<Void, Void, Void>() {
										@Override
										protected Void doInBackground(Void... params) {
											if (MyUtils
													.checkInternetConnection(context)) {
												services.UpdateContactFavorite(
														userId, true);
											}
											return null;
										}
									}.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new Void[] {});
								}
								UserAdapter.this.notifyDataSetChanged();
								MyUtils.writeUserIdFavouritToFile(listFavourit, getActivity());
							}
						});
					}
				}
				return view;
			}

			@Override
			public Filter getFilter() {
				if (valueFilter == null) {
					valueFilter = new ValueFilter();
				}
				return valueFilter;
			}

			private ValueFilter valueFilter;

			/**
			 * A contact matches when its e-mail contains the lowercased query, compared as-is, or
			 * when its name matches after lowercasing and getUnsignedString. An empty query
			 * returns the users list object itself.
			 */
			private class ValueFilter extends android.widget.Filter {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					if (constraint != null && constraint.length() > 0) {
						ArrayList<ProjectMemberModel> filterList = new ArrayList<>();
						for (int i = 0; i < users.size(); i++) {
							ProjectMemberModel model = users.get(i);
							if (model != null) {
								String email = model.getEmail();
								boolean isHaveEmail = false;
								if (!TextUtils.isEmpty(email)) {
									if (email.contains(constraint.toString()
											.toLowerCase())) {
										isHaveEmail = true;
									}
								}

								String name = model.getUserName();
								if (MyUtils
										.getUnsignedString(
												name.toString()
														.toLowerCase())
										.contains(
												MyUtils.getUnsignedString(constraint.toString()
														.toLowerCase()))
										|| isHaveEmail) {
									filterList.add(model);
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

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					filterUsers = (ArrayList<ProjectMemberModel>) results.values;
					UserAdapter.this.notifyDataSetChanged();
				}
			}

			class UserHolder {
				ImageView img1, img2, img3;
				TextView txt1, txt2;
			}
		}
	}

	/**
	 * workspaceIds holds the project ids of the user's favourite projects; the star icons on
	 * project rows are read from it.
	 */
	public static class WorkspaceFragment extends Fragment {

		private WorkspaceAdapter adapter;
		ExpandableListView lv;
		private EditText txtSearch;
		private ArrayList<Long> workspaceIds = new ArrayList<>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.mh19_chat_tabs_workspace, container, false);
			lv = (ExpandableListView) rootView.findViewById(R.id.expandableListView1);
			txtSearch = (EditText) rootView.findViewById(R.id.editText1);
			workspaceIds.clear();
			for (UserProjectModel projectModel : user.getFavoriteProjects()) {
				workspaceIds.add(projectModel.getProjectId());
			}
			adapter = new WorkspaceAdapter();
			lv.setAdapter(adapter);
			txtSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (adapter != null) {
						adapter.getFilter().filter(s);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			final Drawable drawable = getResources().getDrawable(R.drawable.ic_clear);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			txtSearch.setCompoundDrawables(null, null, drawable, null);
			// clear text
			ImageView clear = new ImageView(getActivity());
			clear.setImageDrawable(drawable);
			txtSearch.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getX() > txtSearch.getWidth()
							- drawable.getIntrinsicWidth() - 10) {
						if (txtSearch.getText().length() > 0) {
							txtSearch.setText("");
							MyUtils.hideKeyboard(getActivity());
						}
					}
					return false;
				}
			});

			lv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager inputManager = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							txtSearch.getWindowToken(), 0);
					return false;
				}
			});

			return rootView;
		}

		/**
		 * Multiplies by the screen density and rounds to nearest: 3 at density 1.5 gives 4.5 + 0.5
		 * = 5.
		 */
		public int GetDipsFromPixel(float pixels) {
			// Get the screen's density scale
			final float scale = getResources().getDisplayMetrics().density;
			// Convert the dps to pixels, based on density scale
			return (int) (pixels * scale + 0.5f);
		}
		
		/**
		 * As in the other fragments, only a returned forwarded message is kept.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK) {
				if (requestCode == REQUEST_USER_ACTIVITY) {
					forwardMessage(data);
				}
				if (requestCode == REQUEST_RECENT_PROJECT_WORKSPACE_ACTIVITY) {
					forwardMessage(data);
				}
			}
		}

		/**
		 * Groups are workspaces and children are projects. The child maps are keyed by workspace
		 * name, and a "favorite" pseudo-group sits at index 0 whenever the user has favourite
		 * projects. filterWorkspaces and filterListChild are what the list shows.
		 */
		private class WorkspaceAdapter extends BaseExpandableListAdapter implements Filterable {

			private ArrayList<UserWorkspaceModel> workspaces = new ArrayList<>();
			private ArrayList<UserWorkspaceModel> filterWorkspaces = new ArrayList<>();
			private HashMap<String, List<UserProjectModel>> listChild = new HashMap<>();
			private HashMap<String, List<UserProjectModel>> filterListChild = new HashMap<>();

			public WorkspaceAdapter() {
				getFilter();
				workspaces.clear();
				filterWorkspaces.clear();
				workspaces.addAll(user.getWorkspaces());
				filterWorkspaces.addAll(user.getWorkspaces());
				
				// The favourite group is a new UserWorkspaceModel with only its name set; its
				// children are the user's favourite-project list object itself.
				ArrayList<UserProjectModel> favoriteProjects = user.getFavoriteProjects();
				if (favoriteProjects.size() > 0) {
					UserWorkspaceModel nodeFavorite = new UserWorkspaceModel();
					nodeFavorite.setWorkspaceName(getResources().getString(R.string.favorite));
					if (!filterWorkspaces.contains(nodeFavorite)) {
						filterWorkspaces.add(0, nodeFavorite);
						filterListChild.put(nodeFavorite.getWorkspaceName(), favoriteProjects);
					}
				}
				
				// Each workspace gets the projects whose workspace id equals its own; a workspace
				// with none gets an empty list, so getChildrenCount returns 0 rather than failing.
				for (UserWorkspaceModel wsModel : workspaces) {
					List<UserProjectModel> projects = new ArrayList<>();
					for (UserProjectModel project : user.getProjects()) {
						if (project.getWorkspaceId() == wsModel.getWorkspaceId()) {
							projects.add(project);
						}
					}
					listChild.put(wsModel.getWorkspaceName(), projects);
					filterListChild.put(wsModel.getWorkspaceName(), projects);
				}
			}

			public void update() {
				this.notifyDataSetChanged();
			}

			/**
			 * The child is found through the group's name key, so groups and map keys must stay in
			 * step whenever either changes.
			 */
			public Object getChild(int groupPosition, int childPosition) {
				return filterListChild.get(
						filterWorkspaces.get(groupPosition).getWorkspaceName()).get(
						childPosition);
			}

			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			public View getChildView(final int groupPosition,
					final int childPosition, boolean isLastChild, View v,
					ViewGroup parent) {
				View view;
				ProjectHolder holder;
				if (v == null) {
					holder = new ProjectHolder();
					view = context.getLayoutInflater().inflate(R.layout.mh19_chat_tabs_workspace_row, null);
					holder.txt1 = (TextView) view.findViewById(R.id.textView1);
					holder.img1 = (ImageView) view
							.findViewById(R.id.imageView1);
					view.setTag(holder);
				} else {
					view = v;
					holder = (ProjectHolder) view.getTag();
				}
				final UserProjectModel item = (UserProjectModel) getChild(groupPosition, childPosition);
				if (item != null) {
					holder.txt1.setText(item.getProjectName());
					// Tapping a project name opens the chat for that project with any pending
					// share or forward, then clears those values.
					holder.txt1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									MH21_Chat_Group_And_User_Activity.class);
							intent.putExtra("USER_PROJECT_MODEL", item);
							intent.putExtra("MESSAGE", messageSelected);
							intent.putExtra("SHARE_TYPE", shareType);
							switch (shareType) {
							case SHARE_TYPE_TEXT:
								intent.putExtra(Intent.EXTRA_TEXT, sharedText);
								intent.setType("text/plain");
								break;
							case SHARE_TYPE_IMAGE:
								intent.putExtra(Intent.EXTRA_STREAM, imageUri);
								intent.setType("image/jpeg");
								break;
							case SHARE_TYPE_MULTI_IMAGE:
								intent.putParcelableArrayListExtra(
										Intent.EXTRA_STREAM, imageUris);
								intent.setType("image/*");
								break;
							}
							WorkspaceFragment.this.startActivityForResult(
									intent,
									REQUEST_RECENT_PROJECT_WORKSPACE_ACTIVITY);
							resetAllValue();
						}
					});

					if (workspaceIds.contains(item.getProjectId())) {
						holder.img1.setImageResource(R.drawable.ic_star_like);
					} else {
						holder.img1.setImageResource(R.drawable.ic_star_unlike);
					}
					holder.img1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Starring works only while online. It updates workspaceIds and the
							// user's favourite list, writes the user to file and tells the server
							// in the background. The favourite group is then added at index 0 if
							// it is missing, or its children are replaced. With no favourites
							// left, group 0 is removed when it is the favourite group.
							if (MyUtils.checkInternetConnection(context)) {
								if (workspaceIds.contains(item.getProjectId())) {
									workspaceIds.remove(Long.valueOf(item.getProjectId()));
									user.getFavoriteProjects().remove(item);
									MyUtils.writeUserModelToFile(user, getActivity());
									new AsyncTask<Void, Void, Void>() {
										@Override
										protected Void doInBackground(Void... params) {
											services.UpdateProjectFavorite(item.getProjectId(), false);
											return null;
										}
									}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
								} else {
									workspaceIds.add(item.getProjectId());
									user.getFavoriteProjects().add(item);
									MyUtils.writeUserModelToFile(user, getActivity());
									new AsyncTask<Void, Void, Void>() {
										@Override
										protected Void doInBackground(Void... params) {
											services.UpdateProjectFavorite(item.getProjectId(), true);
											return null;
										}
									}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
								}
								ArrayList<UserProjectModel> favoriteProjects = user.getFavoriteProjects();
								UserWorkspaceModel nodeFavorite = new UserWorkspaceModel();
								nodeFavorite.setWorkspaceName(getResources().getString(R.string.favorite));
								if (favoriteProjects.size() > 0) {
									boolean isExists = false;
									for (int i = 0; i < filterWorkspaces.size(); i++) {
										if (filterWorkspaces.get(i).getWorkspaceName().equals(nodeFavorite.getWorkspaceName())) {
											isExists = true;
											break;
										}
									}
									if (!isExists) {
										filterWorkspaces.add(0, nodeFavorite);
										filterListChild.put(nodeFavorite.getWorkspaceName(), favoriteProjects);	
									} else {
										filterListChild.remove(nodeFavorite.getWorkspaceName());
										filterListChild.put(nodeFavorite.getWorkspaceName(), favoriteProjects);
									}
								} else {
									if (filterWorkspaces.get(0).getWorkspaceName().equals(nodeFavorite.getWorkspaceName())) {
										filterWorkspaces.remove(0);
									}
								}
								notifyDataSetChanged();
							} else {
								MyUtils.showThongBao(context);
							}
						}
					});
				}
				return view;
			}

			public int getChildrenCount(int groupPosition) {
				return filterListChild.get(
						filterWorkspaces.get(groupPosition).getWorkspaceName()).size();
			}

			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			public Object getGroup(int groupPosition) {
				return filterWorkspaces.get(groupPosition);
			}

			public int getGroupCount() {
				return filterWorkspaces.size();
			}

			/**
			 * The expand arrow is hidden, and every group is expanded each time it is drawn, so
			 * all projects stay visible. Tapping a title opens the workspace chat with the pending
			 * share values, started without a request code and without resetAllValue.
			 */
			public View getGroupView(final int groupPosition,
					final boolean isExpanded, View v, ViewGroup parent) {
				UserWorkspaceModel item = (UserWorkspaceModel) getGroup(groupPosition);
				if (v == null) {
					v = context.getLayoutInflater().inflate(
							R.layout.mh19_chat_tabs_workspace_group, null);
				}
				TextView title = (TextView) v.findViewById(R.id.text1);
				title.setTypeface(null, Typeface.BOLD);
				title.setText(item.getWorkspaceName());
				final ImageView v2 = (ImageView) v
						.findViewById(R.id.imageView1);
				v2.setImageResource(isExpanded ? R.drawable.arrow_up
						: R.drawable.arrow_down);
				v2.setVisibility(View.GONE);
				title.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, MH21_Chat_Group_And_User_Activity.class);
						intent.putExtra("USER_WORKSPACE_MODEL", item);
						intent.putExtra("MESSAGE", messageSelected);
						intent.putExtra("SHARE_TYPE", shareType);
						switch (shareType) {
						case SHARE_TYPE_TEXT:
							intent.putExtra(Intent.EXTRA_TEXT, sharedText);
							intent.setType("text/plain");
							break;
						case SHARE_TYPE_IMAGE:
							intent.putExtra(Intent.EXTRA_STREAM, imageUri);
							intent.setType("image/jpeg");
							break;
						case SHARE_TYPE_MULTI_IMAGE:
							intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
							intent.setType("image/*");
							break;
						}
						WorkspaceFragment.this.startActivity(intent);
					}
				});
				v2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isExpanded) {
							lv.expandGroup(groupPosition, true);
						} else {
							lv.collapseGroup(groupPosition);
						}
					}
				});
				lv.expandGroup(groupPosition);
				return v;
			}

			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

			public boolean hasStableIds() {
				return false;
			}

			@Override
			public Filter getFilter() {
				if (valueFilter == null) {
					valueFilter = new ValueFilter();
				}
				return valueFilter;
			}

			private ValueFilter valueFilter;

			/**
			 * Filters projects by name (lowercased and passed through getUnsignedString).
			 * publishResults then rebuilds the groups from the workspaces that hold a match, in
			 * the user's workspace order. For example, the query "ab" with project Abc in
			 * workspace 1 and Xyz in workspace 2 leaves only workspace 1, holding Abc.
			 */
			private class ValueFilter extends android.widget.Filter {

				/**
				 * Set by performFiltering and read by publishResults: the favourite group is
				 * rebuilt only when the query was empty.
				 */
				private boolean isNeedShowFavorite = false;

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					isNeedShowFavorite = false;
					FilterResults results = new FilterResults();
					ArrayList<UserProjectModel> userProjectModels = user.getProjects();
					if (constraint != null && constraint.length() > 0) {
						ArrayList<UserProjectModel> filterList = new ArrayList<>();
						for (int i = 0; i < userProjectModels.size(); i++) {
							UserProjectModel model = userProjectModels.get(i);
							if (model != null) {
								String title = model.getProjectName();
								if (MyUtils.getUnsignedString(title.toString().toLowerCase())
										.contains(MyUtils.getUnsignedString(constraint.toString().toLowerCase()))) {
									filterList.add(model);
								}
							}
						}
						results.count = filterList.size();
						results.values = filterList;
					} else {
						results.count = userProjectModels.size();
						results.values = userProjectModels;
						isNeedShowFavorite = true;
					}
					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// All three lists are emptied and then refilled from the matched projects, so
					// groups never carry over from an earlier query.
					filterWorkspaces.clear();
					listChild.clear();
					filterListChild.clear();
					ArrayList<UserProjectModel> projects = (ArrayList<UserProjectModel>) results.values;
					ArrayList<Long> workspaceIds = new ArrayList<>();
					for (UserProjectModel model : projects) {
						if (!workspaceIds.contains(model.getWorkspaceId())) {
							workspaceIds.add(model.getWorkspaceId());
						}
					}
					for (UserWorkspaceModel wsModel : user.getWorkspaces()) {
						if (workspaceIds.contains(wsModel.getWorkspaceId())) {
							filterWorkspaces.add(wsModel);
						}
					}
					for (UserWorkspaceModel wsModel : filterWorkspaces) {
						List<UserProjectModel> pModels = new ArrayList<>();
						for (UserProjectModel project : projects) {
							if (project.getWorkspaceId() == wsModel
									.getWorkspaceId()) {
								pModels.add(project);
							}
						}
						listChild.put(wsModel.getWorkspaceName(), pModels);
						filterListChild.put(wsModel.getWorkspaceName(), pModels);
					}
					if (isNeedShowFavorite) {
						ArrayList<UserProjectModel> favoriteProjects = user.getFavoriteProjects();
						UserWorkspaceModel nodeFavorite = new UserWorkspaceModel();
						nodeFavorite.setWorkspaceName(getResources().getString(R.string.favorite));
						if (favoriteProjects.size() > 0) {
							boolean isExists = false;
							for (int i = 0; i < filterWorkspaces.size(); i++) {
								if (filterWorkspaces.get(i).getWorkspaceName().equals(
										nodeFavorite.getWorkspaceName())) {
									isExists = true;
									break;
								}
							}
							if (!isExists) {
								filterWorkspaces.add(0, nodeFavorite);
								filterListChild.put(
										nodeFavorite.getWorkspaceName(),
										favoriteProjects);
							} else {
								filterListChild.remove(nodeFavorite.getWorkspaceName());
								filterListChild.put(
										nodeFavorite.getWorkspaceName(),
										favoriteProjects);
							}
						} else {
							if (!filterWorkspaces.isEmpty() && filterWorkspaces.get(0).getWorkspaceName().equals(
									nodeFavorite.getWorkspaceName())) {
								filterWorkspaces.remove(0);
							}
						}
					}
					WorkspaceAdapter.this.notifyDataSetChanged();
				}

				private void init() {
					workspaces = user.getWorkspaces();
					filterWorkspaces = user.getWorkspaces();
					for (UserWorkspaceModel wsModel : workspaces) {
						List<UserProjectModel> projects = new ArrayList<>();
						for (UserProjectModel project : user.getProjects()) {
							if (project.getWorkspaceId() == wsModel.getWorkspaceId()) {
								projects.add(project);
							}
						}
						listChild.put(wsModel.getWorkspaceName(), projects);
						filterListChild.put(wsModel.getWorkspaceName(), projects);
					}
				}
			}

			class ProjectHolder {
				ImageView img1;
				TextView txt1;
			}
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
	}

	/**
	 * The pager follows the selected tab; the page listener in onCreate keeps the reverse
	 * direction in step.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
	}

	ViewPager mViewPager;
	AppSectionsPagerAdapter mAppSectionsPagerAdapter;

	/**
	 * Creates the JSON helpers before registering the nine listeners, then connects; onDestroy
	 * removes these same listeners by the same event names.
	 */
	private static void getUserOnline() {
		gsonb = new GsonBuilder();
		gson = gsonb.create();
		parser = new JsonParser();
		socket.on("recent chat room", recentChatRoom);
		socket.on("updated room favorite", updatedRoomFavorite);
		socket.on("online users", onlineUser);
		socket.on("user connected", userConnected);
		socket.on("user disconnected", userDisconnected);
		socket.on("user notify", userNotify);
		socket.on("new message", newMessage);
		socket.on("new file", newFile);
		socket.on("favorite recent chat room", favoriteRecentChatRoom);
		socket.connect();
	}

	/**
	 * Socket.io calls the listeners on its own thread, while the tabs' adapters read the lists on
	 * the main thread: each event's work is posted to the main thread, in the order the events
	 * come.
	 */
	static Emitter.Listener onMainThread(final Emitter.Listener listener) {
		return new Emitter.Listener() {
			@Override
			public void call(final Object... args) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.call(args);
					}
				});
			}
		};
	}

	/**
	 * Ids of starred contacts, loaded from file in GetFriendList and written back when a star is
	 * toggled.
	 */
	private static ArrayList<Long> listFavourit = new ArrayList<>();
	/**
	 * users is the master contact list, filterUsers the displayed one, and userIds the ids of
	 * users currently online.
	 */
	private static ArrayList<ProjectMemberModel> users = new ArrayList<>();
	private static ArrayList<ProjectMemberModel> filterUsers = new ArrayList<>();
	private static ArrayList<Long> userIds = new ArrayList<>();
	/**
	 * The payload is cut from its first '[' to its first ']' and read as a list of ids, so a
	 * payload such as {"u":[3,7]} yields [3,7]. The user's own id is added so they show as online;
	 * contacts are then reordered and copied for display.
	 */
	private static Emitter.Listener onlineUser = onMainThread(new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			try {
				String arr = args[0].toString();
				String json = arr.substring(arr.indexOf("["), arr.indexOf("]") + 1);
				JsonArray jarr = (JsonArray) parser.parse(json);
				Type type = new TypeToken<List<Long>>() {
				}.getType();
				userIds = gson.fromJson(jarr, type);
				userIds.add(user.getUserId());
				reOrderUserOnline();
				filterUsers.clear();
				filterUsers.addAll(users);
				Intent ii = new Intent(MH19_Chat_Tabs_Activity.ACTION_REFRESH_LIST);
				context.sendBroadcast(ii);
			} catch (JsonSyntaxException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	});

	// UPDATE STATUS USER
	private static Emitter.Listener userConnected = onMainThread(new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			try {
				JsonObject jobj = (JsonObject) parser.parse(args[0].toString());
				UserOnOffline userOnOffline = gson.fromJson(jobj, UserOnOffline.class);
				if (userOnOffline != null) {
					userIds.add(userOnOffline.getUserId());

					for (int i = 0; i < users.size(); i++) {
						ProjectMemberModel item = users.get(i);
						if (item.getUserId() == userOnOffline.getUserId()) {
							users.remove(i);
							users.add(0, item);
						}
					}
					Intent ii = new Intent(
							MH19_Chat_Tabs_Activity.ACTION_REFRESH_LIST);
					context.sendBroadcast(ii);
				}
			} catch (JsonSyntaxException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	});

	/**
	 * Long.valueOf makes remove take the value rather than an index; matching contacts are moved
	 * to the end of users.
	 */
	private static Emitter.Listener userDisconnected = onMainThread(new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			try {
				JsonObject jobj = (JsonObject) parser.parse(args[0].toString());
				UserOnOffline userOnOffline = gson.fromJson(jobj, UserOnOffline.class);
				if (userOnOffline != null) {
					userIds.remove(Long.valueOf(userOnOffline.getUserId()));
					for (int i = 0; i < users.size(); i++) {
						ProjectMemberModel item = users.get(i);
						if (item.getUserId() == userOnOffline.getUserId()) {
							users.remove(i);
							users.add(item);
						}
					}
					Intent ii = new Intent(MH19_Chat_Tabs_Activity.ACTION_REFRESH_LIST);
					context.sendBroadcast(ii);
				}
			} catch (JsonSyntaxException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	});

	// LOG NUMBER
	private static ArrayList<ChatUserNotify> userNotifies = new ArrayList<>();
	/**
	 * Replaces the saved unread counts: every room in memory and in the database is set to 0, then
	 * each notify entry's count and last-received time are applied, the list is re-sorted and
	 * refreshed. This runs only when rooms are already loaded; userNotifies is kept either way so
	 * recentChatRoom can apply it later.
	 */
	private static Emitter.Listener userNotify = onMainThread(new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			try {
				String arr = args[0].toString();
				String json = arr.substring(arr.indexOf("["), arr.indexOf("]") + 1);
				JsonArray jarr = (JsonArray) parser.parse(json);
				Type type = new TypeToken<List<ChatUserNotify>>() {}.getType();
				userNotifies = gson.fromJson(jarr, type);
				if (recentChatRooms.size() > 0) {
					ArrayList<RecentChatRoom> updatedRecentChatRooms = new ArrayList<>();
					for (int i = 0; i < recentChatRooms.size(); i++) {
						recentChatRooms.get(i).setLogNumber(0);
						db.updateRecentChatRoom(recentChatRooms.get(i).getChatRoomId(), 0);
					}
					for (ChatUserNotify chatUserNotify : userNotifies) {
						updateRecentChatRoom(chatUserNotify.getChatRoomId(),  chatUserNotify.getLogNumber(), chatUserNotify.getLastReceive());
						db.updateRecentChatRoom(chatUserNotify.getChatRoomId(), chatUserNotify.getLogNumber(), chatUserNotify.getLastReceive());
					}
					sortRecentList();
					Intent ii = new Intent(MH19_Chat_Tabs_Activity.ACTION_REFRESH_LIST);
					context.sendBroadcast(ii);
				}
			} catch (JsonSyntaxException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	});

	// ON ROOM CHAT
	private static ArrayList<RecentChatRoom> recentChatRooms = new ArrayList<RecentChatRoom>();
	private static ArrayList<RecentChatRoom> filterRecentChatRooms = new ArrayList<RecentChatRoom>();
	/**
	 * Reads the "RecentChatRoom" array and inserts it into the database, applies the saved unread
	 * counts there, then reads the database into the displayed list and copies that into
	 * recentChatRooms.
	 */
	private static Emitter.Listener recentChatRoom = onMainThread(new Emitter.Listener() {
		private Database db;

		@Override
		public void call(Object... args) {
			db = new Database(context);
			Log.e("test", "connected.........................................");
			try {
				filterRecentChatRooms.clear();
				String arr = args[0].toString();
				JsonObject jobj = (JsonObject) parser.parse(arr);
				JsonArray jarr = (JsonArray) jobj.get("RecentChatRoom");
				Type type = new TypeToken<List<RecentChatRoom>>() {}.getType();
				ArrayList<RecentChatRoom> temp = gson.fromJson(jarr, type);
				db.insertRecentChatRoom(temp);

				if (userNotifies.size() > 0) {
					for (ChatUserNotify element : userNotifies) {
						db.updateRecentChatRoom(element.getChatRoomId(), element.getLogNumber(), element.getLastReceive());
						updateRecentChatRoom(element.getChatRoomId(), element.getLogNumber(), element.getLastReceive());
					}
				}
				filterRecentChatRooms = db.getRecentChatRooms();
				// The rooms read from the database replace the content of recentChatRooms, so a
				// repeated event (after a reconnect) lists each room once.
				recentChatRooms.clear();
				recentChatRooms.addAll(filterRecentChatRooms);
				Intent ii = new Intent(MH19_Chat_Tabs_Activity.ACTION_REFRESH_LIST);
				context.sendBroadcast(ii);
			} catch (JsonSyntaxException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	});

	/**
	 * Favourite rooms from the last favourite event and their ids, each id held once.
	 */
	private static ArrayList<Long> idFavorite = new ArrayList<Long>();
	private static ArrayList<RecentChatRoom> recentFavorites = new ArrayList<RecentChatRoom>();
	/**
	 * Marks each favourite room as such and collects its id. The room table is then emptied and
	 * only the favourites are written, so the database afterwards holds just these rooms until
	 * later rows are inserted; the in-memory lists are left as they were.
	 */
	private static Emitter.Listener favoriteRecentChatRoom = onMainThread(new Emitter.Listener() {
		private Database db;

		@Override
		public void call(Object... args) {
			db = new Database(context);
			recentFavorites.clear();
			idFavorite.clear();
			Log.e("test", "connected.........................................");
			try {
				String arr = args[0].toString();
				JsonObject jobj = (JsonObject) parser.parse(arr);
				JsonArray jarr = (JsonArray) jobj.get("FavoriteRecentChatRoom");
				Type type = new TypeToken<List<RecentChatRoom>>() {
				}.getType();
				recentFavorites = gson.fromJson(jarr, type);
				for (int i = 0; i < recentFavorites.size(); i++) {
					recentFavorites.get(i).setFavorite(true);
					if (!idFavorite.contains(recentFavorites.get(i)
							.getChatRoomId())) {
						idFavorite.add(recentFavorites.get(i).getChatRoomId());
					}
				}
				db.deleteTblRecentChatRoom();
				db.insertRecentChatRoom(recentFavorites);
				Intent ii = new Intent(MH19_Chat_Tabs_Activity.ACTION_REFRESH_LIST);
				context.sendBroadcast(ii);
			} catch (JsonSyntaxException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	});

	/**
	 * Applies a room's favourite change from the server to the database, to the first match in
	 * each list, and to the sort order, then refreshes.
	 */
	private static Emitter.Listener updatedRoomFavorite = onMainThread(new Emitter.Listener() {
		private Database db;

		@Override
		public void call(Object... args) {
			db = new Database(context);
			Log.e("test", "connected.........................................");
			try {
				String arr = args[0].toString();
				JsonObject jobj = (JsonObject) parser.parse(arr);
				long chatRoomId = jobj.get("ChatRoomId").getAsLong();
				boolean isFavorite = jobj.get("IsFavorite").getAsBoolean();
				db.updateRecentChatRoom(chatRoomId, isFavorite);

				for (int i = 0; i < filterRecentChatRooms.size(); i++) {
					if (filterRecentChatRooms.get(i).getChatRoomId() == chatRoomId) {
						filterRecentChatRooms.get(i).setFavorite(isFavorite);
						break;
					}
				}

				for (int i = 0; i < recentChatRooms.size(); i++) {
					if (recentChatRooms.get(i).getChatRoomId() == chatRoomId) {
						recentChatRooms.get(i).setFavorite(isFavorite);
						break;
					}
				}

				// SORT RECENT CHAT LIST
				sortRecentList();
				Intent ii = new Intent(MH19_Chat_Tabs_Activity.ACTION_REFRESH_LIST);
				context.sendBroadcast(ii);
			} catch (JsonSyntaxException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	});

	/**
	 * Acks are not wrapped by onMainThread; this one only writes the new page of rooms to the
	 * database and sends a broadcast, and the receiver reloads the lists on the main thread. An
	 * empty page still sends the broadcast.
	 */
	private static Ack ackGetRecentChatRoomMore = new Ack() {
		@Override
		public void call(Object... args) {
			try {
				String arr = args[0].toString();
				String json = arr
						.substring(arr.indexOf("["), arr.indexOf("]") + 1);
				JsonArray jarr = (JsonArray) parser.parse(json);
				Type type = new TypeToken<List<RecentChatRoom>>() {
				}.getType();
				ArrayList<RecentChatRoom> rooms = gson.fromJson(jarr, type);
				if (rooms.size() > 0) {
					db.insertRecentChatRoom(rooms);
					Log.e("test", "status: ReceiveData");
				}
				// The reply may come after updateUI, so the lists are reloaded from the database again.
				context.sendBroadcast(new Intent(ACTION_GET_MORE_LIST));
			} catch (JsonSyntaxException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * New messages and new files go through the same handler, whenHaveNewMessage.
	 */
	private static Emitter.Listener newMessage = onMainThread(new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			try {
				JsonObject jobj = (JsonObject) parser.parse(args[0].toString());
				Message m = gson.fromJson(jobj, Message.class);
				whenHaveNewMessage(m);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	});

	private static Emitter.Listener newFile = onMainThread(new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			try {
				JsonObject jobj = (JsonObject) parser.parse(args[0].toString());
				Message m = gson.fromJson(jobj, Message.class);
				whenHaveNewMessage(m);
			} catch (JsonSyntaxException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	});

	/**
	 * Builds the new group's recent entry from the reply's GroupName. The room id comes from the
	 * first item of returnList, and the entry is stored in the database only when that id is
	 * present. It is put at the top of the master list, opened at once, and ACTION_ADD_GROUP then
	 * returns the pager to the recent tab.
	 */
	private static Ack ackCreateGroupRoom = new Ack() {
		@Override
		public void call(Object... args) {
			try {
				JsonObject jobj = (JsonObject) parser.parse(args[0].toString());

				RecentChatRoom room = new RecentChatRoom();
				room.setChatRoomName(jobj.get("GroupName").getAsString());
				room.setRoomTypeId(4);
				room.setLastReceived(MyUtils.getCurrentDateLong());
				room.setUserAvatar(user.getAvatar());
				room.setUserId(user.getUserId());
				room.setUserName(user.getUserName());
				room.setContent("CREATEGROUPROOM");
				room.setChatRoomAvatar("http://images.example/User-Group.png");
				room.setIsFile("false");

				JsonArray jarr = jobj.getAsJsonArray("returnList");
				Type type = new TypeToken<List<ChatRoom>>() {
				}.getType();
				ArrayList<ChatRoom> rooms = gson.fromJson(jarr, type);
				if (rooms.size() > 0) {
					room.setChatRoomId(rooms.get(0).getChatRoomId());
					db.insertRecentChatRoom(room);
				}
				recentChatRooms.add(0, room);
				itemClick(room);
				Intent i = new Intent(ACTION_ADD_GROUP);
				context.sendBroadcast(i);
			} catch (JsonSyntaxException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Id of the room or contact last opened from this screen; whenHaveNewMessage leaves messages
	 * for it unread-free.
	 */
	public static long roomIdSelected = 0;
	/**
	 * Forwarded message waiting for a target; cleared by resetAllValue after the chat screen is
	 * launched.
	 */
	private static Message messageSelected = null;
	/**
	 * A missing intent or bundle leaves any earlier pending message in place.
	 */
	private static void forwardMessage(Intent data) {
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				messageSelected = (Message) bundle.getSerializable(
						"MESSAGE");
			}
		}
	}

	/**
	 * Pending shared content set from the incoming share intent; shareType -1 means nothing is
	 * pending.
	 */
	private static int shareType = -1;
	private static String sharedText = null;
	private static ArrayList<Uri> imageUris = null;
	private static Uri imageUri = null;

	private void handleSendText(Intent intent) {
		shareType = SHARE_TYPE_TEXT;
		sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
	}

	private void handleSendMultipleImages(Intent intent) {
		shareType = SHARE_TYPE_MULTI_IMAGE;
		imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}

	private void handleSendImage(Intent intent) {
		shareType = SHARE_TYPE_IMAGE;
		imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	/**
	 * Called after each launch of the chat screen from a row, so each pending share or forward is
	 * delivered to one target only.
	 */
	private static void resetAllValue() {
		sharedText = null;
		shareType = -1;
		imageUri = null;
		imageUris = null;
		messageSelected = null;
	}

	/**
	 * When the room has unread messages, it is marked viewed in the background. The room is then
	 * recorded as selected and the chat screen is started with the room and any pending share
	 * values, and those values are cleared.
	 */
	private static void itemClick(final RecentChatRoom item) {
		if (item != null) {
			try {
				if (item.getLogNumber() > 0) {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... arg0) {
							setChatLogIsViewed(user.getUserId(), item.getChatRoomId(), item.getChatLogId());
							return null;
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
				}
				roomIdSelected = item.getChatRoomId();
				Intent intent = new Intent(context, MH21_Chat_Group_And_User_Activity.class);
				intent.putExtra("RECENT_CHAT_ROOM", item);
				intent.putExtra("MESSAGE", messageSelected);
				intent.putExtra(SHARE_TYPE, shareType);
				switch (shareType) {
				case SHARE_TYPE_TEXT:
					intent.putExtra(Intent.EXTRA_TEXT, sharedText);
					intent.setType("text/plain");
					break;
				case SHARE_TYPE_IMAGE:
					intent.putExtra(Intent.EXTRA_STREAM, imageUri);
					intent.setType("image/jpeg");
					break;
				case SHARE_TYPE_MULTI_IMAGE:
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
					intent.setType("image/*");
					break;
				}
				context.startActivityForResult(intent, REQUEST_RECENT_PROJECT_WORKSPACE_ACTIVITY);
				resetAllValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds users in three passes: starred first, then online, then offline, each pass keeping
	 * the existing order. For example, [A offline, B online, C starred and offline] becomes [C, B,
	 * A].
	 */
	private static void reOrderUserOnline() {
		ArrayList<ProjectMemberModel> favorit = new ArrayList<>();
		ArrayList<ProjectMemberModel> online = new ArrayList<>();
		ArrayList<ProjectMemberModel> offline = new ArrayList<>();

		for (int i = 0; i < users.size(); i++) {
			ProjectMemberModel item = users.get(i);
			if (listFavourit.contains(item.getUserId())) {
				favorit.add(item);
			}
		}
		
		for (int i = 0; i < users.size(); i++) {
			ProjectMemberModel item = users.get(i);
			if (userIds.contains(item.getUserId()) && !favorit.contains(item)) {
				online.add(item);
			}
		}
		for (int i = 0; i < users.size(); i++) {
			ProjectMemberModel item = users.get(i);
			if (!userIds.contains(item.getUserId()) && !favorit.contains(item)) {
				offline.add(item);
			}
		}

		users.clear();
		users.addAll(favorit);
		users.addAll(online);
		users.addAll(offline);
	}

	/**
	 * Only the first room with the id is updated; an unknown id changes nothing.
	 */
	private static void updateRecentChatRoom(long roomId, long logNumber, String lastReceived) {
		for (int i = 0; i < recentChatRooms.size(); i++) {
			if (recentChatRooms.get(i).getChatRoomId() == roomId) {
				recentChatRooms.get(i).setLogNumber(logNumber);
				recentChatRooms.get(i).setLastReceived(lastReceived);
				break;
			}
		}
	}

	/**
	 * Orders the rooms as favourites, then unread, then the rest, each group keeping its current
	 * order. For example, [X read, Y unread, Z favourite] becomes [Z, Y, X]. The displayed list
	 * receives every room, whatever the search text is.
	 */
	private static void sortRecentList() {
		ArrayList<RecentChatRoom> listSort = new ArrayList<>();
		for (int i = 0; i < recentChatRooms.size(); i++) {
			RecentChatRoom item = recentChatRooms.get(i);
			if (item.isFavorite()) {
				listSort.add(item);
			}
		}
		for (int i = 0; i < recentChatRooms.size(); i++) {
			RecentChatRoom item = recentChatRooms.get(i);
			if (item.getLogNumber() > 0 && !listSort.contains(item)) {
				listSort.add(item);
			}
		}
		for (int i = 0; i < recentChatRooms.size(); i++) {
			RecentChatRoom item = recentChatRooms.get(i);
			if (item.getLogNumber() == 0 && !item.isFavorite()) {
				listSort.add(item);
			}
		}
		recentChatRooms.clear();
		filterRecentChatRooms.clear();
		recentChatRooms.addAll(listSort);
		filterRecentChatRooms.addAll(listSort);
	}

	/**
	 * Sends the paging request with an ack; ackGetRecentChatRoomMore handles the reply.
	 */
	private static void getRecentChatRoomMore(long userId, String lastReceived) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("UserId", userId);
			jobj.put("LastReceived", lastReceived);
			// The last loaded room's LastReceived value is the paging cursor for the next page.
			// The rows that come back are written to the database, and the list is refreshed
			// from there by ACTION_GET_MORE_LIST, sent by updateUI and again by the reply.
			jobj.put("OS", "Android");
			socket.emit("get recent chat room", jobj, ackGetRecentChatRoomMore);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sent without an ack; incoming "updated room favorite" events are handled by
	 * updatedRoomFavorite.
	 */
	private static void updateRoomFavorite(long userId, long chatRoomId,
			boolean isFavorite) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("UserId", userId);
			jobj.put("ChatRoomId", chatRoomId);
			jobj.put("IsFavorite", isFavorite);
			jobj.put("OS", "Android");
			socket.emit("update room favorite", jobj, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs from itemClick's background task: it clears the room's unread count in the database,
	 * reports the last seen chat log to the server, zeroes the count in both lists, and refreshes.
	 */
	private static void setChatLogIsViewed(final long userId, final long roomId, final long chatLogId) {
		db.updateRecentChatRoom(roomId, 0);
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("UserId", userId);
			jobj.put("ChatRoomId", roomId);
			jobj.put("ChatLogId", chatLogId);
			jobj.put("OS", "Android");
			socket.emit("set chat log is viewed", jobj,
					null);
			for (int i = 0; i < recentChatRooms.size(); i++) {
				if (recentChatRooms.get(i).getChatRoomId() == roomId) {
					recentChatRooms.get(i).setLogNumber(0);
					break;
				}
			}
			for (int i = 0; i < filterRecentChatRooms.size(); i++) {
				if (filterRecentChatRooms.get(i).getChatRoomId() == roomId) {
					filterRecentChatRooms.get(i).setLogNumber(0);
					break;
				}
			}
			Intent ii = new Intent(MH19_Chat_Tabs_Activity.ACTION_REFRESH_LIST);
			context.sendBroadcast(ii);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one to the room's unread count unless the message's room id or sender id equals
	 * roomIdSelected, in which case the count becomes 0. For example, count 2, message for room 15
	 * and roomIdSelected 9 gives 3. The database row takes the message's content, date and sender,
	 * and the lists are reloaded.
	 */
	private static void whenHaveNewMessage(Message m) {
		if (m != null) {
			long logNumber = db.getLogNumber(m.getRoomId());
			if (m.getRoomId() != roomIdSelected && m.getUserId() != roomIdSelected) {
				logNumber = logNumber + 1;
			} else {
				logNumber = 0;
			}
			
			db.updateRecentChatRoom(m.getRoomId(), logNumber, m.getContent(), m.getCreateDate(), 
					m.getAvatar(), m.getUserName(), m.getUserId());
			
			recentChatRooms = db.getRecentChatRooms();
			filterRecentChatRooms = db.getRecentChatRooms();
			// The room is moved to the front before sorting; since the sort keeps order within
			// each group, it ends up first among rooms of its kind.
			for (int i = 0; i < recentChatRooms.size(); i++) {
				RecentChatRoom item = recentChatRooms.get(i);
				if (item.getChatRoomId() == m.getRoomId()) {
					recentChatRooms.remove(i);
					recentChatRooms.add(0, item);
					break;
				}
			}

			sortRecentList();
			Intent intent = new Intent(ACTION_REFRESH_LIST);
			context.sendBroadcast(intent);
			Intent addNewMessageIntent = new Intent(MH21_Chat_Group_And_User_Activity.ACTION_ADD_NEW_MESSAGE);
			addNewMessageIntent.putExtra("MESSAGE", m);
			// setPackage keeps the new-message broadcast within this app's package.
			addNewMessageIntent.setPackage(context.getPackageName());
			context.sendBroadcast(addNewMessageIntent);
		}
	}

	/**
	 * Emits the new group with type 4 and the comma-separated member ids; ackCreateGroupRoom
	 * handles the reply.
	 */
	private void createGroupRoom(String roomName, String members) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("UserId", user.getUserId());
			jobj.put("UserName", user.getUserName());
			jobj.put("Avatar", user.getAvatar());
			jobj.put("RoomTypeId", 4);
			jobj.put("GroupName", roomName);
			jobj.put("Members", members);
			jobj.put("OS", "Android");
			socket.emit("create group room", jobj, ackCreateGroupRoom);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The invite is sent only for a valid e-mail address and while online, and only when no
	 * earlier SignupTask exists or it has finished. A new dialog is shown only when none is
	 * showing.
	 */
	private void dialogInviteMember() {
		View view = getLayoutInflater().inflate(R.layout.dialog_invite_member_chat, null);
		final EditText tv = (EditText) view.findViewById(R.id.editText1);
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(getResources().getString(R.string.notify_invite_member_chat))
				.setView(view)
				.setPositiveButton(getResources().getString(R.string.invite),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String email = tv.getText().toString().trim();
								if (MyUtils.isEmailAddress(email)) {
									if (MyUtils.checkInternetConnection(context)) {
										if (signupTask == null) {
											signupTask = new SignupTask();
											signupTask.execute(email);
										} else if (signupTask.getStatus() == AsyncTask.Status.FINISHED) {
											signupTask = new SignupTask();
											signupTask.execute(email);
										}
									} else {
										MyUtils.showThongBao(context);
									}
								} else {
									MyUtils.showToast(context, R.string.email_invalid);
									tv.requestFocus();
									tv.selectAll();
								}
							}
						}).setNegativeButton(getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		if (inviteDialog == null) {
			inviteDialog = builder.show();
		} else {
			if (!inviteDialog.isShowing()) {
				inviteDialog = builder.show();
			}
		}
	}

	/**
	 * Sends the invite in the background behind a progress dialog. On error code 0 it closes the
	 * invite dialog and shows the user tab. The invited contact is inserted at the top, or moved
	 * there when already listed below the top (a contact already at index 0 stays put), and the
	 * displayed list is copied again.
	 */
	private class SignupTask extends AsyncTask<String, Void, ReturnResult> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context, "", "");
			super.onPreExecute();
		}

		@Override
		protected ReturnResult doInBackground(String... args) {
			String email = args[0];
			ReturnResult result = services.InviteNewChatContact(email);
			return result;
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			dialog.dismiss();
			dialog = null;
			super.onPostExecute(result);
			if (result != null) {
				if (result.getErrorCode() == 0) {
					inviteDialog.dismiss();
					MyUtils.showToast(context, "Mời thành công!");
					boolean isHaveInRoom = false;
					ProjectMemberModel userModel = (ProjectMemberModel) result.getData();
					// The user tab is selected after a successful invite. The invited user is
					// inserted at the top, or moved there when already listed below the top; the
					// tab shows filterUsers, so it is copied from users again.
					mViewPager.setCurrentItem(1);
					int index = -1;
					ProjectMemberModel temp = null;
					for (int i = 0; i < users.size(); i++) {
						temp = users.get(i);
						if (temp.getUserId() == userModel.getUserId()) {
							isHaveInRoom = true;
							index = i;
							break;
						}
					}
					if (!isHaveInRoom) {
						users.add(0, userModel);
						filterUsers.clear();
						filterUsers.addAll(users);
						UserFragment.getAdapter().notifyDataSetChanged();
					} else {
						if (temp != null) {
							if (index > 0) {
								users.remove(index);
								users.add(0, temp);
								filterUsers.clear();
								filterUsers.addAll(users);
								UserFragment.getAdapter().notifyDataSetChanged();
							}
						}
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
