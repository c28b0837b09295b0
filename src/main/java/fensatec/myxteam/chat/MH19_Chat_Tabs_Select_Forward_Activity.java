/*
 * Lets the user pick a destination for a message being forwarded, or for text or images shared in
 * from another app. The destination can be a recent chat room, a contact, a workspace or a
 * project, shown on three tabs. Picking an entry starts MH21_Chat_Group_And_User_Activity with
 * that target and the payload, sets RESULT_OK and finishes this activity. Most state is held in
 * static fields. The socket listeners registered in getUserOnline rewrite the shared room, contact
 * and online-id lists and broadcast ACTION_REFRESH_LIST. The receiver registered in onCreate
 * answers by refreshing the adapters and the unread count on the first tab. Each tab's search box
 * drives a Filter whose publishResults swaps in the list the adapter reads.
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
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

import androidx.core.content.ContextCompat;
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
import fensatec.myxteam.utils.Utils;
import fensatec.myxteam.views.pulltorefresh.PullUpToRefreshListView;
import fensatec.myxteam.views.pulltorefresh.RefreshableListView;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own tab listener. Selecting a tab moves the pager, and swiping the pager selects the
 * matching tab, so the two always show the same section.
 */
@Deprecated
public class MH19_Chat_Tabs_Select_Forward_Activity extends FragmentActivity implements ActionBar.TabListener {

	/**
	 * Preferences file that onCreate writes the stored user's id, encoded password and social ids
	 * into.
	 */
	private static SharedPreferences sp;
	public static final String _ACTION_LABEL = "ACTION_LABEL";
	/**
	 * When the _ACTION_LABEL extra equals this value, onCreate reads the MESSAGE extra as the
	 * message to forward. Any other label value switches onCreate to reading a share intent
	 * instead.
	 */
	public static final int _ACTION_FORWARD_MESSAGE = 10;

	/**
	 * Provides a fragment for each of the sections. A
	 * {@link FragmentPagerAdapter} keeps every loaded fragment in memory.
	 */
	AppSectionsPagerAdapter mAppSectionsPagerAdapter;
	/**
	 * Tab positions, matching the order in which AppSectionsPagerAdapter.getItem returns the
	 * fragments. SignupTask uses TAB_USER to jump to the contacts page.
	 */
	public static final int TAB_RECENT = 0;
	public static final int TAB_USER = 1;
	public static final int TAB_GROUP = 2;
	/**
	 * Filled by the AppSectionsPagerAdapter constructor. Its length (3) is the page count, so it
	 * also sets how many tabs onCreate creates and how many icons it reads.
	 */
	public static String[] tabName;
	/**
	 * Holds a chat room id after a recent-room pick, but a user id after a contact pick.
	 */
	public static long roomIdSelected;
	/**
	 * Indexed by tab position in onCreate, so it needs at least as many entries as tabName.
	 */
	private static int[] icons = new int[] { 
			R.drawable.ic_recent_white, 
			R.drawable.ic_user_white,
			R.drawable.ic_group_white 
	};
	/**
	 * The {@link ViewPager} that will display the object collection.
	 */
	ViewPager mViewPager;
	/**
	 * Kept so the receiver can write the unread count from the database as the text of tab 0.
	 */
	private ActionBar.Tab[] tabs;
	
	/**
	 * The running activity, held statically. The static socket callbacks and the nested fragments
	 * use it to send broadcasts, start the next activity and finish this one.
	 */
	private static Activity context;
	private static Database db;
	private static WebServices services;
	private static String url = "";
	/**
	 * Holds the stored user's encrypted password after URL encoding; onCreate saves it to
	 * preferences as USER_PASSWORD.
	 */
	private static String password = "";
	private static UserModel user;
	private static long userId;
	private static Socket socket;
	private static LayoutInflater inflater;
	private static Gson gson;
	private static GsonBuilder gsonb;
	private static JsonParser parser;
	
	private BroadcastReceiver receiver;
	/**
	 * Starts as true, so an intent with no extras is treated as a forward, and the share-intent
	 * handling in onCreate is skipped.
	 */
	private boolean isForwardMessage = true;
	/**
	 * Static and assigned only in the forward branch of onCreate. It is put as the MESSAGE extra
	 * on every outgoing intent, whatever tab the pick came from.
	 */
	private static Message messageSelected;
	
	// Recent(0)
	public static final String ACTION_REFRESH_LIST = "ACTION_REFRESH_LIST";
	/**
	 * Sent with a ROOM_ID extra. The receiver deletes that room locally and reloads both room
	 * lists.
	 */
	public static final String ACTION_LEFT_ROOM = "ACTION_LEFT_ROOM";
	public static final String ACTION_ADD_GROUP = "ACTION_ADD_GROUP";
	
	// User(1)
	private static ArrayList<ProjectMemberModel> users = new ArrayList<ProjectMemberModel>();
	/**
	 * users is the full contact list. filterUsers is what UserAdapter shows, and is replaced on
	 * every search. userIds holds the ids currently online and is read by both adapters to pick
	 * the online or offline dot.
	 */
	private static ArrayList<ProjectMemberModel> filterUsers = new ArrayList<ProjectMemberModel>();
	private static ArrayList<Long> userIds = new ArrayList<Long>();
	private AlertDialog inviteDialog;
	private SignupTask signupTask;
	
	/**
	 * Replaces userIds with the server's OnlineUser array, so the list of ids is rebuilt rather
	 * than merged. It then moves online contacts to the front and broadcasts a refresh. A payload
	 * of {"OnlineUser":[5,9]} for user 3 gives userIds [5,9,3].
	 */
	private static Emitter.Listener onlineUser = MH19_Chat_Tabs_Activity.onMainThread(new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			try {
				String jsonString = args[0].toString();
				JsonObject json = (JsonObject) parser.parse(jsonString);
				JsonArray items = (JsonArray) json.get("OnlineUser");
				Type vehicleType = new TypeToken<List<Long>>() {}.getType();
				userIds = gson.fromJson(items, vehicleType);
				// The current user's own id is always added, so their own row or room shows as
				// online.
				userIds.add(user.getUserId());
				
				reOrderUserOnline();
				
				Intent intent = new Intent(ACTION_REFRESH_LIST);
				context.sendBroadcast(intent);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});

	/**
	 * Handles one user coming online. It adds that id to userIds and moves the matching contact to
	 * the top of users.
	 */
	private static Emitter.Listener userConnected = MH19_Chat_Tabs_Activity.onMainThread(new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			try {
				String jsonString = args[0].toString();
				JsonObject json = (JsonObject) parser.parse(jsonString);
				UserOnOffline obj = gson.fromJson(json, UserOnOffline.class);

				if (obj != null) {
					// The id is appended without a duplicate check.
					userIds.add(obj.getUserId());

					// Removing at i and inserting at 0 shifts the earlier entries down by one, so
					// the loop goes on at i+1 without revisiting any entry. For [A,B,C] with B
					// connecting, the result is [B,A,C].
					for (int i = 0; i < users.size(); i++) {
						ProjectMemberModel item = users.get(i);
						if (item.getUserId() == obj.getUserId()) {
							users.remove(i);
							users.add(0, item);
						}
					}

					Intent intent = new Intent(ACTION_REFRESH_LIST);
					context.sendBroadcast(intent);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});

	/**
	 * Handles one user going offline. It drops the id from userIds and moves the matching contact
	 * to the end of users.
	 */
	private static Emitter.Listener userDisconnected = MH19_Chat_Tabs_Activity.onMainThread(new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			try {
				JsonObject json = (JsonObject) parser.parse(args[0].toString());
				UserOnOffline obj = gson.fromJson(json, UserOnOffline.class);

				if (obj != null) {
					// Removes one matching entry from the list.
					userIds.remove(obj.getUserId());

					// Move the user who went offline to the end of the list
					for (int i = 0; i < users.size(); i++) {
						// Removing at i pulls the next entry into slot i, and the moved contact is
						// met again at the end of the list. For [A,B,C] with A leaving, the result
						// is [B,C,A].
						ProjectMemberModel item = users.get(i);
						if (item.getUserId() == obj.getUserId()) {
							users.remove(i);
							users.add(item);
						}
					}

					Intent intent = new Intent(ACTION_REFRESH_LIST);
					context.sendBroadcast(intent);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});

	/**
	 * Each entry carries a room id, an unread count and a last-received time. The recent chat room
	 * listener writes these onto the freshly loaded rooms, both in memory and in the database.
	 * onDestroy clears the list.
	 */
	private static ArrayList<ChatUserNotify> userNotifies = new ArrayList<ChatUserNotify>();
	private static Emitter.Listener userNotify = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
		}
	};

	private static ArrayList<RecentChatRoom> recentChatRooms = new ArrayList<RecentChatRoom>();
	private static ArrayList<RecentChatRoom> filterRecentChatRooms = new ArrayList<RecentChatRoom>();
	/**
	 * Full reload of the recent rooms from the RecentChatRoom array. It rebuilds both in-memory
	 * lists, replaces the local table and then broadcasts a refresh.
	 */
	private static Emitter.Listener recentChatRoom = MH19_Chat_Tabs_Activity.onMainThread(new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			Log.e("test", "connected.........................................");
			try {
				// Clearing here, before parsing, means the shown list is already empty if the
				// payload fails to parse. The exception is then only printed.
				filterRecentChatRooms.clear();
				
				String jsonString = args[0].toString();
				JsonObject json = (JsonObject)parser.parse(jsonString);
				JsonArray items = (JsonArray) json.get("RecentChatRoom");
				Type vehicleType = new TypeToken<List<RecentChatRoom>>() {}.getType();
				recentChatRooms = gson.fromJson(items, vehicleType);

				filterRecentChatRooms.addAll(recentChatRooms);
				// The table is emptied before the insert, so the database holds exactly the rooms
				// of this reply and no stale ones.
				db.deleteTblRecentChatRoom();
				db.insertRecentChatRoom(recentChatRooms);
				
				// Pending notifies are applied after the insert, so their counts and times
				// override what the server list just stored.
				if (userNotifies.size() > 0) {
					for (ChatUserNotify item : userNotifies) {
						updateRecentChatRoom(item.getChatRoomId(), item.getLogNumber(), item.getLastReceive());
						db.updateRecentChatRoom(item.getChatRoomId(), item.getLogNumber(), item.getLastReceive());
					}
				}

				Intent intent = new Intent(ACTION_REFRESH_LIST);
				context.sendBroadcast(intent);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});

	/**
	 * Handles the next page of recent rooms after a pull-up: the rows go into the local table and
	 * both lists are reloaded from it, since the reply may come after updateUI has run.
	 */
	private static Ack ackGetRecentChatRoomMore = onMainThread(new Ack() {
		@Override
		public void call(Object... args) {
			try {
				filterRecentChatRooms.clear();
				
				String jsonString = args[0].toString();
				JsonObject json = (JsonObject)parser.parse(jsonString);
				JsonArray items = (JsonArray) json.get("GetRecentChatRoom");
				Type vehicleType = new TypeToken<List<RecentChatRoom>>() {}.getType();

				// The new page is added to the table, and both lists are then rebuilt from the
				// whole table. An empty page just reloads what is already stored.
				ArrayList<RecentChatRoom> outputs = gson.fromJson(items, vehicleType);
				if(outputs.size() > 0) {
					db.insertRecentChatRoom(outputs);
					Log.e("test", "status: ReceiveData");
				}
				recentChatRooms = db.getRecentChatRooms();
				filterRecentChatRooms.addAll(recentChatRooms);

				Intent intent = new Intent(ACTION_REFRESH_LIST);
				context.sendBroadcast(intent);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
	
	/**
	 * Reply to createGroupRoom. It builds the new room locally from the GroupName in the reply and
	 * the current user's name and avatar, with room type 4. Unlike ackGetRecentChatRoomMore, it is
	 * not wrapped in onMainThread.
	 */
	private static Ack ackCreateGroupRoom = new Ack() {
		@Override
		public void call(Object... args) {
			try {
				JsonObject json = (JsonObject) parser.parse(args[0].toString());
				RecentChatRoom obj = new RecentChatRoom();
				obj.setChatRoomName(json.get("GroupName").getAsString());
				obj.setRoomTypeId(4);
				obj.setLastReceived(MyUtils.getCurrentDateLong());
				obj.setUserAvatar(user.getAvatar());
				obj.setUserId(user.getUserId());
				obj.setUserName(user.getUserName());
				obj.setContent("CREATEGROUPROOM");
				obj.setChatRoomAvatar("http://images.example/User-Group.png");
				obj.setIsFile("false");
				JsonArray items = json.getAsJsonArray("returnList");
				Type vehicleType = new TypeToken<List<ChatRoom>>() {}.getType();
				
				ArrayList<ChatRoom> result = gson.fromJson(items, vehicleType);
				// The room id comes from the first ChatRoom in returnList. With an empty
				// returnList, the room is still added to the in-memory list but is not stored in
				// the database.
				if(result.size() > 0) {
					obj.setChatRoomId(result.get(0).getChatRoomId());
					
					db.insertRecentChatRoom(obj);
				}
				recentChatRooms.add(0, obj);
				
				// Opens the new room at once, which finishes this activity, and then broadcasts
				// ACTION_ADD_GROUP.
				itemClick(obj);
				
				Intent intent = new Intent(ACTION_ADD_GROUP);
				context.sendBroadcast(intent);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * -1 means nothing was shared. onCreate sets it to one of the three SHARE_TYPE constants only
	 * for a matching ACTION_SEND or ACTION_SEND_MULTIPLE intent. The contacts tab copies it into
	 * the outgoing intent.
	 */
	private static int shareType = -1;
	public static final String SHARE_TYPE = "SHARE_TYPE";
	public static final String SHARE_TYPE_VALUE = "SHARE_TYPE_VALUE";
	public static final int SHARE_TYPE_TEXT = 1;
	public static final int SHARE_TYPE_IMAGE = 2;
	public static final int SHARE_TYPE_MULTI_IMAGE = 3;
	private static String sharedText = null;
	private static ArrayList<Uri> imageUris  = null;
	private static Uri imageUri  = null;
	
	/**
	 * The order of steps matters here. context must be set before AppSectionsPagerAdapter is
	 * built, because its constructor reads resources through it. The action bar tabs are created
	 * from the adapter's count. The receiver is registered before getUserOnline connects the
	 * socket, so the first online and room events already refresh the lists.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hide the status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		setContentView(R.layout.mh19_chat_tabs);
		// The preference file name comes from a string resource, so every screen that reads these
		// keys has to use the same resource.
		sp = getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		
		// Static services, inflater and db are created from this activity, so they are replaced
		// each time a new instance is created.
		context = this;
		services = new WebServices(context);
		inflater = getLayoutInflater();
		db = new Database(context);
		
		// When no user is stored, userId and password keep their previous values and no
		// preferences are written.
		user = MyUtils.getUserModelFromFile(context);
		if (user != null) {
			userId = user.getUserId();
			try {
				// Encoding UTF-8 is always supported on Android, so the catch only prints.
				password = URLEncoder.encode(user.getEncryptedPassword(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// These preferences are written only when a user is stored, as the two social ids are
			// read from that user.
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("USER_ID", userId);
			editor.putString("USER_PASSWORD", password);
			editor.putString("ID_FACEBOOK", user.getFaceBookId());
			editor.putString("ID_GOOGLE_PLUS", user.getGooglePlusId());
			editor.commit();
		}
		
		// Init Connect Socket
		socket = ((MyApplication)getApplication()).getSocket();

		// Create the adapter that will return a fragment for each of the three primary sections
		// of the activity.
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

		// Set up the action bar.
		final ActionBar actionBar = getActionBar();
		// Up navigation from the home button is handled in onOptionsItemSelected, which just
		// finishes.
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setStackedBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue));

		// Specify that we will be displaying tabs in the action bar.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Set up the ViewPager, attaching the adapter and setting up a listener for when the user swipes between sections.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter creates one fragment per tab and keeps it in memory, so each fragment's
		// onCreateView runs the first time its page is built.
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		// Swiping selects the tab, and onTabSelected in turn sets the pager to the same page.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// When swiping between different sections, select the corresponding tab.
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// For each of the sections in the app, add a tab to the action bar.
		tabs = new ActionBar.Tab[mAppSectionsPagerAdapter.getCount()];
		// Each tab gets only an icon at first. Tab 0 later receives the unread count as its text
		// from the receiver.
		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
			// Create an icon tab with this Activity, which implements the TabListener interface, as its listener.
			ActionBar.Tab tab = actionBar.newTab().setIcon(icons[i]).setTabListener(this);
			actionBar.addTab(tab);
			tabs[i] = tab;
		}
		
		// Register receiver
		this.registerReceiver();
		
		// Get User Online
		getUserOnline();
		
		// Get Intent
		Bundle b = getIntent().getExtras();
		// Without extras, isForwardMessage keeps its default of true.
		if (b != null) {
			// A missing _ACTION_LABEL reads as 0, which is not _ACTION_FORWARD_MESSAGE, so the
			// activity then looks for share data.
			int action_label = b.getInt(_ACTION_LABEL);
			if (action_label == _ACTION_FORWARD_MESSAGE) {
				isForwardMessage = true;
				Message m = (Message) b.getSerializable("MESSAGE");
				messageSelected = m;
			} else {
				isForwardMessage = false;
			}
		}
		
		// For example, ACTION_SEND with type text/plain sets SHARE_TYPE_TEXT, and ACTION_SEND with
		// image/png sets SHARE_TYPE_IMAGE. ACTION_SEND_MULTIPLE only counts for image types, and
		// any other combination leaves shareType unchanged.
		if (!isForwardMessage) {
			Intent intent = getIntent();
			String action = intent.getAction();
			String type = intent.getType();

			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if ("text/plain".equals(type)) {
					handleSendText(intent); // Handle text being sent
				} else if (type.startsWith("image/")) {
					handleSendImage(intent); // Handle single image being sent
				}
			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
				if (type.startsWith("image/")) {
					handleSendMultipleImages(intent); // Handle multiple images being sent
				}
			}
		}
	}
	
	/**
	 * Stores the shared text in a static field, where the contacts tab adds it to the outgoing
	 * intent.
	 */
	private void handleSendText(Intent intent) {
		shareType = SHARE_TYPE_TEXT;
		sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
	}

	/**
	 * Stores the list of image URIs from EXTRA_STREAM for a multi-image share.
	 */
	private void handleSendMultipleImages(Intent intent) {
		shareType = SHARE_TYPE_MULTI_IMAGE;
		imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}
	
	/**
	 * Stores the single image URI from EXTRA_STREAM.
	 */
	private void handleSendImage(Intent intent) {
		shareType = SHARE_TYPE_IMAGE;
		imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	/**
	 * One receiver instance is registered under three filters, and onReceive checks the action to
	 * decide what to do.
	 */
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				// The badge text is whatever count the database reports, so an unread count of
				// zero shows as 0.
				if (intent.getAction().equals(ACTION_REFRESH_LIST)) {
					int number = db.getRecentNotifyNumber();
					tabs[0].setText(String.valueOf(number));

					if (UserFragment.getAdapter() != null) {
						UserFragment.getAdapter().notifyDataSetChanged();
					}

					if (RecentFragment.getRecentAdapter() != null) {
						RecentFragment.getRecentAdapter().notifyDataSetChanged();
					}
				}
				
				// Rooms are reloaded only when the database delete reports success, and the
				// refresh broadcast then updates the badge and the adapters.
				if (intent.getAction().equals(ACTION_LEFT_ROOM)) {
					if (bundle != null) {
						long roomId = bundle.getLong("ROOM_ID");
						
						boolean flag = db.deleteRecentChatRoom(roomId);
						if (flag) {
							recentChatRooms = db.getRecentChatRooms();
							// Each list is filled by its own database query rather than sharing
							// one result.
							filterRecentChatRooms = db.getRecentChatRooms();
							context.sendBroadcast(new Intent(ACTION_REFRESH_LIST));
							
							MyUtils.showToast(context, "Rời khỏi nhóm thành công!");
						}
					}
				}

				// Switches to the recent tab and refreshes it. Unlike the refresh branch, this one
				// does not check whether the recent adapter exists.
				if (intent.getAction().equals(ACTION_ADD_GROUP)) {
					if (mViewPager != null) {
						mViewPager.setCurrentItem(0);
					}
					
					RecentFragment.getRecentAdapter().notifyDataSetChanged();
					int number = db.getRecentNotifyNumber();
					tabs[0].setText(String.valueOf(number));
				}
			}
		};
		// Uses the shared receiver field, so unregistering it once in onDestroy covers all three
		// filters.
		MyUtils.registerReceiver(this, receiver, new IntentFilter(ACTION_REFRESH_LIST));
		MyUtils.registerReceiver(this, receiver, new IntentFilter(ACTION_LEFT_ROOM));
		MyUtils.registerReceiver(this, receiver, new IntentFilter(ACTION_ADD_GROUP));
	}
	
	/**
	 * Unregisters the receiver, disconnects the shared socket, removes this class's listeners and
	 * empties the static lists. The next instance therefore starts from empty lists until the
	 * socket events and the friend list arrive.
	 */
	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		
		super.onDestroy();
		
		// Disconnect Socket
		socket.disconnect();
		socket.off("online users", onlineUser);
		socket.off("user connected", userConnected);
		socket.off("user disconnected", userDisconnected);
		socket.off("recent chat room", recentChatRoom);
		socket.off("user notify", userNotify);

		mViewPager.destroyDrawingCache();
		mViewPager.removeAllViews();
		// The lists are cleared in place, so any adapter or list still holding them also sees them
		// empty.
		users.clear();
		userNotifies.clear();

		recentChatRooms.clear();
		filterRecentChatRooms.clear();
	}

	/**
	 * Keeps the pager in step when a tab is tapped. The other two tab callbacks need no action.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// When the given tab is selected, switch to the corresponding page in the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the sections/tabs/pages.
	 */
	public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Fills the static tabName from resources through the static context, so context has to be
		 * set before this constructor runs.
		 */
		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			
			tabName = new String[3];
			tabName[0] = context.getResources().getString(R.string.recent);
			tabName[1] = context.getResources().getString(R.string.user);
			tabName[2] = context.getResources().getString(R.string.group);
		}

		/**
		 * The three cases match TAB_RECENT, TAB_USER and TAB_GROUP. getCount returns 3, so the
		 * null default is not reached through this adapter.
		 */
		@Override
		public Fragment getItem(int i) {
			switch (i) {
			case 0:
				return new RecentFragment();

			case 1:
				return new UserFragment();

			case 2:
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
	
	// Recent(0)

	public static class RecentFragment extends Fragment {
		/**
		 * lv shows filterRecentChatRooms. The pull-up loads older pages and a tap opens a room.
		 */
		private PullUpToRefreshListView lv;
		private EditText txtSearch;
		/**
		 * Static so that the activity's receiver can reach it. It is replaced every time this
		 * fragment's view is created.
		 */
		private static RecentAdapter recentAdapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.mh19_chat_tabs_recent, container, false);

			lv = (PullUpToRefreshListView) rootView.findViewById(R.id.listView1);
			txtSearch = (EditText) rootView.findViewById(R.id.editText1);

			recentAdapter = new RecentAdapter();
			lv.setAdapter(recentAdapter);
			// The pull-up task asks for older rooms in updateBackground and reloads both lists from
			// the database in updateUI; the reply, which may come later, reloads them again.
			lv.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {

				// Reloads both lists from the database and broadcasts a refresh. Rows from a reply
				// that arrives later are picked up again by ackGetRecentChatRoomMore.
				@Override
				public void updateUI() {
					Log.e("test", "status: updateUI");
					
					recentChatRooms = db.getRecentChatRooms();
					filterRecentChatRooms = db.getRecentChatRooms();
					
					Intent intent = new Intent(ACTION_REFRESH_LIST);
					context.sendBroadcast(intent);
				}

				@Override
				public void updateBackground() {
					// The LastReceived of the last loaded room is sent as the point to continue
					// from. If no rooms are loaded, no request is made.
					if(recentChatRooms.size() > 0) {
						RecentChatRoom item = recentChatRooms.get(recentChatRooms.size() - 1);
						if(item != null) {
							getRecentChatRoomMore(user.getUserId(), item.getLastReceived());
						}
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
				public void onItemClick(AdapterView<?> lv, View arg1, int position, long arg3) {
					// Positions from this list are read as one past the data index. A tap reported
					// as position 1 opens filterRecentChatRooms[0].
					RecentChatRoom item = filterRecentChatRooms.get(position - 1);
					itemClick(item);
				}
			});
			// Any touch on the list hides the keyboard. Returning false lets the list go on
			// handling scrolling and clicks.
			lv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
					return false;
				}
			});

			txtSearch.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable arg0) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
					// Filtering runs asynchronously, and its publishResults swaps the list this
					// adapter reads.
					if (recentAdapter != null) {
						recentAdapter.getFilter().filter(cs);
					}
				}
			});

			Drawable drawable = getResources().getDrawable(R.drawable.ic_clear);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			txtSearch.setCompoundDrawables(null, null, drawable, null);

			ImageView imageView = new ImageView(getActivity());
			imageView.setImageDrawable(drawable);

			txtSearch.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Hit test for the clear icon drawn at the right end of the field. With a
					// width of 600 and an icon 48 wide, any touch with x above 542 clears the
					// text. Returning false keeps the normal cursor and focus handling.
					boolean tappedX = event.getX() > (txtSearch.getWidth() - drawable.getIntrinsicWidth() - 10);
					if(tappedX) {
						if(txtSearch.getText().length() > 0) {
							txtSearch.setText("");
						}
					}
					return false;
				}
			});
			return rootView;
		}

		/**
		 * Reads the static filterRecentChatRooms on every call. Replacing that field and calling
		 * notifyDataSetChanged is therefore enough to change what is shown.
		 */
		private static class RecentAdapter extends BaseAdapter implements Filterable {
			private ValueFilter valueFilter;

			public RecentAdapter() {
				// Creates the filter up front, so getFilter always returns the same instance.
				getFilter();
			}

			@Override
			public int getCount() {
				return filterRecentChatRooms.size();
			}

			@Override
			public Object getItem(int position) {
				return filterRecentChatRooms.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The row id is the chat room id, not the position.
				return filterRecentChatRooms.get(position).getChatRoomId();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				RecentHolder holder;
				View rowView;
				// Rows are reused via the holder in the view tag, so every branch below must set
				// each field it hides or shows.
				if (convertView == null) {
					holder = new RecentHolder();
					rowView = inflater.inflate(R.layout.mh25_fragment_1_adapter_row, null);
					holder.btn1 = (Button) rowView.findViewById(R.id.button1);
					holder.img1 = (ImageView) rowView.findViewById(R.id.imageView1);
					holder.img2 = (ImageView) rowView.findViewById(R.id.imageView2);
					holder.img3 = (ImageView) rowView.findViewById(R.id.imageView3);
					holder.txt1 = (TextView) rowView.findViewById(R.id.textView1);
					holder.txt2 = (TextView) rowView.findViewById(R.id.textView2);
					holder.txt3 = (TextView) rowView.findViewById(R.id.textView3);
					holder.txt4 = (TextView) rowView.findViewById(R.id.textView4);
					rowView.setFocusable(false);
					rowView.setTag(holder);
				} else {
					holder = (RecentHolder) convertView.getTag();
					rowView = convertView;
				}

				RecentChatRoom item = filterRecentChatRooms.get(position);
				if (item != null) {
					// The unread badge shows only for a count above zero. INVISIBLE keeps its
					// space, so row layouts line up.
					long numberRead = item.getLogNumber();
					if (numberRead > 0) {
						holder.btn1.setVisibility(View.VISIBLE);
						holder.btn1.setText(String.valueOf(numberRead));
					} else {
						holder.btn1.setVisibility(View.INVISIBLE);
					}

					// Room type 1 shows the content directly under the name, with an online or
					// offline dot looked up by getDataId in userIds. Any other type shows the
					// sender's name, a 40-size sender avatar and the content in txt4.
					if (item.getRoomTypeId() == 1) {
						holder.img3.setVisibility(View.GONE);
						holder.txt4.setVisibility(View.GONE);

						holder.txt1.setText(item.getChatRoomName());
						holder.txt2.setText(MyUtils.getDateChat(item.getLastReceived()));
						// The content is turned into HTML with URLs made into links, then rendered
						// with Html.fromHtml.
						String content = Utils.textToHtmlConvertingURLsToLinks(item.getContent());
						holder.txt3.setText(Html.fromHtml(content));
						if (userIds.contains(item.getDataId())) {
							holder.img2.setImageResource(R.drawable.ic_online);
						} else {
							holder.img2.setImageResource(R.drawable.ic_offline);
						}
					} else {
						holder.img3.setVisibility(View.VISIBLE);
						holder.txt4.setVisibility(View.VISIBLE);

						holder.txt1.setText(item.getChatRoomName());
						holder.txt2.setText(MyUtils.getDateChat(item.getLastReceived()));
						holder.txt3.setText(item.getUserName());
						String content = Utils.textToHtmlConvertingURLsToLinks(item.getContent());
						holder.txt4.setText(Html.fromHtml(content));

						GlideUtils.Companion.loadImage(holder.img3, item.getUserAvatar(), 40, true);
					}

					// Every room type loads the room avatar at size 80.
					String avatar = item.getChatRoomAvatar();
					GlideUtils.Companion.loadImage(holder.img1, avatar, 80, true);
				}
				return rowView;
			}

			public Filter getFilter() {
				if (valueFilter == null) {
					valueFilter = new ValueFilter();
				}
				return valueFilter;
			}

			private class ValueFilter extends Filter {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// Runs on the filter's worker thread and reads recentChatRooms. A null or
					// empty query returns that list object itself, so after the search is cleared
					// both room fields point to one list.
					FilterResults results = new FilterResults();
					// Example: the query Team matches a room named my team, since both sides are
					// lowercased and passed through getUnsignedString before contains is checked.
					if (constraint != null && constraint.length() > 0) {
						ArrayList<RecentChatRoom> filterList = new ArrayList<RecentChatRoom>();
						for (int i = 0; i < recentChatRooms.size(); i++) {
							RecentChatRoom obj = recentChatRooms.get(i);
							if (obj != null) {
								// The room name and the query are lowercased and passed through
								// getUnsignedString before matching.
								if (MyUtils.getUnsignedString(obj.getChatRoomName().toString().toLowerCase()).contains(MyUtils.getUnsignedString(constraint.toString().toLowerCase()))) {
									filterList.add(obj);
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

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Runs on the main thread and replaces the static shown list.
					filterRecentChatRooms = (ArrayList<RecentChatRoom>) results.values;
					notifyDataSetChanged();
				}
			}

			class RecentHolder {
				Button btn1;
				ImageView img1;
				ImageView img2;
				ImageView img3;
				TextView txt1;
				TextView txt2;
				TextView txt3;
				TextView txt4;
			}

		}

		/**
		 * Null until the recent tab's view has been created, which is why the refresh branch of
		 * the receiver checks it.
		 */
		public static RecentAdapter getRecentAdapter() {
			return recentAdapter;
		}
	}

	// User(1)

	public static class UserFragment extends Fragment {

		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";
		private ListView lv;
		private EditText txtSearch;
		/**
		 * Static so the receiver and SignupTask can refresh it. It is replaced each time this
		 * fragment's view is created.
		 */
		public static UserAdapter adapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.mh19_chat_tabs_user, container, false);
			Bundle args = getArguments();

			lv = (ListView) rootView.findViewById(R.id.listView1);
			txtSearch = (EditText) rootView.findViewById(R.id.editText1);

			adapter = new UserAdapter();

			lv.setAdapter(getAdapter());
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> lv, View arg1, int position, long arg3) {
					// This plain ListView has no offset, so the position indexes filterUsers
					// directly.
					ProjectMemberModel item = filterUsers.get(position);
					// For a contact pick, the stored value is the user id, not a room id.
					roomIdSelected = item.getUserId();
					
					Intent intent = new Intent(context, MH21_Chat_Group_And_User_Activity.class);
					intent.putExtra("PROJECT_MEMBER_MODEL", item);
					intent.putExtra("MESSAGE", messageSelected);
					intent.putExtra(SHARE_TYPE, shareType);
					// Adds the shared payload with a matching MIME type. For shareType -1 only
					// SHARE_TYPE is added, alongside the member and MESSAGE extras.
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
					startActivity(intent);
					// Contact, workspace, project and recent-room picks all end the same way: a
					// result of RESULT_OK and finish.
					getActivity().setResult(RESULT_OK);
					getActivity().finish();
				}
			});
			lv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
					return false;
				}
			});

			// The friend list is fetched on the thread pool each time the view is created. With no
			// connection, only a notice is shown and the list stays as it was.
			if (MyUtils.checkInternetConnection(context)) {
				new GetFriendList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				MyUtils.showThongBao(context);
			}

			txtSearch.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable arg0) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
					if (adapter != null) {
						adapter.getFilter().filter(cs);
					}
				}
			});

			Drawable drawable = getResources().getDrawable(R.drawable.ic_clear);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			txtSearch.setCompoundDrawables(null, null, drawable, null);

			ImageView imageView = new ImageView(getActivity());
			imageView.setImageDrawable(drawable);

			txtSearch.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean tappedX = event.getX() > (txtSearch.getWidth() - drawable.getIntrinsicWidth() - 10);
					if(tappedX) {
						if(txtSearch.getText().length() > 0) {
							txtSearch.setText("");
						}
					}
					return false;
				}
			});

			return rootView;
		}

		/**
		 * Fetches the contact list in the background and installs it on the main thread in
		 * onPostExecute.
		 */
		private class GetFriendList extends AsyncTask<Void, Void, ReturnResult> {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ReturnResult doInBackground(Void... params) {
				return services.GetUserFriendList();
			}

			@Override
			protected void onPostExecute(ReturnResult result) {
				super.onPostExecute(result);
				if (result != null) {
					// Error code 0 means success. Any other code shows the server's error message.
					if (result.getErrorCode() == 0) {
						// Assigning users from the server replaces the shared list, so online
						// ordering and filterUsers are rebuilt straight away. No contacts come as
						// no data, which makes an empty list.
						users = result.getData() != null ? (ArrayList<ProjectMemberModel>) result.getData() : new ArrayList<ProjectMemberModel>();
						reOrderUserOnline();
						filterUsers.clear();
						filterUsers.addAll(users);

						getAdapter().notifyDataSetChanged();
					} else {
						Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Null until the contacts tab's view has been created.
		 */
		public static UserAdapter getAdapter() {
			return adapter;
		}

		private class UserAdapter extends BaseAdapter implements Filterable {
			private ValueFilter valueFilter;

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
				// Positions serve as ids, so ids change whenever the list is filtered or
				// reordered.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				UserHolder holder;
				View rowView;
				if (convertView == null) {
					holder = new UserHolder();
					rowView = inflater.inflate(R.layout.mh19_chat_list_user_row, null);
					holder.img1 = (ImageView) rowView.findViewById(R.id.imageView1);
					holder.img2 = (ImageView) rowView.findViewById(R.id.imageView2);
					holder.txt1 = (TextView) rowView.findViewById(R.id.textView1);
					holder.txt2 = (TextView) rowView.findViewById(R.id.textView2);
					// The second text line of the row layout is always hidden in this list.
					holder.txt2.setVisibility(View.GONE);
					rowView.setTag(holder);
				} else {
					holder = (UserHolder) convertView.getTag();
					rowView = convertView;
				}

				ProjectMemberModel item = filterUsers.get(position);
				if (item != null) {
					holder.txt1.setText(item.getUserName());
					// The avatar size comes from a dimension resource, in pixels.
					int size = getResources().getDimensionPixelSize(R.dimen.avatar_size);
					
					String avatar = item.getAvatar();
					GlideUtils.Companion.loadImage(holder.img1, avatar, size, true);

					// A contact counts as online when its id is in userIds.
					if (userIds.contains(item.getUserId())) {
						holder.img2.setImageResource(R.drawable.ic_online);
					} else {
						holder.img2.setImageResource(R.drawable.ic_offline);
					}
				}
				return rowView;
			}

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
					// Matches on the lowercased, unsigned user name. An empty query returns users
					// itself, so filterUsers then aliases users.
					if (constraint != null && constraint.length() > 0) {
						ArrayList<ProjectMemberModel> filterList = new ArrayList<ProjectMemberModel>();
						for (int i = 0; i < users.size(); i++) {
							ProjectMemberModel obj = users.get(i);
							if (obj != null) {
								if (MyUtils.getUnsignedString(obj.getUserName().toString().toLowerCase()).contains(MyUtils.getUnsignedString(constraint.toString().toLowerCase()))) {
									filterList.add(obj);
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
					// Replaces the shown list and redraws it on the main thread.
					filterUsers = (ArrayList<ProjectMemberModel>) results.values;
					notifyDataSetChanged();
				}
			}

			class UserHolder {
				ImageView img1;
				ImageView img2;
				TextView txt1;
				TextView txt2;
			}
		}
	}

	// Group(2)

	public static class WorkspaceFragment extends Fragment {
		
		/**
		 * This tab's groups are the current user's workspaces and its children are their projects.
		 * Tapping a workspace name or a project row starts the chat for that target.
		 */
		private WorkspaceAdapter myTaskAdapter;
		ExpandableListView lv;
		private EditText txtSearch;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.mh19_chat_tabs_workspace, container, false);
			lv = (ExpandableListView) rootView.findViewById(R.id.expandableListView1);
			txtSearch = (EditText) rootView.findViewById(R.id.editText1);
			
			myTaskAdapter = new WorkspaceAdapter();
			lv.setAdapter(myTaskAdapter);

			txtSearch.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable arg0) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
					if (myTaskAdapter != null) {
						myTaskAdapter.getFilter().filter(cs);
					}
				}
			});

			Drawable drawable = getResources().getDrawable(R.drawable.ic_clear);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

			txtSearch.setCompoundDrawables(null, null, drawable, null);

			ImageView imageView = new ImageView(getActivity());
			imageView.setImageDrawable(drawable);

			txtSearch.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					boolean tappedX = event.getX() > (txtSearch.getWidth() - drawable.getIntrinsicWidth() - 10);
					if (tappedX) {
						if(txtSearch.getText().length() > 0) {
							txtSearch.setText("");
						}
					}
					return false;
				}
			});

			lv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
					return false;
				}
			});

			return rootView;
		}

		/**
		 * Multiplies by the screen density and rounds half up by adding 0.5 before truncating. At
		 * density 1.5, 11 gives 16.5 + 0.5 = 17.
		 */
		public int GetDipsFromPixel(float pixels) {
			// Get the screen's density scale
			final float scale = getResources().getDisplayMetrics().density;
			// Convert the dps to pixels, based on density scale
			return (int) (pixels * scale + 0.5f);
		}

		/**
		 * Child lists are keyed by workspace name and filled with the user's projects whose
		 * workspace id matches. The filter narrows the groups, and the children are rebuilt for
		 * the groups that remain visible.
		 */
		private class WorkspaceAdapter extends BaseExpandableListAdapter implements Filterable {
			private ValueFilter valueFilter;
			private ArrayList<UserWorkspaceModel> workspaces = new ArrayList<UserWorkspaceModel>();
			private ArrayList<UserWorkspaceModel> filterWorkspaces = new ArrayList<UserWorkspaceModel>();
			private HashMap<String, List<UserProjectModel>> listChild = new HashMap<String, List<UserProjectModel>>();
			private HashMap<String, List<UserProjectModel>> filterListChild = new HashMap<String, List<UserProjectModel>>();

			public WorkspaceAdapter() {
				getFilter();

				// Both lists come from the user model loaded in onCreate, so this tab needs a
				// stored user.
				this.workspaces = user.getWorkspaces();
				this.filterWorkspaces = user.getWorkspaces();

				for (UserWorkspaceModel item : workspaces) {
					List<UserProjectModel> items = new ArrayList<UserProjectModel>();
					for (UserProjectModel itemIn : user.getProjects()) {
						if (itemIn.getWorkspaceId() == item.getWorkspaceId()) {
							items.add(itemIn);
						}
					}

					// Keys are workspace names, so a later workspace with the same name replaces
					// the earlier entry in both maps.
					this.listChild.put(item.getWorkspaceName(), items);
					this.filterListChild.put(item.getWorkspaceName(), items);
				}
			}

			public void update() {
				notifyDataSetChanged();
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				// The child list is looked up through the visible group's workspace name.
				return filterListChild.get(filterWorkspaces.get(groupPosition).getWorkspaceName()).get(childPosition);
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				LayoutInflater inflater = context.getLayoutInflater();
				// A new row is inflated on every call instead of reusing convertView, and the
				// project click listener is bound to the text view.
				View rowView = inflater.inflate(R.layout.mh19_chat_tabs_workspace_row, null);
				TextView v1 = (TextView) rowView.findViewById(R.id.textView1);

				final UserProjectModel m = (UserProjectModel) getChild(groupPosition, childPosition);
				if (m != null) {
					v1.setText(m.getProjectName());
					// A project pick sends USER_PROJECT_MODEL and MESSAGE, with no share extras.
					v1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, MH21_Chat_Group_And_User_Activity.class);
							intent.putExtra("USER_PROJECT_MODEL", m);
							intent.putExtra("MESSAGE", messageSelected);
							startActivity(intent);
							getActivity().setResult(RESULT_OK);
							getActivity().finish();
						}
					});
				}

				return rowView;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				// The child count is looked up by workspace name, the same way getChild finds a
				// child.
				return filterListChild.get(filterWorkspaces.get(groupPosition).getWorkspaceName()).size();
			}

			@Override
			public Object getGroup(int groupPosition) {
				return filterWorkspaces.get(groupPosition);
			}

			@Override
			public int getGroupCount() {
				return filterWorkspaces.size();
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
				// Tapping the name opens the workspace chat, while tapping the arrow expands or
				// collapses the group.
				final UserWorkspaceModel item = (UserWorkspaceModel) getGroup(groupPosition);
				if (convertView == null) {
					LayoutInflater inflater = context.getLayoutInflater();
					convertView = inflater.inflate(R.layout.mh19_chat_tabs_workspace_group, null);
				}

				TextView text1 = (TextView) convertView.findViewById(R.id.text1);
				text1.setTypeface(null, Typeface.BOLD);
				text1.setText(item.getWorkspaceName());

				ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
				// The arrow points up when the group is expanded and down when it is collapsed.
				imageView.setImageResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);

				// A workspace pick sends USER_WORKSPACE_MODEL and MESSAGE.
				text1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, MH21_Chat_Group_And_User_Activity.class);
						intent.putExtra("USER_WORKSPACE_MODEL", item);
						intent.putExtra("MESSAGE", messageSelected);
						startActivity(intent);
						getActivity().setResult(RESULT_OK);
						getActivity().finish();
					}
				});

				// The click is judged by the isExpanded state captured when this row was last
				// bound.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isExpanded) {
							lv.expandGroup(groupPosition, true);
						} else {
							lv.collapseGroup(groupPosition);
						}
					}
				});

				return convertView;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public boolean isChildSelectable(int arg0, int arg1) {
				return true;
			}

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
					// Matches on the lowercased, unsigned workspace name. An empty query restores
					// the full workspaces list.
					if (constraint != null && constraint.length() > 0) {
						ArrayList<UserWorkspaceModel> filterList = new ArrayList<UserWorkspaceModel>();
						for (int i = 0; i < workspaces.size(); i++) {
							UserWorkspaceModel obj = workspaces.get(i);
							if (obj != null) {
								if (MyUtils.getUnsignedString(obj.getWorkspaceName().toString().toLowerCase()).contains(MyUtils.getUnsignedString(constraint.toString().toLowerCase()))) {
									filterList.add(obj);
								}
							}
						}
						results.count = filterList.size();
						results.values = filterList;
					} else {
						results.count = workspaces.size();
						results.values = workspaces;
					}
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Rebuilds the child lists for every visible workspace from
					// user.getProjects(), then collapses all groups. After each search the list
					// therefore starts fully collapsed.
					filterWorkspaces = (ArrayList<UserWorkspaceModel>) results.values;

					for (UserWorkspaceModel item : filterWorkspaces) {
						List<UserProjectModel> items = new ArrayList<UserProjectModel>();
						for (UserProjectModel itemT : user.getProjects()) {
							if (itemT.getWorkspaceId() == item.getWorkspaceId()) {
								items.add(itemT);
							}
						}

						listChild.put(item.getWorkspaceName(), items);
						filterListChild.put(item.getWorkspaceName(), items);
					}

					for (int x = 0; x < getGroupCount(); x++) {
						lv.collapseGroup(x);
					}

					notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Creates gson and parser before any listener can run, since every listener parses with them.
	 * It registers the listeners and only then connects, so events from the first connection are
	 * handled.
	 */
	private static void getUserOnline() {
		gsonb = new GsonBuilder();
		gson = gsonb.create();
		parser = new JsonParser();

		socket.on("recent chat room", recentChatRoom);
		socket.on("online users", onlineUser);
		socket.on("user connected", userConnected);
		socket.on("user disconnected", userDisconnected);
		socket.on("user notify", userNotify);
		socket.connect();
	}
	
	/**
	 * Runs the ack on the main thread, where the adapters read the lists it changes, as
	 * MH19_Chat_Tabs_Activity.onMainThread does for the listeners.
	 */
	private static Ack onMainThread(final Ack ack) {
		return new Ack() {
			@Override
			public void call(final Object... args) {
				// Each call posts the wrapped ack to the main looper with the same arguments. The
				// lists it changes are then only changed on the thread that draws them.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						ack.call(args);
					}
				});
			}
		};
	}
	
	/**
	 * Marks the room read only when it has unread messages. It then opens the room and finishes
	 * this activity. Because it is static and uses context, the socket acks can call it too.
	 */
	private static void itemClick(RecentChatRoom item) {
		try {
			if (item != null) {
				if (item.getLogNumber() > 0) {
					setChatLogIsViewed(user.getUserId(), item.getChatRoomId(), item.getChatLogId());
				}

				// Records the chat room id, which differs from the contacts tab, where a user id
				// is stored.
				roomIdSelected = item.getChatRoomId();
				Intent intent = new Intent(context, MH21_Chat_Group_And_User_Activity.class);
				intent.putExtra("RECENT_CHAT_ROOM", item);
				intent.putExtra("MESSAGE", messageSelected);
				context.startActivity(intent);
				context.setResult(RESULT_OK);
				context.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A stable split: online contacts first, then the rest, each group in its existing order. For
	 * users [A,B,C] with A and C online, the result is [A,C,B]. An empty userIds leaves the order
	 * unchanged.
	 */
	private static void reOrderUserOnline() {
		if (userIds.size() > 0) {
			ArrayList<ProjectMemberModel> useList1 = new ArrayList<ProjectMemberModel>();
			ArrayList<ProjectMemberModel> useList2 = new ArrayList<ProjectMemberModel>();

			ProjectMemberModel item;
			for (int i = 0; i < users.size(); i++) {
				item = users.get(i);
				if (userIds.contains(item.getUserId())) {
					useList1.add(item);
				} else {
					useList2.add(item);
				}
			}

			// The list is refilled in place, so anything else holding the same list object sees
			// the new order.
			users.clear();
			users.addAll(useList1);
			users.addAll(useList2);
		}
	}
	
	/**
	 * Updates only the first room with that id in each list. If both fields point to one list, the
	 * same room is just set twice.
	 */
	private static void updateRecentChatRoom(long chatRoomId, long logNumber, String lastReceived) {
		for (int i = 0; i < recentChatRooms.size(); i++) {
			if (recentChatRooms.get(i).getChatRoomId() == chatRoomId) {
				recentChatRooms.get(i).setLogNumber(logNumber);
				recentChatRooms.get(i).setLastReceived(lastReceived);
				break;
			}
		}

		for (int j = 0; j < filterRecentChatRooms.size(); j++) {
			if (filterRecentChatRooms.get(j).getChatRoomId() == chatRoomId) {
				filterRecentChatRooms.get(j).setLogNumber(logNumber);
				filterRecentChatRooms.get(j).setLastReceived(lastReceived);
				break;
			}
		}
	}
	
	/**
	 * Requests the next page of rooms, starting after the given LastReceived. The reply goes to
	 * ackGetRecentChatRoomMore.
	 */
	private static void getRecentChatRoomMore(long userId, String lastReceived) {
		JSONObject json = new JSONObject();
		try {
			json.put("UserId", userId);
			json.put("LastReceived", lastReceived);
			json.put("OS", "Android");

			socket.emit("get recent chat room", json, ackGetRecentChatRoomMore);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the unread count in the database first, then tells the server and zeroes the count in
	 * both lists. The refresh broadcast then redraws the rows and reloads the badge from the
	 * database.
	 */
	private static void setChatLogIsViewed(long userId, long chatRoomId, long chatLogId) {
		db.updateRecentChatRoom(chatRoomId, 0L);

		try {
			JSONObject obj = new JSONObject();
			obj.put("UserId", userId);
			obj.put("ChatRoomId", chatRoomId);
			obj.put("ChatLogId", chatLogId);
			obj.put("OS", "Android");

			// Sent without an ack, so no reply is handled.
			socket.emit("set chat log is viewed", obj, null);

			for (int i = 0; i < recentChatRooms.size(); i++) {
				if (recentChatRooms.get(i).getChatRoomId() == chatRoomId) {
					recentChatRooms.get(i).setLogNumber(0);
					break;
				}
			}

			for (int j = 0; j < filterRecentChatRooms.size(); j++) {
				if (filterRecentChatRooms.get(j).getChatRoomId() == chatRoomId) {
					filterRecentChatRooms.get(j).setLogNumber(0);
					break;
				}
			}

			Intent intent = new Intent(ACTION_REFRESH_LIST);
			context.sendBroadcast(intent);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends an invite for one email address. On success it closes the invite dialog, switches to
	 * the contacts tab and puts the invited contact at the top of users.
	 */
	private class SignupTask extends AsyncTask<String, Void, ReturnResult> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Shows a blocking progress dialog with an empty title and message until onPostExecute
			// dismisses it.
			dialog = ProgressDialog.show(context, "", "");
			super.onPreExecute();
		}

		@Override
		protected ReturnResult doInBackground(String... params) {
			String email = params[0];
			return services.InviteNewChatContact(email);
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			dialog.dismiss();
			dialog = null;

			super.onPostExecute(result);
			if (result != null) {
				// On success, the returned data is read as the invited contact.
				if (result.getErrorCode() == 0) {
					inviteDialog.dismiss();
					MyUtils.showToast(context, "Mời thành công!");
					
					// Thêm nhân viên mới vào
					ProjectMemberModel item = (ProjectMemberModel) result.getData();
					
					// Chuyển đến tab "Nhân viên"
					mViewPager.setCurrentItem(TAB_USER);
					
					// Kiểm tra xem nhân viên đã tồn tại chưa
					boolean isExits = false;
					ProjectMemberModel m = null;
					int index = -1;
					// Finds the invited contact in users by id. After the break, m and index refer
					// to the match.
					for (int i = 0; i < users.size(); i++) {
						m = users.get(i);
						if (m.getUserId() == item.getUserId()) {
							index = i;
							isExits = true;
							break;
						} else {
							isExits = false;
						}
					}
					
					// Cập nhật lại danh sách nhân viên (NẾU CẦN)
					if (!isExits) {
						// A contact not yet in users is inserted at the top.
						users.add(0, item);
						UserFragment.getAdapter().notifyDataSetChanged();
					} else {
						if (m != null) {
							// A contact already at index 0 is left where it is; any later index is
							// moved to the top.
							if (index > 0) {
								users.remove(index);
								users.add(0, m);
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
	
	/**
	 * Requests a room of type 4 named groupName. memberIds is sent as a single string. The reply
	 * is handled by ackCreateGroupRoom.
	 */
	private void createGroupRoom(String groupName, String memberIds) {
		JSONObject json = new JSONObject();
		try {
			json.put("UserId", user.getUserId());
			json.put("UserName", user.getUserName());
			json.put("Avatar", user.getAvatar());
			json.put("RoomTypeId", 4);
			json.put("GroupName", groupName);
			json.put("Members", memberIds);
			json.put("OS", "Android");

			socket.emit("create group room", json, ackCreateGroupRoom);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The action bar's home button only finishes the activity, with no result set here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds the invite prompt. A valid email with a connection starts a SignupTask, and an
	 * invalid one shows a message and selects the text for editing.
	 */
	private void dialogInviteMember() {
		LayoutInflater li = getLayoutInflater();
		View promptsView = li.inflate(R.layout.dialog_invite_member_chat, null);
		final EditText tv = (EditText) promptsView.findViewById(R.id.editText1);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.notify_invite_member_chat)).setView(promptsView).setPositiveButton(getResources().getString(R.string.invite), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String email = tv.getText().toString().trim();
				if (MyUtils.isEmailAddress(email)) {
					if (MyUtils.checkInternetConnection(context)) {
						// Only one invite runs at a time. A new task starts when there is none or
						// the last one has FINISHED, and otherwise the tap is ignored.
						if (signupTask == null) {
							signupTask = new SignupTask();
							signupTask.execute(email);
						} else {
							if (signupTask.getStatus() == AsyncTask.Status.FINISHED) {
								signupTask = new SignupTask();
								signupTask.execute(email);
							}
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
		}).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		
		// A new dialog is shown only when none exists or the previous one is no longer showing.
		if(inviteDialog == null) {
			inviteDialog = alert.show();
		} else {
			if (!inviteDialog.isShowing()) {
				inviteDialog = alert.show();
			}
		}
	}
}
