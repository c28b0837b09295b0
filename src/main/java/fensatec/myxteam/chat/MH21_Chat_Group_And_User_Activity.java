/*
 * Shows one chat room and exchanges events with the chat server over the application's Socket.IO
 * socket. onCreate works out the room from its extras. When a room id is already known it loads
 * history at once; otherwise getRoom asks for the room, and ackGetRoom sets the id and then loads
 * history. ackHistory puts each page in front of messages, which ChatAdapter displays. The first
 * page also marks the newest message as viewed and sends any forwarded or shared content. Live
 * changes arrive by broadcast and are applied to the room on screen; the lifecycle methods keep
 * the static isExists and chatRoomId up to date.
 */
package fensatec.myxteam.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import fensatec.myxteam.activities.MH25_Fragment_2;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.activities.MH29_Chat_User_And_Group_Detail;
import fensatec.myxteam.chat.upload.MyMultipartEntity;
import fensatec.myxteam.database.realm.MyApplication;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.chat.ChatLog;
import fensatec.myxteam.objects.chat.ChatRoom;
import fensatec.myxteam.objects.chat.Message;
import fensatec.myxteam.objects.chat.RecentChatRoom;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.user.UserChat;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.views.pulltorefresh.PullDownToRefreshListView;
import fensatec.myxteam.views.pulltorefresh.RefreshableListView;
import fensatec.teamwork.R;

import io.socket.client.Ack;
import io.socket.client.Socket;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat room of a user, project, workspace, group or support room ({@link BoxType}).
 * The room id comes with RECENT_CHAT_ROOM, or is asked from the server for a user, project or
 * workspace; then the history is read page by page with "get room history".
 */
public class MH21_Chat_Group_And_User_Activity extends Activity {

    public static final String ACTION_ADD_NEW_MESSAGE = "ACTION_ADD_NEW_MESSAGE";
    public static final String ACTION_DELETE_MESSAGE = "ACTION_DELETE_MESSAGE";
    public static final String ACTION_BEGIN_SEND_FILE = "ACTION_BEGIN_SEND_FILE";
    /**
     * The value is "FINISH_" followed by this class's simple name, so sending it closes this
     * screen wherever it is open.
     */
    public static final String ACTION_FINISH = "FINISH_" + MH21_Chat_Group_And_User_Activity.class.getSimpleName();
    public static final String ACTION_ON_OFF_LINE_STATE_CHANGE = "ACTION_ON_OFF_LINE_STATE_CHANGE";

    /* An activity of this class is alive, and the id of the room on screen (0 when none) */
    public static boolean isExists = false;
    /**
     * Set in onResume and by ackGetRoom, and reset to 0 in onPause, so it is non-zero only while
     * this screen is in the foreground.
     */
    public static long chatRoomId = 0;

    @BindView(R.id.txtEmpty)
    RobotoTextView txtEmpty;
    @BindView(R.id.rootlayout)
    RelativeLayout rootlayout;
    @BindView(R.id.txtNotificationState)
    TextView txtInternetState;
    @BindView(R.id.imgOnOffline)
    ImageView imgOnOffline;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    private Activity context = this;
    private PullDownToRefreshListView lv;
    private ChatAdapter adapter;
    private TextView txtTitle;
    private EditText edit;
    private LayoutInflater inflater;
    private SharedPreferences sp;
    private Socket socket;
    private Gson gson;
    private JsonParser parser;
    private BroadcastReceiver receiver;
    private UserModel user;

    /**
     * Stays 0 until the room is known. onCreate checks it to choose between loading history
     * directly and calling getRoom first.
     */
    private long roomId = 0;
    /**
     * Defaults to USER, so a member or chat-room extra opens a private room.
     */
    private int boxTypeId = BoxType.USER;
    /**
     * Depending on boxTypeId, this is the other user's id, the project id or the workspace id.
     */
    private long dataId = 0;
    private String roomName = "";

    /**
     * Oldest message first. Index 0 is the cursor for the next older page, and list positions are
     * one higher because of the header row.
     */
    private ArrayList<Message> messages = new ArrayList<>();
    /**
     * True until the first history page has been handled; it decides whether to scroll to the
     * bottom and whether forwarding or sharing runs.
     */
    private boolean isFirst = true;
    /**
     * Set by a long click on a row or an image, and read by the context menu callbacks.
     */
    private Message messageSelected = null;
    private Message messageForward = null;
    /**
     * -1 means nothing was shared into this screen.
     */
    private int shareType = -1;
    private String shareTypeText = null;
    private Uri shareTypeImage = null;
    private ArrayList<Uri> shareTypeImages = null;
    private static final int REQUEST_FORWARD = 11;
    private static final int REQUEST_CODE_PICK_PICTURE = 222;

    /**
     * Reply to getRoom: a list of room users, of which only the first entry's room id is used. An
     * empty list makes get(0) throw; the catch swallows it and roomId stays 0. chatRoomId is set
     * here as well because onResume may already have run while the id was still 0.
     */
    private Ack ackGetRoom = new Ack() {
        public void call(Object... args) {
            try {
                JsonArray arr = (JsonArray) parser.parse(args[0].toString());
                Type type = new TypeToken<List<UserChat>>() {
                }.getType();
                ArrayList<UserChat> users = gson.fromJson(arr, type);
                roomId = users.get(0).getChatRoomId();
                chatRoomId = roomId;
                loadHistory(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Switches to the UI thread because it changes messages, the adapter and views. Parsing errors
     * are caught and logged, so the progress and empty-state updates at the end still run.
     */
    private Ack ackHistory = new Ack() {
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JsonObject obj = (JsonObject) parser.parse(args[0].toString());
                        Type type = new TypeToken<List<ChatLog>>() {
                        }.getType();
                        ArrayList<ChatLog> chatLogs = gson.fromJson(obj.getAsJsonArray("ChatLogs"), type);
                        // The page keeps the server's order and goes ahead of the messages shown.
                        for (int i = chatLogs.size() - 1; i >= 0; i--) {
                            // Example: a page [A, B, C] with D already shown inserts C, then B,
                            // then A at index 0, giving A, B, C, D.
                            ChatLog log = chatLogs.get(i);
                            Message msg = new Message();
                            msg.setAvatar(log.getAvatar());
                            msg.setChatLogId(log.getChatLogId());
                            msg.setContent(log.getContent());
                            msg.setCreateDate(log.getCreateDate());
                            msg.setRoomId(log.getChatRoomId());
                            msg.setUserId(log.getUserId());
                            msg.setUserName(log.getUserName());
                            msg.setIsFile(log.isIsFile());
                            msg.setIsImage(log.isIsImage());
                            msg.setAction(log.isAction());
                            msg.setFullImage(log.getFullImage());
                            messages.add(0, msg);
                        }
                        adapter.notifyDataSetChanged();
                        if (isFirst) {
                            isFirst = false;
                            // The first page jumps to the newest message at the bottom; older
                            // pages jump to the top, where they were just inserted.
                            lv.setSelection(lv.getCount() - 1);
                            setChatLogIsViewed();
                            forwardMessageOrShare();
                        } else {
                            lv.setSelection(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after both success and failure, so the spinner always hides and the
                    // empty text reflects the list as it now stands.
                    progressBar.setVisibility(View.GONE);
                    txtEmpty.setVisibility(messages.size() > 0 ? View.GONE : View.VISIBLE);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh21_chat_group_and_user);
        ButterKnife.bind(this);
        // Reset in onDestroy.
        isExists = true;

        sp = getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        inflater = getLayoutInflater();
        user = MyUtils.getUserModelFromFile(context);
        gson = new GsonBuilder().create();
        parser = new JsonParser();
        // Uses the socket held by the application rather than opening one of its own.
        socket = ((MyApplication) getApplication()).getSocket();

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        edit = (EditText) findViewById(R.id.editText1);
        lv = (PullDownToRefreshListView) findViewById(R.id.listView1);
        adapter = new ChatAdapter();
        lv.setAdapter(adapter);
        // A pull-down runs updateBackground, which asks for the page before the oldest message;
        // with an empty list it asks for nothing.
        lv.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {

            @Override
            public void onUpdateStart() {
            }

            @Override
            public void updateBackground() {
                // The oldest message shown is the cursor of the next (older) page.
                if (messages.size() > 0) {
                    loadHistory(messages.get(0).getChatLogId());
                }
            }

            @Override
            public void updateUI() {
            }
        });
        // Long-clicking a row sets messageSelected first, and only then opens this menu.
        registerForContextMenu(lv);
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 is the list's header.
                messageSelected = messages.get(arg2 - 1);
                lv.showContextMenu();
                return true;
            }
        });

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Room details open only once roomId is known.
        findViewById(R.id.imgConfig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomId > 0) {
                    Intent intent = new Intent(context, MH29_Chat_User_And_Group_Detail.class);
                    intent.putExtra("ROOM_ID", roomId);
                    intent.putExtra("ROOM_NAME", roomName);
                    intent.putExtra(BoxType.ROOM_TYPE_ID, boxTypeId);
                    startActivity(intent);
                }
            }
        });
        // Whitespace-only text is ignored. Nothing is added to messages here; the list grows only
        // from history pages and from the ACTION_ADD_NEW_MESSAGE and ACTION_BEGIN_SEND_FILE
        // broadcasts.
        findViewById(R.id.imgSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edit.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    sendMessage(text);
                    edit.setText("");
                }
            }
        });
        findViewById(R.id.imgImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery picker returns the chosen files in the string array "all_path".
                startActivityForResult(new Intent("luminous.ACTION_MULTIPLE_PICK"), REQUEST_CODE_PICK_PICTURE);
            }
        });

        // A forwarded message and any shared text or images are stored now, and
        // forwardMessageOrShare sends them once the first page has loaded.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            messageForward = (Message) b.getSerializable(Message.MESSAGE);
            shareType = b.getInt(MH19_Chat_Tabs_Activity.SHARE_TYPE, -1);
            switch (shareType) {
                case MH19_Chat_Tabs_Activity.SHARE_TYPE_TEXT:
                    shareTypeText = b.getString(Intent.EXTRA_TEXT);
                    break;
                case MH19_Chat_Tabs_Activity.SHARE_TYPE_IMAGE:
                    shareTypeImage = b.getParcelable(Intent.EXTRA_STREAM);
                    break;
                case MH19_Chat_Tabs_Activity.SHARE_TYPE_MULTI_IMAGE:
                    shareTypeImages = b.getParcelableArrayList(Intent.EXTRA_STREAM);
                    break;
                default:
                    break;
            }

            ProjectMemberModel member = (ProjectMemberModel) b.getSerializable(ProjectMemberModel.PROJECT_MEMBER_MODEL);
            ChatRoom chatRoom = (ChatRoom) b.getSerializable("CHAT_ROOM");
            RecentChatRoom recent = (RecentChatRoom) b.getSerializable(RecentChatRoom.RECENT_CHAT_ROOM);
            UserProjectModel project = (UserProjectModel) b.getSerializable(UserProjectModel.USER_PROJECT_MODEL);
            UserWorkspaceModel workspace = (UserWorkspaceModel) b.getSerializable(UserWorkspaceModel.USER_WORKSPACE_MODEL);
            // The first non-null extra wins, checked in order: member, chat room, recent room,
            // project, workspace. Only a recent room supplies roomId and its own box type, so it
            // is the only case that skips getRoom.
            if (member != null) {
                dataId = member.getUserId();
                roomName = member.getUserName();
            } else if (chatRoom != null) {
                dataId = chatRoom.getUserId();
                roomName = chatRoom.getUserName();
            } else if (recent != null) {
                roomId = recent.getChatRoomId();
                boxTypeId = recent.getRoomTypeId();
                dataId = recent.getDataId();
                roomName = recent.getChatRoomName();
            } else if (project != null) {
                boxTypeId = BoxType.PROJECT;
                dataId = project.getProjectId();
                roomName = project.getProjectName();
            } else if (workspace != null) {
                boxTypeId = BoxType.WORKSPACE;
                dataId = workspace.getWorkspaceId();
                roomName = workspace.getWorkspaceName();
            }
        }
        txtTitle.setText(roomName);
        // Sets the starting state of the offline banner; after that, the ACTION_ONLINE and
        // ACTION_OFFLINE broadcasts keep it current.
        txtInternetState.setVisibility(MyUtils.checkInternetConnection(context) ? View.GONE : View.VISIBLE);
        updateOnOffline();
        registerReceiver();

        // A known room loads its newest page now; otherwise the first page loads from ackGetRoom.
        if (roomId > 0) {
            loadHistory(0);
        } else {
            getRoom();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        chatRoomId = roomId;
    }

    @Override
    protected void onPause() {
        super.onPause();
        chatRoomId = 0;
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy. The static flags are then reset so
        // that no room appears open.
        unregisterReceiver(receiver);
        super.onDestroy();
        isExists = false;
        MH19_Chat_Tabs_Activity.roomIdSelected = 0;
    }

    /**
     * Asks the room of a user (private room), a project or a workspace; the reply is a list of
     * room users whose first entry gives the room id.
     */
    private void getRoom() {
        JSONObject obj = new JSONObject();
        try {
            String event;
            // Any type other than project or workspace, including USER, asks for a private room
            // between the two user ids.
            if (boxTypeId == BoxType.PROJECT) {
                event = "get project room";
                obj.put("ProjectId", dataId);
                obj.put("UserId", user.getUserId());
            } else if (boxTypeId == BoxType.WORKSPACE) {
                event = "get workspace room";
                obj.put("WorkspaceId", dataId);
                obj.put("UserId", user.getUserId());
            } else {
                event = "get private room";
                obj.put("UserId1", user.getUserId());
                obj.put("UserId2", dataId);
            }
            obj.put("OS", "Android");
            socket.emit(event, obj, ackGetRoom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * LastLogId 0 asks the newest page.
     */
    private void loadHistory(long lastLogId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("RoomId", roomId);
            obj.put("LastLogId", lastLogId);
            obj.put("OS", "Android");
            obj.put("UserId", user.getUserId());
            // The reply goes to ackHistory, whatever the cursor is.
            socket.emit("get room history", obj, ackHistory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the last, newest message as viewed without waiting for a reply. With an empty list
     * nothing is sent.
     */
    private void setChatLogIsViewed() {
        if (messages.size() > 0) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("UserId", user.getUserId());
                obj.put("ChatRoomId", roomId);
                obj.put("ChatLogId", messages.get(messages.size() - 1).getChatLogId());
                obj.put("OS", "Android");
                socket.emit("set chat log is viewed", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sent without an ack. The room, box type and data id all come from the fields set in onCreate
     * and ackGetRoom.
     */
    private void sendMessage(String text) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("RoomId", roomId);
            obj.put("BoxTypeId", boxTypeId);
            obj.put("UserId", user.getUserId());
            obj.put("DataId", dataId);
            obj.put("UserName", user.getUserName());
            obj.put("Avatar", user.getAvatar());
            obj.put("Content", text);
            obj.put("OS", "Android");
            obj.put("RoomName", roomName);
            socket.emit("send message", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The local list stays unchanged here; the message is marked deleted only when
     * ACTION_DELETE_MESSAGE arrives for it.
     */
    private void deleteMessage(Message m) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("RoomId", roomId);
            obj.put("ChatLogId", m.getChatLogId());
            obj.put("UserId", user.getUserId());
            obj.put("OS", "Android");
            socket.emit("delete message", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once, after the first page: sends the message forwarded to this room, or what was
     * shared into the app.
     */
    private void forwardMessageOrShare() {
        // A forwarded message takes priority over shared content. Clearing messageForward
        // afterwards, together with the isFirst check in the caller, keeps it from being sent
        // twice. A non-image message with empty content sends nothing.
        if (messageForward != null) {
            // Images are forwarded by ChatLogId, so the server reuses the stored file.
            if (messageForward.isIsImage()) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("DestRoomId", roomId);
                    obj.put("DestRoomName", roomName);
                    obj.put("DestBoxTypeId", boxTypeId);
                    obj.put("DestDataId", dataId);
                    obj.put("UserId", user.getUserId());
                    obj.put("UserName", user.getUserName());
                    obj.put("Avatar", user.getAvatar());
                    obj.put("OS", "Android");
                    obj.put("ChatLogId", messageForward.getChatLogId());
                    socket.emit("forward message", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(messageForward.getContent())) {
                sendMessage(messageForward.getContent());
            }
            messageForward = null;
        } else {
            switch (shareType) {
                case MH19_Chat_Tabs_Activity.SHARE_TYPE_TEXT:
                    if (shareTypeText != null) {
                        sendMessage(shareTypeText);
                    }
                    break;
                case MH19_Chat_Tabs_Activity.SHARE_TYPE_IMAGE:
                    if (shareTypeImage != null) {
                        attachFile(shareTypeImage);
                    }
                    break;
                case MH19_Chat_Tabs_Activity.SHARE_TYPE_MULTI_IMAGE:
                    if (shareTypeImages != null) {
                        for (Uri uri : shareTypeImages) {
                            attachFile(uri);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns a content Uri into a file path through the MediaStore DATA column, because
     * AttachFileTask uploads from a File.
     */
    private void attachFile(Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String path = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        cursor.close();
        // A Uri with no row or no DATA column gives no file path, and is not sent.
        if (path != null) {
            new AttachFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
        }
    }

    /**
     * The online dot is shown only in USER rooms. It reads online when the other user's id is in
     * MH25_Fragment_2.userIds.
     */
    private void updateOnOffline() {
        if (boxTypeId == BoxType.USER) {
            imgOnOffline.setVisibility(View.VISIBLE);
            imgOnOffline.setImageResource(MH25_Fragment_2.userIds.contains(dataId) ? R.drawable.ic_online : R.drawable.ic_offline);
        } else {
            imgOnOffline.setVisibility(View.GONE);
        }
    }

    private void registerReceiver() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle b = intent.getExtras();
                String action = intent.getAction();
                // New messages and file-upload placeholders are handled the same way. Messages for
                // any other room are ignored.
                if (action.equals(ACTION_ADD_NEW_MESSAGE) || action.equals(ACTION_BEGIN_SEND_FILE)) {
                    Message m = (Message) b.getSerializable(Message.MESSAGE);
                    if (m != null && m.getRoomId() == roomId) {
                        // A file that finished uploading replaces its placeholder, and a message
                        // listed already (the chat hub passes each one on again) its earlier copy.
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            Message item = messages.get(i);
                            if ((item.isIsUploading() && !TextUtils.isEmpty(m.getGUID()) && m.getGUID().equals(item.getGUID()))
                                    || (m.getChatLogId() != 0 && item.getChatLogId() == m.getChatLogId())) {
                                messages.remove(i);
                            }
                        }
                        messages.add(m);
                        adapter.notifyDataSetChanged();
                        lv.setSelection(lv.getCount() - 1);
                        txtEmpty.setVisibility(View.GONE);
                        // Uploading placeholders are not reported as viewed; only real messages
                        // are.
                        if (!m.isIsUploading()) {
                            setChatLogIsViewed();
                        }
                    }
                } else if (action.equals(ACTION_DELETE_MESSAGE)) {
                    Message m = (Message) b.getSerializable(Message.MESSAGE);
                    if (m != null) {
                        // Every message with a matching ChatLogId is flagged, whatever room the
                        // broadcast came from. ChatAdapter then shows the "message deleted" text
                        // for it.
                        for (Message item : messages) {
                            if (item.getChatLogId() == m.getChatLogId()) {
                                item.setDelete(true);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else if (action.equals(ACTION_FINISH)) {
                    finish();
                } else if (action.equals(ACTION_ON_OFF_LINE_STATE_CHANGE)) {
                    updateOnOffline();
                } else if (action.equals("ACTION_UPDATE_ROOM_NAME")) {
                    // A rename counts only when it is for the room on screen.
                    if (b.getLong("ROOM_ID") == roomId) {
                        roomName = b.getString("ROOM_NAME");
                        txtTitle.setText(roomName);
                    }
                } else if (action.equals(MH25_Main_Activity.ACTION_ONLINE)) {
                    txtInternetState.setVisibility(View.GONE);
                } else if (action.equals(MH25_Main_Activity.ACTION_OFFLINE)) {
                    txtInternetState.setVisibility(View.VISIBLE);
                }
            }
        };

        // Every action handled in onReceive must be listed here, or it is never delivered.
        IntentFilter filter = new IntentFilter(ACTION_ADD_NEW_MESSAGE);
        filter.addAction(ACTION_BEGIN_SEND_FILE);
        filter.addAction(ACTION_DELETE_MESSAGE);
        filter.addAction(ACTION_FINISH);
        filter.addAction(ACTION_ON_OFF_LINE_STATE_CHANGE);
        filter.addAction("ACTION_UPDATE_ROOM_NAME");
        filter.addAction(MH25_Main_Activity.ACTION_ONLINE);
        filter.addAction(MH25_Main_Activity.ACTION_OFFLINE);
        MyUtils.registerReceiver(this, receiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The forward screen has opened the destination room.
        if (requestCode == REQUEST_FORWARD && resultCode == RESULT_OK) {
            finish();
        }
        // The picker returns its paths in "all_path", and each path is uploaded by its own task.
        if (requestCode == REQUEST_CODE_PICK_PICTURE && resultCode == RESULT_OK) {
            for (String path : data.getStringArrayExtra("all_path")) {
                new AttachFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.menu_context, menu);
        // The delete item is added only for the user's own messages, using the messageSelected set
        // just before the menu opened.
        if (messageSelected != null && messageSelected.getUserId() == user.getUserId()) {
            menu.add(Menu.NONE, R.id.delete, Menu.NONE, R.string.delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (messageSelected != null) {
            switch (item.getItemId()) {
                case R.id.itemCopy:
                    MyUtils.copy(context, messageSelected.getContent());
                    break;

                // Re-sends the selected message's content as a new message in this room.
                case R.id.itemForwardInHere:
                    if (!TextUtils.isEmpty(messageSelected.getContent())) {
                        sendMessage(messageSelected.getContent());
                    }
                    break;

                case R.id.itemForwardInMyXteam:
                    Intent intent = new Intent(context, MH19_Chat_Tabs_Select_Forward_Activity.class);
                    intent.putExtra(Message.MESSAGE, messageSelected);
                    intent.putExtra(MH19_Chat_Tabs_Activity._ACTION_LABEL, MH19_Chat_Tabs_Activity._ACTION_FORWARD_MESSAGE);
                    // The chat hub picks the destination itself from the result; other callers
                    // get the forward screen.
                    if (getCallingActivity() != null) {
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        startActivityForResult(intent, REQUEST_FORWARD);
                    }
                    break;

                case R.id.delete:
                    deleteMessage(messageSelected);
                    break;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    private class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int arg0) {
            return messages.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The id is the row position, so it changes whenever older pages are inserted.
            return arg0;
        }

        @Override
        public View getView(int arg0, View convertView, ViewGroup arg2) {
            ChatHolder holder;
            if (convertView == null) {
                holder = new ChatHolder();
                convertView = inflater.inflate(R.layout.mh20_chat_user_row, null);
                holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
                holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
                holder.txt1 = (TextView) convertView.findViewById(R.id.txt1);
                holder.txt2 = (TextView) convertView.findViewById(R.id.txt2);
                holder.txt3 = (TextView) convertView.findViewById(R.id.txt3);
                holder.linear1 = (LinearLayout) convertView.findViewById(R.id.linear1);
                holder.linear2 = (LinearLayout) convertView.findViewById(R.id.linear2);
                // Done only for newly inflated rows; recycled rows keep their registration.
                registerForContextMenu(holder.img2);
                convertView.setTag(holder);
            } else {
                holder = (ChatHolder) convertView.getTag();
            }
            final Message m = messages.get(arg0);
            // Content that is an image URL is flagged as an image each time it is bound, so a text
            // message that carries only an image link shows as a picture.
            if (MyUtils.isImageUrl(m.getContent())) {
                m.setIsImage(true);
                m.setFullImage(m.getContent());
            }
            holder.txt1.setText(m.getUserName());
            GlideUtils.Companion.loadImage(holder.img1, MyUtils.getText(m.getAvatar()), 70, true);
            // A deleted message shows the deleted text even when it is an image.
            if (m.isDelete()) {
                holder.txt2.setVisibility(View.VISIBLE);
                holder.img2.setVisibility(View.GONE);
                holder.txt2.setText(R.string.message_deleted);
            } else if (m.isIsImage()) {
                holder.txt2.setVisibility(View.GONE);
                holder.img2.setVisibility(View.VISIBLE);
                GlideUtils.Companion.loadImage(holder.img2, MyUtils.getText(m.getContent()), 200, false, R.drawable.no_media);
                // The listeners are set again on every bind because recycled rows would otherwise
                // act on the old message. Clicks are ignored while the image is still uploading.
                holder.img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!m.isIsUploading()) {
                            MyUtils.openFile(context, m.getFullImage());
                        }
                    }
                });
                holder.img2.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        messageSelected = m;
                        openContextMenu(v);
                        return true;
                    }
                });
            } else {
                holder.txt2.setVisibility(View.VISIBLE);
                holder.img2.setVisibility(View.GONE);
                holder.txt2.setText(m.getContent());
                Linkify.addLinks(holder.txt2, Linkify.ALL);
            }
            // Own messages are on the right, without avatar.
            if (m.getUserId() == user.getUserId()) {
                holder.img1.setVisibility(View.INVISIBLE);
                holder.linear2.setBackgroundResource(R.drawable.bg_msg_outgoing);
                holder.linear1.setGravity(Gravity.RIGHT);
            } else {
                holder.img1.setVisibility(View.VISIBLE);
                holder.linear2.setBackgroundResource(R.drawable.bg_msg_incoming);
                holder.linear1.setGravity(Gravity.LEFT);
            }
            holder.txt3.setText(MyUtils.getDateChat(m.getCreateDate()));
            return convertView;
        }

        class ChatHolder {
            ImageView img1, img2;
            TextView txt1, txt2, txt3;
            LinearLayout linear1, linear2;
        }
    }

    /**
     * Uploads one image to the chat server, which then sends "beginSendFileNotify" and "new file"
     * to the room.
     */
    private class AttachFileTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Keeps only the scheme and authority of the saved socket URL, so its path and
                // query are dropped and "/upload" is used instead.
                Uri socketUri = Uri.parse(sp.getString(ChatConfig.SOCKET_URL, ""));
                HttpPost httpPost = new HttpPost(socketUri.getScheme() + "://" + socketUri.getEncodedAuthority() + "/upload");
                MyMultipartEntity multipartEntity = new MyMultipartEntity(
                        new MyMultipartEntity.ProgressListener() {
                            public void transferred(long num) {
                            }
                        });
                // The file is always sent with the type image/jpeg, whatever its actual format.
                // The progress listener above ignores progress.
                multipartEntity.addPart("file", new FileBody(new File(params[0]), "image/jpeg"));
                multipartEntity.addPart("userId", new StringBody(String.valueOf(user.getUserId())));
                multipartEntity.addPart("userName", new StringBody(String.valueOf(user.getUserName())));
                multipartEntity.addPart("avatar", new StringBody(String.valueOf(user.getAvatar())));
                multipartEntity.addPart("roomId", new StringBody(String.valueOf(roomId)));
                multipartEntity.addPart("boxTypeId", new StringBody(String.valueOf(boxTypeId)));
                multipartEntity.addPart("dataId", new StringBody(String.valueOf(dataId)));
                httpPost.setEntity(multipartEntity);
                HttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(httpPost);
                // Only HTTP 200 counts as success; any exception also gives false.
                return response.getStatusLine().getStatusCode() == 200;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A failed upload shows nothing.
            if (result) {
                MyUtils.showToast(context, R.string.upload_success);
            }
        }
    }
}
