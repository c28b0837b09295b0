/*
 * Shows the signed-in user's friends as a list, each row marked online or offline. onCreate loads
 * the stored user, saves its id and URL-encoded password to preferences, builds the socket URL
 * from them and starts a background fetch of the friend list. Only after that fetch succeeds does
 * getUserOnline attach the socket listeners and connect. The listeners update the shared userIds
 * list and send an ACTION_REFRESH_LIST broadcast, and the receiver redraws the list so getView
 * picks each row's icon from userIds. Tapping a row opens the chat screen with that member.
 */
package fensatec.myxteam.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.chat.UserOnOffline;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MH19_Chat_List_User_Activity extends Activity {

	/**
	 * The activity itself, used as the Context for the dialog, toasts and intents.
	 */
	private Activity context = this;
	private SharedPreferences sp;
	private ImageView imgBack;
	private WebServices services;
	private LayoutInflater inflater;
	private ListView lv;
	/**
	 * Replaced as a whole by the fetch result; the adapter reads this field on every call, so the
	 * new list shows after notifyDataSetChanged.
	 */
	private ArrayList<ProjectMemberModel> users = new ArrayList<>();
	private UserAdapter adapter;

	private BroadcastReceiver receiver;
	/**
	 * The socket listeners send this action and the receiver filters on it, so one string ties the
	 * two together.
	 */
	public static final String ACTION_REFRESH_LIST = "ACTION_REFRESH_LIST";

	private String url = "";
	private Socket socket;
	private GsonBuilder gsonb;
	private Gson gson;
	private JsonParser parser;
	private UserModel user;
	/**
	 * Stays 0, and password stays empty, when no user is stored; those defaults are still written
	 * to preferences and put into the socket URL.
	 */
	private long userId = 0;
	private String password = "";

	/**
	 * Ids currently reported online; getView checks membership to choose each row's icon.
	 */
	private ArrayList<Long> userIds = new ArrayList<>();

	/**
	 * Set in onDestroy so a fetch that finishes late does not dismiss its dialog on a destroyed
	 * activity.
	 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mh19_chat_list_user);

		sp = getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);

		imgBack = (ImageView) findViewById(R.id.imgBack);

		services = new WebServices(context);

		inflater = getLayoutInflater();

		lv = (ListView) findViewById(R.id.listView1);

		adapter = new UserAdapter();
		lv.setAdapter(adapter);

		user = MyUtils.getUserModelFromFile(context);
		if (user != null) {
			userId = user.getUserId();
			try {
				// Encoded because it goes into a query string; if encoding fails the password
				// stays empty.
				password = URLEncoder.encode(user.getEncryptedPassword(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes users directly, matching getItemId, which returns the
				// position.
				ProjectMemberModel model = users.get(position);
				Intent i = new Intent(context, MH21_Chat_Group_And_User_Activity.class);
				i.putExtra("PROJECT_MEMBER_MODEL", model);
				startActivity(i);
			}
		});

		// Without a connection nothing is fetched, so the socket never connects either, since
		// getUserOnline runs only from a successful fetch.
		if (MyUtils.checkInternetConnection(context)) {
			final GetFriendList task = new GetFriendList();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			MyUtils.showThongBao(context);
		}

		registerReceiver();

		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(ChatConfig.USER_ID, userId);
		editor.putString(ChatConfig.USER_PASSWORD, password);
		editor.commit();

		// The URL is read back from the values just saved, e.g. userId 42 and password "a b"
		// (encoded to "a+b") give SERVER_RELEASE + "?userId=42&password=a+b&fbId=&gpId=".
		url = ChatConfig.SERVER_RELEASE + "?userId=" + sp.getLong(ChatConfig.USER_ID, 0) + "&password=" + sp.getString(ChatConfig.USER_PASSWORD, "") + "&fbId=&gpId=";

		try {
			IO.Options opts = new IO.Options();
			opts.forceNew = true;
			opts.reconnection = true;
			// Only builds the client; no connection is made until getUserOnline calls connect.
			socket = IO.socket(url);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	private Emitter.Listener onlineUser = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			try {
				// The payload carries the online user ids as a JSON array
				String values = args[0].toString();
				
				int startIndex = values.indexOf("[");
				int endIndex = values.indexOf("]");
				
				// Keeps the text from the first "[" to the first "]" inclusive, so a payload
				// {"users":[3,7]} yields "[3,7]"; if there is no "[" the substring call throws and
				// the catch below swallows it.
				String value = values.substring(startIndex, endIndex + 1);
				JsonArray array = (JsonArray) parser.parse(value);
				Type lstType = new TypeToken<List<Long>>() {

				}.getType();

				// Replaces the whole online set, while the connect and disconnect events change it
				// one id at a time.
				userIds = gson.fromJson(array, lstType);

				Intent i = new Intent(ACTION_REFRESH_LIST);
				// The list is not redrawn here; the receiver registered in registerReceiver does
				// that when this broadcast arrives.
				sendBroadcast(i);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Emitter.Listener userConnected = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			Log.e("tag", "Test " + args[0].toString());
			try {
				JsonObject object = (JsonObject) parser.parse(args[0].toString());
				UserOnOffline model = gson.fromJson(object, UserOnOffline.class);
				if (model != null) {
					// Added without a duplicate check; contains still reports true for a repeated
					// id.
					userIds.add(model.getUserId());
					Intent i = new Intent(ACTION_REFRESH_LIST);
					sendBroadcast(i);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Emitter.Listener userDisconnected = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			Log.e("tag", "Test " + args[0].toString());
			try {
				// A payload that is not a JSON object fails the cast and ends in the generic
				// catch, so no refresh is sent.
				JsonObject object = (JsonObject) parser.parse(args[0].toString());
				UserOnOffline model = gson.fromJson(object, UserOnOffline.class);
				if (model != null) {
					userIds.remove(model.getUserId());
					Intent i = new Intent(ACTION_REFRESH_LIST);
					sendBroadcast(i);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void getUserOnline() {
		// gson and parser are created here, before connect, because every listener needs them; the
		// listeners cannot run earlier since the socket is not yet connected.
		gsonb = new GsonBuilder();
		gson = gsonb.create();

		parser = new JsonParser();
		// These event names must match what the server emits or the listeners never fire.
		socket.on("online users", onlineUser);
		socket.on("user connected", userConnected);
		socket.on("user disconnected", userDisconnected);
		socket.connect();
	}

	private void registerReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(ACTION_REFRESH_LIST)) {

					for (ProjectMemberModel model : users) {
						 
					}
					
					// Redrawing re-runs getView for the visible rows, which re-reads userIds to
					// set each online icon.
					adapter.notifyDataSetChanged();
				}
			}
		};
		MyUtils.registerReceiver(this, receiver, new IntentFilter(ACTION_REFRESH_LIST));
	}

	@Override
	protected void onDestroy() {
		// Set first so a pending fetch's onPostExecute sees it and skips the dismiss.
		destroyed = true;
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
		// Disconnecting stops further events; only the "online users" listener is removed
		// afterwards.
		socket.disconnect();
		socket.off("online users", onlineUser);
	}

	private class GetFriendList extends AsyncTask<Void, Void, ReturnResult> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.show();
		}

		@Override
		protected ReturnResult doInBackground(Void... params) {
			// Runs off the main thread; a null result is reported with a generic toast in
			// onPostExecute.
			return services.GetUserFriendList();
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			if (!destroyed) {
				dialog.dismiss();
			}
			super.onPostExecute(result);
			if (result != null) {
				// An error code of 0 means success; any other code shows the server's message
				// instead.
				if (result.getErrorCode() == 0) {
					// Unchecked cast: the result data is taken to be the member list.
					users = (ArrayList<ProjectMemberModel>) result.getData();
					adapter.notifyDataSetChanged();
					// Connecting only after the list is loaded means the online icons always have
					// rows to mark.
					getUserOnline();
				} else {
					Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
			}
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
			// Ids are list positions, not user ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserAdapter.UserHolder holder;
			// Rows are recycled; the holder stored in the tag saves repeated findViewById calls.
			if (convertView == null) {
				holder = new UserAdapter.UserHolder();
				convertView = inflater.inflate(R.layout.mh19_chat_list_user_row, null);

				holder.img1 = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.img2 = (ImageView) convertView.findViewById(R.id.imageView2);
				holder.txt1 = (TextView) convertView.findViewById(R.id.textView1);

				convertView.setTag(holder);
			} else {
				holder = (UserAdapter.UserHolder) convertView.getTag();
			}

			ProjectMemberModel model = users.get(position);
			if (model != null) {
				holder.txt1.setText(model.getUserName());

				String avatar = model.getAvatar();

				// Loads the avatar into the first image, with ic_user_2 as the fallback drawable.
				GlideUtils.Companion.loadImage(holder.img1, avatar, 100, true, R.drawable.ic_user_2, false, false);

				// Matches the member's id by value against the ids reported online.
				if (userIds.contains(model.getUserId())) {
					holder.img2.setImageResource(R.drawable.ic_online);
				} else {
					holder.img2.setImageResource(R.drawable.ic_offline);
				}
			}
			return convertView;
		}

		/**
		 * Caches the avatar, status icon and name views of one row.
		 */
		class UserHolder {
			ImageView img1;
			ImageView img2;
			TextView txt1;
		}
	}
}
