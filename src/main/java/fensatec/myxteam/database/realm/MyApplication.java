/*
 * Sets up app-wide services when the process starts and keeps one Socket.IO connection whose
 * server events become local Intent broadcasts. onCreate points the web-service URLs at resource
 * values, configures Realm, loads the saved user, builds the shared Gson and parser objects, opens
 * the socket through getSocket and starts OneSignal push handling. getSocket builds the socket
 * from stored credentials and attaches the listeners through initOn, while initOff detaches them
 * and drops the socket so the next getSocket call builds a fresh one; renewSocket chains the two.
 * Socket listeners parse each payload and re-broadcast it, and the OneSignal handlers post a local
 * notification for chat pushes and open NotificationActivity when a push is tapped. The static
 * instance is set only at the end of onCreate, so getInstance returns null before then.
 */
package fensatec.myxteam.database.realm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;

import fensatec.myxteam.amazon.NotificationActivity;
import fensatec.myxteam.amazon.NotifyClass;
import fensatec.myxteam.chat.MH21_Chat_Group_And_User_Activity;
import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.database.sqlite.Database;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.chat.ChatUserNotify;
import fensatec.myxteam.objects.chat.Message;
import fensatec.myxteam.objects.chat.RecentChatRoom;
import fensatec.myxteam.objects.chat.UserOnOffline;
import fensatec.myxteam.objects.notify.ScrollToTarget;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.utils.Utils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being the Application subclass, one instance lives for the whole process, and its fields are
 * shared by every caller that reaches it through getInstance.
 */
public class MyApplication extends MultiDexApplication {

    /**
     * Gson and the parser are static and created in onCreate; every socket listener below uses
     * them, so a listener must not run before onCreate has assigned them.
     */
    private static Gson gson;
    private static GsonBuilder gsonb;
    private static JsonParser parser;
    private static Database db;
    /**
     * Assigned as the last step of onCreate.
     */
    private static MyApplication INSTANCE;
    /**
     * Only ever assigned this application, so the context null checks in the listeners pass once
     * the object is constructed.
     */
    private Context context = this;
    /**
     * Set by the connection listeners: true after a connect error or timeout, false after a
     * successful connect or a disconnect.
     */
    public static boolean isHaveError;
    private Boolean isConnected = false;
    private Socket mSocket;
    private UserModel user;
    /**
     * True once initOn has attached listeners to a non-null socket and false after initOff;
     * getSocket reads it to choose between a full attach and a repair of missing listeners.
     */
    private boolean isInitOn = false;
    /**
     * With FLAG_UPDATE_CURRENT, a PendingIntent built again with the same request code keeps its
     * identity but takes the new Intent's extras, so a later notification for the same id opens
     * with the latest data.
     */
    private static int FLAG_NOTIFICATION = PendingIntent.FLAG_UPDATE_CURRENT;

    /**
     * Returns null until onCreate has finished.
     */
    public static MyApplication getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    private void initLinkService() {
        // The IS_DEBUG resource is read as text and parsed: "true" in any letter case selects the
        // debug API URL, any other text selects the release URL.
        WebServices.URL = getString(Boolean.parseBoolean(getString(R.string.IS_DEBUG)) ? R.string.API_URL_DEBUG : R.string.API_URL);
        WebServices.URL_GET_IP = getString(R.string.URL_GET_IP);
        WebServices.URL_WORKCHAT_API = getString(R.string.URL_CORE_CHAT);
    }

    public SharedPreferences sp;
    TinyDB tinyDB;

    /**
     * sp is assigned in onCreate, so calling this earlier throws a NullPointerException; with no
     * stored flag the user counts as logged in.
     */
    public boolean isLogout() {
        return sp.getBoolean("IS_USER_LOGOUT", false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        // Runs first so the static WebServices URLs are set before any request, including the
        // registration requests that the OneSignal callbacks started below can send.
        initLinkService();
        sp = getSharedPreferences(getResources().getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        tinyDB = new TinyDB(this);
        //RealmDB
        Realm.init(this);
        // When the stored schema differs from this configuration, the local Realm file is deleted
        // and rebuilt empty instead of migrated, so Realm data survives only while the schema
        // stays at version 3.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .schemaVersion(3)
                .build();
        Realm.setDefaultConfiguration(config);

        //user
        user = MyUtils.getUserModelFromFile(context);

        //Json
        gsonb = new GsonBuilder();
        gson = gsonb.create();

        //json parser
        parser = new JsonParser();
        db = new Database(context);

        // Opens the connection at startup; the listeners it attaches rely on the parser and gson
        // built just above.
        getSocket();
        initOneSignal();

        try {
            // Updates the security provider from Google Play services; a repairable failure shows
            // the user a system notification offering the fix, while an unavailable Play services
            // is only logged and startup continues.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            GoogleApiAvailability.getInstance().showErrorNotification(
                    context, e.getConnectionStatusCode());
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        // From Android P on, each process using WebView needs its own data directory, so secondary
        // processes get a suffix named after the process; the main process keeps the default
        // directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            if (!getPackageName().equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }

        INSTANCE = this;
        // Turns crash reporting on at runtime, after every other startup step has run.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Loads the secondary dex files before any class in them is needed.
        MultiDex.install(this);
    }

    /**
     * Builds the socket URL with the credentials as query parameters; for example a stored user id
     * 42 with no social ids gives the base URL followed by
     * ?userId=42&password=...&fbId=&gpId=&OS=Android&deviceId=...; an absent user id becomes 0 and
     * a null preferences object gives an empty string.
     */
    public String getUrlSocket(SharedPreferences sp) {
        return sp != null
                ? getString(R.string.URL_SOCKET) + "?userId=" + sp.getLong("USER_ID", 0) + "&password=" + sp.getString("USER_PASSWORD", "") +
                "&fbId=" + sp.getString("ID_FACEBOOK", "") + "&gpId=" + sp.getString("ID_GOOGLE_PLUS", "") +
                "&OS=" + "Android" + "&deviceId=" + MyUtils.getDeviceId(getApplicationContext()) : "";
    }

    /**
     * initOff already nulls the socket when one exists; the assignment after it also covers the
     * case where none existed.
     */
    public void setSocketNull() {
        if (mSocket != null) {
            initOff();
        }
        mSocket = null;
    }

    /**
     * Lazily creates the socket, makes sure it is connected, and makes sure the listeners are
     * attached, then returns the socket, which is null only when no URL could be built.
     */
    public Socket getSocket() {
        if (mSocket == null) {
            SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            String trustery_url = getUrlSocket(sp);
            // The URL is empty only when sp is null, since the other branch always contains the
            // query text.
            if (!TextUtils.isEmpty(trustery_url)) {
                try {

                    IO.Options options = new IO.Options();

                    // Whether to create a new connection.
                    options.forceNew = true;
                    // Whether to reconnect automatically.
                    options.reconnection = true;
                    // Values are in milliseconds: a connect attempt gives up after 10 seconds,
                    // retries start after 2 seconds with the delay capped at 4 seconds, and
                    // retries never stop.
                    options.timeout = 10000;
                    options.reconnectionDelay = 2000;
                    options.reconnectionDelayMax = 4000;
                    options.reconnectionAttempts = Integer.MAX_VALUE;
                    // Restricting transports to websocket skips the long-polling transport
                    // entirely.
                    options.transports = new String[]{"websocket"};
                    mSocket = IO.socket(trustery_url, options);
                    if (sp != null) {
                        SharedPreferences.Editor editor = sp.edit();
                        // Stores the URL actually used so it can be read back later; commit writes
                        // synchronously before returning.
                        editor.putString("SOCKET_URL", trustery_url);
                        editor.commit();
                    }
                } catch (URISyntaxException e) {
                    // A malformed URL becomes an unchecked exception, which propagates out of
                    // onCreate when this runs at startup.
                    throw new RuntimeException(e);
                }
            }

        }
        if (mSocket != null)
            if (!mSocket.connected()) mSocket.connect();

        // After the first attach, listeners are re-attached only when either the connect or the
        // new message listener is missing from the socket.
        if (isInitOn) {
            if (mSocket != null) {
                boolean isHaveListenerConnect = mSocket.hasListeners(Socket.EVENT_CONNECT);
                boolean isHaveListenerNewMessage = mSocket.hasListeners("new message");
                if (!isHaveListenerConnect || !isHaveListenerNewMessage) {
                    initOn();
                    MyUtils.showToastDebug(this, "TAO LAI LISTENER");
                    MyUtils.log("TAO LAI LISTENER");
                }
            }
        } else {
            // First call, or first call after initOff, so every listener is attached now.
            initOn();
        }
        return mSocket;
    }

    /**
     * renew khi user thay đổi thông tin có trong socket
     */
    public Socket renewSocket() {
        // Reloads the user, then tears the socket down and builds a new one, so the new URL
        // reflects the credentials currently saved in preferences.
        user = MyUtils.getUserModelFromFile(context);
        getSharedPreferences(getResources().getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        initOff();
        getSocket();
        return mSocket;
    }

    /**
     * Maps each server event name to its listener; a reconnect reuses onConnect, and connect
     * errors and timeouts share onConnectError. Does nothing when there is no socket.
     */
    private void initOn() {
        if (mSocket != null) {
            isInitOn = true;
            MyUtils.log("Fragment_1_InitOn()");
            mSocket.on(Socket.EVENT_CONNECT, onConnect);
            mSocket.on(Socket.EVENT_RECONNECT, onConnect);
            mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
            mSocket.on("online users", onlineUser);
            mSocket.on("new message", newMessage);
            mSocket.on("new file", newFile);
            mSocket.on("beginSendFileNotify", beginSendFileNotify);
            mSocket.on("failSendFileNotify", failSendFileNotify);
            mSocket.on("room name changed", roomNameChange);
            mSocket.on("updated room favorite", updatedRoomFavorite);
            mSocket.on("user notify", userNotify);
            mSocket.on("deleted message", deleteMessage);
            mSocket.on("notifyIsView", loai1And2ReadNotifyMention);
            mSocket.on("acceptProjectMember", loai3AcceptProject);
            mSocket.on("refuseProjectMember", loai4RefuseProject);
            mSocket.on("acceptTeamMember", loai5AcceptTeam);
            mSocket.on("refuseTeamMember", loai6RefuseTeam);
            mSocket.on("newNotify", loai7HaveNewNotify);
            mSocket.on("newMentionNotify", loai8HaveNewMention);
            mSocket.on("invitedToTeam", loai9InviteToTeam);
            mSocket.on("invitedToProject", loai10InviteToProject);

            mSocket.on("logOffDevice", logOffDevice);

            mSocket.on("user connected", userConnected);
            mSocket.on("user disconnected", userDisconnected);

            mSocket.connect();
        }
    }

    /**
     * Disconnects first, then removes the listeners, then drops the socket so the next getSocket
     * builds a new one from current preferences.
     */
    public void initOff() {
        if (mSocket != null) {
            isInitOn = false;
            mSocket.disconnect();
            mSocket.off(Socket.EVENT_CONNECT, onConnect);
            mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
            mSocket.off("online users", onlineUser);
            mSocket.off("new message", newMessage);
            mSocket.off("new file", newFile);
            mSocket.off("beginSendFileNotify", beginSendFileNotify);
            mSocket.off("failSendFileNotify", failSendFileNotify);
            mSocket.off("room name changed", roomNameChange);
            mSocket.off("updated room favorite", updatedRoomFavorite);
            mSocket.off("user notify", userNotify);
            mSocket.off("deleted message", deleteMessage);
            mSocket.off("notifyIsView", loai1And2ReadNotifyMention);
            mSocket.off("acceptProjectMember", loai3AcceptProject);
            mSocket.off("refuseProjectMember", loai4RefuseProject);
            mSocket.off("acceptTeamMember", loai5AcceptTeam);
            mSocket.off("refuseTeamMember", loai6RefuseTeam);
            mSocket.off("newNotify", loai7HaveNewNotify);
            mSocket.off("newMentionNotify", loai8HaveNewMention);
            mSocket.off("invitedToTeam", loai9InviteToTeam);
            mSocket.off("invitedToProject", loai10InviteToProject);
            mSocket.off("logOffDevice", logOffDevice);
            mSocket.off("user connected", userConnected);
            mSocket.off("user disconnected", userDisconnected);
            mSocket = null;
        }
    }

    private Emitter.Listener onConnect = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            isHaveError = false;
            isConnected = true;
            MyUtils.log("onConnect");
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            isConnected = false;
            isHaveError = false;
            MyUtils.log("onDisconnect");
        }
    };
    private Emitter.Listener onConnectError = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            isConnected = false;
            isHaveError = true;
            // Logs the first argument the client passed with the error.
            MyUtils.log("onConnectError" + (args != null ? args[0].toString() : ""));
        }
    };
    /**
     * Parses the first argument as a JSON object into a Message and hands it to
     * MyUtils.haveNewMessage; a null result or any parse failure only produces a debug toast.
     */
    private Emitter.Listener newMessage = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            try {
                // The cast throws ClassCastException when the payload is not a JSON object, for
                // example an array; the catch below handles it with the other failures.
                JsonObject data = (JsonObject) parser.parse(args[0].toString());
                Message mess = gson.fromJson(data, Message.class);
                if (mess != null) {
                    MyUtils.haveNewMessage(context, mess);
                } else {
                    MyUtils.showToastDebug(context, "newMessage parse null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                MyUtils.showToastDebug(context, "newMessage parse error");
            }
        }
    };
    /**
     * Same parsing as newMessage, with the result passed to haveNewMessage; parse failures are
     * only logged.
     */
    private Emitter.Listener newFile = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            try {
                JsonObject data = (JsonObject) parser.parse(args[0].toString());
                Message mess = gson.fromJson(data, Message.class);

                MyUtils.haveNewMessage(context, mess);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * A deleted message is announced twice: once to the chat screen's delete action and once on
     * the new-message action so room lists can refresh.
     */
    private Emitter.Listener deleteMessage = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            try {
                JsonObject data = (JsonObject) parser.parse(args[0].toString());
                Message mess = gson.fromJson(data, Message.class);

                if (mess != null) {
                    //Delete mess
                    Intent intent = new Intent(MH21_Chat_Group_And_User_Activity.ACTION_DELETE_MESSAGE);
                    intent.putExtra("MESSAGE", mess);
                    context.sendBroadcast(intent);

                    //Room mess
                    Intent intent_notify = new Intent("ACTION_WHEN_HAVE_NEW_MESSAGE");
                    // The delete flag is set after the first broadcast has been sent, so only the
                    // second broadcast carries it.
                    mess.setDelete(true);
                    intent_notify.putExtra("MESSAGE", mess);
                    context.sendBroadcast(intent_notify);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Announces that a file upload has started; the parsed message is marked as an uploading image
     * before the chat screen receives it.
     */
    private Emitter.Listener beginSendFileNotify = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            try {
                JsonObject data = (JsonObject) parser.parse(args[0].toString());
                Message mess = gson.fromJson(data, Message.class);

                mess.setIsUploading(true);
                mess.setIsImage(true);
                mess.setIsFile(false);

                //Begin send
                Intent intent = new Intent(MH21_Chat_Group_And_User_Activity.ACTION_BEGIN_SEND_FILE);
                intent.putExtra("MESSAGE", mess);
                context.sendBroadcast(intent);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener failSendFileNotify = new Emitter.Listener() {

        @Override
        public void call(Object... args) {

        }
    };

    /**
     * The raw online-users JSON is written to a file, and the broadcast that follows carries no
     * data, so receivers are expected to read that file; an empty payload skips both steps.
     */
    private Emitter.Listener onlineUser = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            final String json = args[0].toString();
            if (!TextUtils.isEmpty(json)) {
                MyUtils.writeJsonUserOnlineToFile(json, getApplicationContext());
                sendBroadcast(new Intent("ACTION_SET_USER_ONLINE"));
            }
        }
    };

    /**
     * Each of these notify listeners forwards the raw payload with a fixed type code to
     * sendToFragment_4; this one uses 12, the ones below use 3 through 10.
     */
    private Emitter.Listener loai1And2ReadNotifyMention = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            sendToFragment_4(args[0].toString(), 12);
        }
    };

    private Emitter.Listener loai3AcceptProject = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            sendToFragment_4(args[0].toString(), 3);
        }
    };

    private Emitter.Listener loai4RefuseProject = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            sendToFragment_4(args[0].toString(), 4);
        }
    };

    private Emitter.Listener loai5AcceptTeam = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            sendToFragment_4(args[0].toString(), 5);
        }
    };

    private Emitter.Listener loai6RefuseTeam = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            sendToFragment_4(args[0].toString(), 6);
        }
    };

    private Emitter.Listener loai7HaveNewNotify = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            sendToFragment_4(args[0].toString(), 7);
        }
    };

    private Emitter.Listener loai8HaveNewMention = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            sendToFragment_4(args[0].toString(), 8);
        }
    };

    private Emitter.Listener loai9InviteToTeam = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            sendToFragment_4(args[0].toString(), 9);
        }
    };

    private Emitter.Listener loai10InviteToProject = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            sendToFragment_4(args[0].toString(), 10);
        }
    };

    /**
     * Only broadcasts the logout action; the payload is ignored.
     */
    private Emitter.Listener logOffDevice = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            MyApplication.this.context.sendBroadcast(new Intent("ACTION_LOGOUT_MYXTEAM"));
        }
    };

    /**
     * Reads RoomId and RoomName from the payload and broadcasts them; a missing key makes get
     * return null, and the resulting NullPointerException is caught and logged.
     */
    private Emitter.Listener roomNameChange = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            if (context != null) {
                try {
                    JsonObject data = (JsonObject) parser.parse(args[0].toString());

                    long chatRoomId = data.get("RoomId").getAsLong();
                    String roomName = data.get("RoomName").getAsString();

                    //Update UI group
                    Intent intent_group = new Intent("ACTION_UPDATE_ROOM_NAME");
                    intent_group.putExtra("ROOM_ID", chatRoomId);
                    intent_group.putExtra("ROOM_NAME", roomName);
                    sendBroadcast(intent_group);

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Same pattern with the ChatRoomId and IsFavorite keys, broadcast as ROOM_ID and IS_FAVORITE.
     */
    private Emitter.Listener updatedRoomFavorite = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            try {
                final String json = args[0].toString();
                JsonObject data = (JsonObject) parser.parse(json);
                long chatRoomId = data.get("ChatRoomId").getAsLong();
                boolean isFavorite = data.get("IsFavorite").getAsBoolean();
                Intent intent = new Intent("ACTION_UPDATE_ROOM_FAVORITE");
                intent.putExtra("ROOM_ID", chatRoomId);
                intent.putExtra("IS_FAVORITE", isFavorite);
                sendBroadcast(intent);

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Replaced as a whole by each user notify event that parses, never merged, and public so other
     * code can read the latest list.
     */
    public ArrayList<ChatUserNotify> userNotifies = new ArrayList<>();
    private Emitter.Listener userNotify = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            try {
                String new_json = args[0].toString();
                // Takes the text from the first [ to the first ] inclusive, so
                // {"data":[{...},{...}]} yields the array; a payload without [ makes indexOf
                // return -1 and substring throws, which the catch below handles.
                String json_arr = new_json.substring(new_json.indexOf("["), new_json.indexOf("]") + 1);
                JsonArray data = (JsonArray) parser.parse(json_arr);
                Type listType = new TypeToken<List<ChatUserNotify>>() {
                }.getType();
                // The TypeToken carries the generic element type that Gson needs to build
                // ChatUserNotify items rather than maps.
                ArrayList<ChatUserNotify> temp = gson.fromJson(data, listType);
                if (temp != null) {
                    userNotifies = temp;
                    Intent intent = new Intent("ACTION_SET_LIST_NOTIFY");
                    intent.putExtra("LIST_CHAT_USER_NOTIFY", userNotifies);
                    sendBroadcast(intent);
                    MyUtils.log("userNotify size = " + temp.size());
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener favoriteRecentChatRoom = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (context != null) {
                db.deleteTblRecentChatRoom();
                try {
                    JsonObject data = (JsonObject) parser.parse(args[0].toString());
                    JsonArray data_arr = (JsonArray) data.get("FavoriteRecentChatRoom");
                    Type listType = new TypeToken<List<RecentChatRoom>>() {
                    }.getType();
                    ArrayList<RecentChatRoom> recentChatRooms = gson.fromJson(data_arr, listType);
                    if (recentChatRooms != null && recentChatRooms.size() > 0) {
                        //Insert đây mới thêm vào
                        for (int i = 0; i < recentChatRooms.size(); i++) {
                            recentChatRooms.get(i).setFavorite(true);
                        }
                        db.insertRecentChatRoom(recentChatRooms);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Update ngay trong đây luôn
                sendBroadcast(new Intent("ACTION_GET_RECENT_PAGE_FIRST"));
            }
        }
    };

    /**
     * Connect and disconnect share one action and differ only in IS_CONNECTED, so one receiver can
     * handle both.
     */
    private Emitter.Listener userConnected = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            try {
                JsonObject data = (JsonObject) parser.parse(args[0].toString());
                UserOnOffline userOnOffline = gson.fromJson(data, UserOnOffline.class);
                if (userOnOffline != null) {
                    Intent intent = new Intent("ACTION_USER_CONNECT");
                    intent.putExtra("USER_ID", userOnOffline.getUserId());
                    intent.putExtra("IS_CONNECTED", true);
                    sendBroadcast(intent);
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
            try {
                JsonObject data = (JsonObject) parser.parse(args[0].toString());
                UserOnOffline userOnOffline = gson.fromJson(data, UserOnOffline.class);

                if (userOnOffline != null) {
                    Intent intent = new Intent("ACTION_USER_CONNECT");
                    intent.putExtra("USER_ID", userOnOffline.getUserId());
                    intent.putExtra("IS_CONNECTED", false);
                    sendBroadcast(intent);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Does nothing for an empty payload; otherwise broadcasts the JSON with its type code and then
     * a second broadcast with no extras.
     */
    private void sendToFragment_4(final String json, int type) {
        if (!TextUtils.isEmpty(json)) {
            Intent intent = new Intent("ACTION_HAVE_SOCKET_NOTIFY");
            intent.putExtra("JSON", json);
            intent.putExtra("TYPE", type);
            if (context != null) {
                context.sendBroadcast(intent);
            }

            if (context != null) {
                context.sendBroadcast(new Intent("ACTION_GET_NUMBER_NOTIFY_FROM_MYXTEAM"));
            }
        }
    }

    /**
     * Shows a notification that opens intentAction when tapped; empty content posts nothing.
     * notification_id serves both as the notification id and as the PendingIntent request code, so
     * a repeated id replaces the earlier notification and its tap target.
     */
    protected static void postNotification(Intent intentAction, Context mContext,
                                           String notifContent, int notification_id, Date date) {
        if (!TextUtils.isEmpty(notifContent)) {
            NotificationManager notificationManager = (NotificationManager)
                    mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent contentIntent = PendingIntent.getActivity(
                    mContext, notification_id, intentAction, FLAG_NOTIFICATION);
            // From Android O on, a notification must name a channel; the channel id used here is
            // not created in this method, and the platform does not show notifications posted to a
            // channel that does not exist.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Notification.Builder builder = new Notification.Builder(mContext, "myxteam.notify.ANDROID");
                    builder.setColor(ContextCompat.getColor(mContext, R.color.white))
                            .setSmallIcon(R.mipmap.ic_workchat_notify)
                            .setOnlyAlertOnce(true)
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .setContentTitle(mContext.getText(com.edmodo.cropper.R.string.app_name))
                            .setContentText(notifContent)
                            .setWhen(date.getTime());
                    // BigTextStyle lets the full content show when expanded instead of one
                    // truncated line.
                    builder.setStyle(new Notification.BigTextStyle().bigText(notifContent));
                    // This branch runs only on O or later, so this check is always true and the
                    // drawable icon and green color replace the icon and white color set above.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        builder.setSmallIcon(R.drawable.ic_workchat_lollipop);
                        builder.setColor(ContextCompat.getColor(mContext, R.color.green2));
                    } else {
                        builder.setSmallIcon(R.mipmap.ic_workchat_notify);
                    }
                    notificationManager.notify(notification_id, builder.build());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Before O the channel id is ignored; DEFAULT_ALL turns on the default sound,
                // vibration and lights.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "myxteam.notify.ANDROID")
                        .setSmallIcon(R.mipmap.ic_workchat_notify)
                        .setContentTitle(mContext.getText(com.edmodo.cropper.R.string.app_name))
                        .setContentText(notifContent)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notifContent));
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSmallIcon(R.drawable.ic_workchat_lollipop);
                    builder.setColor(ContextCompat.getColor(mContext, R.color.green2));
                } else {
                    builder.setSmallIcon(R.mipmap.ic_workchat_notify);
                }
                Notification noti = builder.build();
                // The compat builder here does not set the time, so it is written on the built
                // notification before posting.
                noti.when = date.getTime();
                notificationManager.notify(notification_id, noti);
            }
        }
    }

    /***
     * onesignal
     */

    boolean isRegisterOneSignalLocalServer;
    /**
     * Stays empty until OneSignal reports an id through idsAvailable or the subscription observer.
     */
    private String oneSignalUserId = "";

    private void initOneSignal() {
        // Pushes received while the app is in the foreground still appear as notifications, and
        // the device unsubscribes when the user disables notifications.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .autoPromptLocation(false)
                .setNotificationReceivedHandler(new ExampleNotificationReceivedHandler())
                .setNotificationOpenedHandler(new ExampleNotificationOpenedHandler())
                .init();
        // Runs once OneSignal has an id: store it, then subscribe and register with the server if
        // needed.
        OneSignal.idsAvailable((userId, registrationId) -> {
            oneSignalUserId = userId;
            oneSignalSubscribIfNeed();
            MyUtils.log("onesignal_id: " + oneSignalUserId);
        });

        OneSignal.addSubscriptionObserver(stateChanges -> {
            // Reacts only to the change from unsubscribed to subscribed, pushing the new id to the
            // server regardless of the saved flags.
            if (stateChanges != null && stateChanges.getFrom().getSubscribed() == false && stateChanges.getTo().getSubscribed() == true) {
                oneSignalUserId = stateChanges.getTo().getUserId();
                updateOneSignalUserIdToServer();
                MyUtils.log("onesignal_id: " + oneSignalUserId);
            }
        });
    }

    /**
     * Needs a loaded user; the network call runs on its own thread. Only an error code of 0 stores
     * the registered flag and id, so a failed call leaves the flag false and the next
     * oneSignalSubscribIfNeed tries again.
     */
    private void updateOneSignalUserIdToServer() {
        if (user != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ReturnResult result = new WebServices(context).RegisterDeviceTokenOneSignal(oneSignalUserId);
                    if (result != null && result.getErrorCode() == 0) {
                        tinyDB.putBoolean("IS_REGISTER_ONESIGNAL_LOCAL_SERVER", true);
                        tinyDB.putString("ONESIGNAL_ID", oneSignalUserId);
                    }
                }
            }).start();
        }
    }

    /**
     * The server removal runs in the background while the local unsubscribe runs at once on the
     * calling thread, without waiting for the server result; the field keeps its value, so the
     * thread still sends the current id.
     */
    public void removeOneSignalUserIdInServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebServices ws = new WebServices(context);
                ws.RemoveUserTokenOneSignal(oneSignalUserId);
            }
        }).start();
        unsubscribeOneSignal();
    }

    /**
     * Clears shown notifications and subscription locally, then resets the saved flag and id so
     * the next oneSignalSubscribIfNeed registers again.
     */
    void unsubscribeOneSignal() {
        OneSignal.clearOneSignalNotifications();
        OneSignal.setSubscription(false);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        tinyDB.putBoolean("IS_REGISTER_ONESIGNAL_LOCAL_SERVER", false);
        tinyDB.putString("ONESIGNAL_ID", "");
    }

    /**
     * With the flag false the id is sent to the server; with it true, a saved id that differs from
     * the current one is sent again, and an empty saved id is just replaced by the current one
     * without a request. Example: saved "a1", current "b2" sends "b2".
     */
    public void oneSignalSubscribIfNeed() {
        if (isOneSignalSubscribed() == false)
            OneSignal.setSubscription(true);

        isRegisterOneSignalLocalServer = tinyDB.getBoolean("IS_REGISTER_ONESIGNAL_LOCAL_SERVER");
        if (isRegisterOneSignalLocalServer == false)
            updateOneSignalUserIdToServer();
        else {
            String savedOneSignalUserId = tinyDB.getString("ONESIGNAL_ID");
            if (!TextUtils.isEmpty(savedOneSignalUserId)) {
                if (!savedOneSignalUserId.equals(oneSignalUserId))
                    updateOneSignalUserIdToServer();
            } else
                tinyDB.putString("ONESIGNAL_ID", oneSignalUserId);
        }
    }

    /**
     * Reports not subscribed when OneSignal returns no state.
     */
    private boolean isOneSignalSubscribed() {
        OSPermissionSubscriptionState state = OneSignal.getPermissionSubscriptionState();
        if (state != null)
            return state.getSubscriptionStatus().getSubscribed();
        else
            return false;
    }

    /**
     * Routes a tapped push: chat pushes carry roomId and open the chat through
     * NotificationActivity, others are routed by targetType; nothing happens with no logged-in
     * user or no extra data.
     */
    private class ExampleNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            if (user == null) return;
            final JSONObject data = result.notification.payload.additionalData;
            if (data == null) return;
            // optString returns null here when roomId is absent, but an empty string for a missing
            // logId.
            String roomId = data.optString("roomId", null);
            String roomLogId = data.optString("logId");
            if (!TextUtils.isEmpty(roomId)) {
                Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
                MyUtils.setFlags(intent);
                intent.putExtra("ROOM_ID", roomId);
                intent.putExtra("ROOM_LOG_ID", roomLogId);
                intent.putExtra("TYPE", "CHAT");
                startActivity(intent);

            } else {
                try {
                    // targetId stays 0 when targetID is absent or empty, and targetType stays
                    // empty when absent, which matches none of the branches below.
                    long targetId = 0;
                    String content = result.notification.payload.body;
                    String targetIDStr = "";
                    String targetType = "";


                    if (data.has("targetID")) {
                        targetIDStr = data.getString("targetID");
                        if (!TextUtils.isEmpty(targetIDStr))
                            targetId = Long.parseLong(targetIDStr);
                    }

                    if (data.has("targetType"))
                        targetType = data.getString("targetType");


                    // Only bodies containing @ are passed through the mention-to-link conversion.
                    if (content.contains("@"))
                        content = Utils.replaceAtMentionsWithLinksNewNotification(content);

                    NotifyClass notifyClass = new NotifyClass();
                    notifyClass.setMessage(content);
                    notifyClass.setTargetID(targetId);
                    notifyClass.setTargetType(targetType);

                    // A scroll target is attached only when both subTargetType and subTargetID are
                    // present.
                    if (data.has("subTargetType")) {
                        ScrollToTarget scrollToTarget = new ScrollToTarget();
                        scrollToTarget.setSubTargetType(data.getString("subTargetType"));
                        if (data.has("subTargetID")) {
                            scrollToTarget.setSubTargetId(data.getString("subTargetID"));
                            notifyClass.setScrollToTarget(scrollToTarget);
                        }
                    }


                    // PROJECT passes the project id, TASK passes the task id and scroll target,
                    // MENTION passes only its type; other types open nothing.
                    if (notifyClass.getTargetType().equals("PROJECT")) {
                        Intent intent = new Intent(context, NotificationActivity.class);
                        intent.putExtra("PROJECT_ID", notifyClass.getTargetID());
                        intent.putExtra("TYPE", "PROJECT");
                        MyUtils.setFlags(intent);
                        startActivity(intent);

                    } else if (notifyClass.getTargetType().equals("TASK")) {
                        Intent intent = new Intent(context, NotificationActivity.class);
                        intent.putExtra("TASK_ID", notifyClass.getTargetID());
                        intent.putExtra("SCROLL_TO_TARGET", notifyClass.getScrollToTarget());
                        intent.putExtra("TYPE", "TASK");
                        MyUtils.setFlags(intent);
                        startActivity(intent);

                    } else if (notifyClass.getTargetType().equals("MENTION")) {
                        Intent intent = new Intent(context, NotificationActivity.class);
                        intent.putExtra("TYPE", "MENTION");
                        MyUtils.setFlags(intent);
                        startActivity(intent);

                    } else if (notifyClass.getTargetType().equals("0")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Thread-safe counter whose first id is 1, used when a room id cannot give a notification id.
     */
    private static class NotificationID {
        private final static AtomicInteger c = new AtomicInteger(0);

        public static int getID() {
            return c.incrementAndGet();
        }
    }

    /**
     * Turns a received chat push into a local notification and a badge broadcast; pushes without
     * roomId, and any push while no user is loaded, are ignored.
     */
    private class ExampleNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
        @Override
        public void notificationReceived(OSNotification notification) {
            if (user == null) return;
            final JSONObject data = notification.payload.additionalData;
            String message = notification.payload.body;
            if (data != null) {
                if (data.has("roomId")) {
                    String roomId = data.optString("roomId", null);
                    String roomLogId = "";
                    if (data.has("logId"))
                        roomLogId = data.optString("logId", null);

                    if (!TextUtils.isEmpty(roomId)) {
                        String roomIdStr = "";
                        // Keeps only digits, then uses the last three: room id "r-12345" gives
                        // 12345 % 1000 = 345. With no digits, parseLong throws and the counter id
                        // stays, so rooms whose ids share their last three digits share one
                        // notification slot.
                        roomIdStr = roomId.replaceAll("[^0-9]", "");
                        long id = NotificationID.getID();
                        try {
                            id = Long.parseLong(roomIdStr) % 1000;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
                        MyUtils.setFlags(intent);
                        intent.putExtra("ROOM_ID", roomId);
                        intent.putExtra("ROOM_LOG_ID", roomLogId);
                        intent.putExtra("TYPE", "CHAT");
                        // Posted with the current time as the notification time.
                        postNotification(intent, getApplicationContext(), message, (int) id, Calendar.getInstance().getTime());

                        // Asks receivers to add one to the chat badge count for this push.
                        Intent intent1 = new Intent("ACTION_SHOW_NUMBER_NOTIFY");
                        intent1.putExtra("NUMBER_NOTIFY_CHAT", 1);
                        sendBroadcast(intent1);
                    }
                }
            }
        }
    }
}
