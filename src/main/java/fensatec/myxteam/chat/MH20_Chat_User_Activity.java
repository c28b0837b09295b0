/*
 * Opens a one-to-one chat with the project member passed in the launch extras, over a socket
 * connection shared by the application. onCreate starts listening for pushed chat logs and then
 * asks the server for the private room. The room reply fills chatRoomId, and every later send,
 * history request, upload and incoming-message check uses it. Pushed logs and history pages become
 * Message objects at the front of messages on the main thread, and a refresh broadcast then tells
 * the receiver to redraw the list and pick a scroll position. After the first pushed batch, a
 * message or shared content handed over at launch is sent into the room; text goes out by socket
 * emits, while pictures are posted by an AsyncTask as multipart HTTP uploads.
 */
package fensatec.myxteam.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rockerhieu.emojicon.EmojiconTextView;

import fensatec.myxteam.chat.upload.MyMultipartEntity;
import fensatec.myxteam.database.realm.MyApplication;
import fensatec.myxteam.gallery.CustomGallery;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.chat.ChatLog;
import fensatec.myxteam.objects.chat.Message;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.user.UserChat;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.utils.Utils;
import fensatec.myxteam.views.pulltorefresh.PullDownToRefreshListView;
import fensatec.myxteam.views.pulltorefresh.RefreshableListView;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1. Get users in room and get messages of room.
 * 2. Send message.
 *
 * Use {@link MH19_Chat_Tabs_Activity}
 *
 *
 */
@Deprecated
public class MH20_Chat_User_Activity extends Activity {

    /* Action for Broadcast Receiver, update List of messages */
    public static final String ACTION_REFRESH_MESSAGE_LIST = "ACTION_REFRESH_MESSAGE_LIST";
    /**
     * Delivered to the receiver set up in registerReceiver with a serializable "MESSAGE" extra;
     * the message is appended only when its room id equals chatRoomId.
     */
    public static final String ACTION_ADD_NEW_MESSAGE = "ACTION_ADD_NEW_MESSAGE";
    /**
     * Built from the class's simple name, so the action string is
     * "FINISH_MH20_Chat_User_Activity"; a broadcast with it reaches the shared receiver, which
     * closes this screen.
     */
    public static final String ACTION_FINISH = "FINISH_"+ MH20_Chat_User_Activity.class.getSimpleName();

    /**
     * The Activity itself, kept for inner classes and helpers that need a Context.
     */
    private Activity context = this;
    private PullDownToRefreshListView lv;
    private ChatAdapter adapter;
    private ImageView imgBack, imgAttach;
    private TextView txtTitle;
    private EditText edit;
    private ImageView imgSend;
    /**
     * Filled in onCreate from the saved socket address and read by each AttachFileTask as its POST
     * target.
     */
    private String url = "";
    private ProgressBar progressBar;
    private WebServices services;
    private LayoutInflater inflater;

    /**
     * Drawn as the avatar of incoming rows; it is loaded into a row only when that row view is
     * first inflated.
     */
    private String avatarUser2 = "";
    private String avatarUser1 = "";
    /**
     * userId1 is the signed-in user read by MyUtils.getUserModelFromFile and userId2 the member
     * from the launch extras; both stay 0 when no member is passed.
     */
    private long userId1 = 0;
    private long userId2 = 0;

    private Gson gson;
    private GsonBuilder gsonb;
    private JsonParser parser;

    private BroadcastReceiver receiver;
    private SharedPreferences sp;
    private Socket socket;
    private UserModel user1;

    /**
     * Stays 0 until the private-room reply arrives, so sends, uploads and history requests made
     * before then carry room id 0.
     */
    private long chatRoomId = 0;
    private String userName1 = "";
    private String userName2 = "";

    /**
     * Holds the users from the private-room reply; only the first entry's room id is used.
     */
    private ArrayList<UserChat> users = new ArrayList<UserChat>();
    /**
     * Reply to the "get private room" emit. The reply is parsed as a JSON array. An empty array
     * makes get(0) throw, and a reply that is not an array fails the cast; the catch absorbs both
     * cases, and chatRoomId keeps its earlier value.
     */
    private Ack getPrivateRoom = new Ack() {
        public void call(Object... args) {

            try {
                JsonArray arr = (JsonArray) parser.parse(args[0].toString());

                Type type = new TypeToken<List<UserChat>>() {
                }.getType();

                users = gson.fromJson(arr, type);
                chatRoomId = users.get(0)
                        .getChatRoomId();

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * True until the first chat-log batch, pushed or from history, has been handled; that batch
     * scrolls the list to the bottom and later batches scroll it to the top.
     */
    private boolean isFirst = true;
    /**
     * The last batch received, replaced on every reply; its entry at index 0 supplies the
     * LastLogId that the next pull-down history request sends.
     */
    private ArrayList<ChatLog> chatLogs = new ArrayList<ChatLog>();
    /**
     * Handles the reply to "get room history", a JSON object that carries the page under
     * "ChatLogs".
     */
    private Ack ackHistory = new Ack() {
        public void call(Object... args) {
            try {
                JsonObject obj = (JsonObject) parser.parse(args[0].toString());
                JsonArray arr = obj.getAsJsonArray("ChatLogs");

                Type type = new TypeToken<List<ChatLog>>() {
                }.getType();

                // Replacing chatLogs with this page means the next pull-down starts from the page
                // just received, not from the first one.
                chatLogs = gson.fromJson(arr, type);
                // Walking the page from its last entry to its first and inserting each at index 0
                // keeps the server's order; the whole page then goes ahead of the messages
                // already shown. For logs [A, B, C], C is inserted first, then B, then A, so the
                // list starts A, B, C, followed by the older contents.
                final ArrayList<Message> page = new ArrayList<Message>();
                for (int i = chatLogs.size() - 1; i >= 0; i--) {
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
                    page.add(0, msg);
                }
                // The adapter reads messages on the main thread, so the page is added there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messages.addAll(0, page);
                    }
                });
                // The first batch holds the latest messages, so the list goes to the bottom. Later
                // pages are inserted at index 0, so the list goes to the top, where they were
                // placed.
                if (isFirst) {
                    isShowBottom = true;
                    isFirst = false;
                } else isShowBottom = false;
                // The receiver runs notifyDataSetChanged and setSelection, so the redraw goes
                // through this broadcast.
                Intent intent = new Intent(ACTION_REFRESH_MESSAGE_LIST);
                sendBroadcast(intent);

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };
    /**
     * Path of the file the camera writes to; set by createImageFile, saved in onSaveInstanceState
     * and restored in onCreate.
     */
    String mCurrentPhotoPath;
    /**
     * Listens for "send chat log" pushes and builds Messages the same way as the history reply,
     * also putting them at the front of messages.
     */
    private Emitter.Listener sendChatLog = new Emitter.Listener() {

        public void call(Object... args) {
            try {
                JsonObject obj = (JsonObject) parser.parse(args[0].toString());
                JsonArray arr = obj.getAsJsonArray("ChatLogs");

                Type type = new TypeToken<List<ChatLog>>() {
                }.getType();

                chatLogs = gson.fromJson(arr, type);
                final ArrayList<Message> page = new ArrayList<Message>();
                for (int i = chatLogs.size() - 1; i >= 0; i--) {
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
                    page.add(0, msg);
                }
                // The adapter reads messages on the main thread, so the page is added there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messages.addAll(0, page);
                    }
                });
                // isFirst is cleared just below, so its value is kept here to decide on the
                // forward after the broadcast.
                boolean first = isFirst;
                if (isFirst) {
                    isShowBottom = true;
                    isFirst = false;
                } else isShowBottom = false;
                Intent intent = new Intent(ACTION_REFRESH_MESSAGE_LIST);
                sendBroadcast(intent);

                // Forwarding or sharing waits until the server has pushed a chat log, so
                // chatRoomId has been filled from the private-room reply. It runs after the
                // first pushed batch only, so nothing is sent twice.
                if (first) forwardMessageOrShareImage();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * The list the adapter shows; it is changed only on the main thread, by the Runnables above
     * and by the receiver.
     */
    private ArrayList<Message> messages = new ArrayList<>();
    /**
     * Read by the receiver to choose between scrolling to the last row and scrolling to row 0.
     */
    private boolean isShowBottom = true;
    /**
     * A RESULT_OK for this request code closes the screen in onActivityResult.
     */
    private int REQUEST_FORWARD = 11;
    /**
     * Either the message to forward, taken from the launch extras, or the row last long-pressed
     * for the context menu.
     */
    private Message messageSelected = null;
    /**
     * Starts true, so with no launch extras the share block in onCreate is skipped; set false when
     * extras exist without a "MESSAGE".
     */
    private boolean isForwardMessage = true;
    /**
     * Read from the "SHARE_TYPE" extra: 1 is shared text, 2 one shared stream and 3 several
     * streams; any other value shares nothing.
     */
    private int shareType = -1;
    private String shareTypeText = null;
    private Uri shareTypeImage = null;
    private ArrayList<Uri> shareTypeImages = null;
    /**
     * Request codes matched in onActivityResult, one for the camera and one for the multiple-pick
     * gallery.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 111;
    private static final int REQUEST_CODE_PICK_PICTURE = 222;
    /** The Async Task attach new file. */
    private MH20_Chat_User_Activity.AttachFileTask attachFileTask;

    /**
     * Views, adapter and launch extras come first, then the receiver and Gson, and the socket
     * last, so the push listener is in place before the room request goes out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets back the camera target path saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
        setContentView(R.layout.mh20_chat_user);

        // This preference file holds ChatConfig.SOCKET_URL, from which the upload address is built
        // further down.
        sp = getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgAttach = (ImageView) findViewById(R.id.imgAttach);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        edit = (EditText) findViewById(R.id.editText1);
        imgSend = (ImageView) findViewById(R.id.imgSend);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        services = new WebServices(context);
        inflater = getLayoutInflater();

        // mListView and lv refer to the same list view.
        mListView = lv = (PullDownToRefreshListView) findViewById(R.id.listView1);
        adapter = new ChatAdapter();
        lv.setAdapter(adapter);
        lv.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {

            @Override
            public void onUpdateStart() {

            }

            @Override
            public void updateUI() {

            }

            // Runs when the list is pulled down. If no batch has arrived yet, chatLogs is empty
            // and nothing is requested. Otherwise history is requested with the first log of the
            // last batch as LastLogId, and the reply replaces chatLogs, so each pull continues
            // from the page before it.
            @Override
            public void updateBackground() {
                if (chatLogs.size() > 0) {
                    ChatLog l = chatLogs.get(0);
                    if (l != null) {
                        long lastLogId = l.getChatLogId();
                        loadHistory(chatRoomId, lastLogId);
                    }
                }

            }
        });
        registerForContextMenu(lv);
        // List positions are one ahead of messages: position 1 selects messages.get(0).
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                messageSelected = messages.get(arg2 - 1);
                lv.showContextMenu();
                return true;
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // A "MESSAGE" extra is a message to be forwarded once the room is known. A
        // "PROJECT_MEMBER_MODEL" extra names the other user and causes the signed-in user to be
        // read as user1.
        if (b != null) {
            messageSelected = (Message) b.getSerializable("MESSAGE");
            if (messageSelected != null) isForwardMessage = true;
            else isForwardMessage = false;

            ProjectMemberModel m = (ProjectMemberModel) b.getSerializable("PROJECT_MEMBER_MODEL");
            if (m != null) {
                txtTitle.setText(m.getUserName());
                avatarUser2 = m.getAvatar();
                userId2 = m.getUserId();
                userName2 = m.getUserName();
                txtTitle.setText(userName2);
                // The signed-in user is read only here, so user1 and the userId1 used by every
                // send are set only when a member is passed.
                user1 = MyUtils.getUserModelFromFile(context);
                userId1 = user1.getUserId();
                userName1 = user1.getUserName();
                avatarUser1 = user1.getAvatar();
            }

        }
        // Shared content is read only when no message is being forwarded; it is sent later by
        // forwardMessageOrShareImage.
        if (!isForwardMessage) {
            shareType = b.getInt("SHARE_TYPE", 0);
            switch (shareType) {
                case 1:
                    shareTypeText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    break;
                case 2:
                    shareTypeImage = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    break;
                case 3:
                    shareTypeImages = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    break;
                default:
                    break;
            }
        }
        // Blank or whitespace-only input is ignored; otherwise the trimmed text is sent with box
        // type 1 and the field is cleared.
        imgSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = edit.getText().toString()
                        .trim();
                if (!TextUtils.isEmpty(text)) {
                    sendMessage(text, chatRoomId, userId1, userId2, user1.getAvatar(), 1);
                    edit.setText("");
                }
            }
        });
        // The dialog offers the camera or the multiple-pick gallery; both results come back
        // through onActivityResult.
        imgAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAttachPicture().show();
            }
        });
        registerReceiver();
        gsonb = new GsonBuilder();
        gson = gsonb.create();
        parser = new JsonParser();

        // The socket comes from the application and is shared; the listener added below is removed
        // again in onDestroy.
        socket = ((MyApplication) getApplication()).getSocket();
        // Uploads go to /upload on the chat server, the host and port of the socket address.
        Uri socketUri = Uri.parse(sp.getString(ChatConfig.SOCKET_URL, ""));
        url = socketUri.getScheme() + "://" + socketUri.getEncodedAuthority() + "/upload";
        // The reply to the room request goes to getPrivateRoom and sets chatRoomId, which the
        // pushed-log handler then relies on when it forwards.
        try {

            // Listen for chat logs pushed by the server
            socket.on("send chat log", sendChatLog);
            // Call server to get room id
            JSONObject obj = new JSONObject();
            obj.put("UserId1", userId1);
            obj.put("UserId2", userId2);
            obj.put("OS", "Android");
            socket.emit("get private room", obj, getPrivateRoom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the room, the given LastLogId and the signed-in user; the reply goes to ackHistory,
     * which puts the page at the front of messages.
     */
    private void loadHistory(long roomid, long lastLogId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("RoomId", roomid);
            obj.put("LastLogId", lastLogId);
            obj.put("OS", "Android");
            obj.put("UserId", userId1);
            socket.emit("get room history", obj, ackHistory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends whatever the screen was opened with. An image message is forwarded by its ChatLogId
     * through "forward message" to this room, with the other user as destination data id and box
     * type 1; its content only has to be non-empty. A text message is sent again as a new message.
     * Without a message, the share type decides: text is sent as a message, and one stream or each
     * of several streams is uploaded by attachFile.
     */
    private void forwardMessageOrShareImage() {
        if (messageSelected != null) {
            if (messageSelected.isIsImage()) {
                String url = messageSelected.getContent();
                if (!TextUtils.isEmpty(url)) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("DestRoomId", chatRoomId);
                        obj.put("DestRoomName", userName2);
                        obj.put("DestBoxTypeId", 1);
                        obj.put("DestDataId", userId2);
                        obj.put("UserId", userId1);
                        obj.put("UserName", userName1);
                        obj.put("Avatar", avatarUser1);
                        obj.put("OS", "Android");
                        obj.put("ChatLogId", messageSelected.getChatLogId());
                        socket.emit("forward message", obj, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                String text = messageSelected.getContent();
                if (!TextUtils.isEmpty(text)) {
                    sendMessage(text, chatRoomId, userId1, userId2, user1.getAvatar(), 1);
                }
            }
        } else {
            switch (shareType) {
                case 1:
                    if (shareTypeText != null) {
                        sendMessage(shareTypeText, chatRoomId, userId1, userId2, user1.getAvatar(), 1);
                    }
                    break;

                case 2:
                    if (shareTypeImage != null) {
                        attachFile(shareTypeImage);
                    }
                    break;
                case 3:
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
     * Prepare file then call AsyncTask to attach new file.
     *
     * @param uri Uri of file
     */
    private void attachFile(Uri uri) {
        // Only the first row's DATA column is read, as a file-system path. The upload task needs a
        // path, not a Uri, so a Uri with no row or no DATA column is not sent.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String path = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        cursor.close();
        // A path is uploaded only while MyUtils.checkInternetConnection reports a connection;
        // otherwise the file is skipped without notice. The thread pool lets several uploads run
        // at the same time.
        if (path != null && MyUtils.checkInternetConnection(context)) {
            new MH20_Chat_User_Activity.AttachFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
        }
    }

    /**
     * Emits "send message" with no acknowledgement, so nothing is added to messages here. RoomName
     * is the other user's name, and every caller passes box type 1 and the other user as dataId.
     */
    private void sendMessage(String text, long roomId, long userId, long dataId, String avatar, int boxTypeId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("RoomId", roomId);
            obj.put("BoxTypeId", boxTypeId);
            obj.put("UserId", userId);
            obj.put("DataId", dataId);
            obj.put("UserName", userName1);
            obj.put("Avatar", avatar);
            obj.put("Content", text);
            obj.put("OS", "Android");
            obj.put("RoomName", userName2);
            socket.emit("send message", obj, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One receiver handles all three actions; MyUtils.registerReceiver is called once per action,
     * each time with the same receiver and its own filter.
     */
    private void registerReceiver() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                Bundle b = intent.getExtras();
                // With isShowBottom set, the last row is selected; otherwise row 0 is selected,
                // where older history was just inserted.
                if (intent.getAction().equals(ACTION_REFRESH_MESSAGE_LIST)) {
                    adapter.notifyDataSetChanged();
                    if (isShowBottom) {
                        lv.setSelection(messages.size() - 1);
                    } else {
                        lv.setSelection(0);
                    }

                }
                if (intent.getAction().equals(ACTION_ADD_NEW_MESSAGE)) {
                    if (b != null) {
                        Message m = (Message) b.getSerializable("MESSAGE");
                        if (m != null) {
                            // Messages for other rooms are dropped. A match is appended at the end
                            // and shown at the bottom through another refresh broadcast.
                            if (m.getRoomId() == chatRoomId) {

                                messages.add(m);
                                isShowBottom = true;
                                Intent in = new Intent(MH20_Chat_User_Activity.ACTION_REFRESH_MESSAGE_LIST);
                                sendBroadcast(in);
                            }
                        }
                    }
                }
                if (intent.getAction().equals(ACTION_FINISH)) {
                    finish();
                }

            }
        };

        IntentFilter filter = new IntentFilter(MH20_Chat_User_Activity.ACTION_REFRESH_MESSAGE_LIST);
        MyUtils.registerReceiver(this, receiver, filter);

        IntentFilter filterNewMessage = new IntentFilter(MH20_Chat_User_Activity.ACTION_ADD_NEW_MESSAGE);
        MyUtils.registerReceiver(this, receiver, filterNewMessage);

        IntentFilter filterFinish = new IntentFilter(ACTION_FINISH);
        MyUtils.registerReceiver(this, receiver, filterFinish);
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver and the push listener, then resets the static room id held by
        // MH19_Chat_Tabs_Activity to 0.
        unregisterReceiver(receiver);
        super.onDestroy();
        socket.off("send chat log", sendChatLog);
        MH19_Chat_Tabs_Activity.roomIdSelected = 0;
    }

    /**
     * Adapter over messages, with positions as item ids. Each row shows an image, the file view or
     * text. A row is laid out as outgoing or incoming by comparing its sender with userId1.
     */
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
            return arg0;
        }

        @Override
        public View getView(int arg0, View convertView, ViewGroup arg2) {
            ChatHolder holder = null;
            // New rows keep their views in a ChatHolder tag and recycled rows reuse it, so each
            // visibility and listener below is set again on every bind.
            if (convertView == null) {
                holder = new ChatHolder();
                convertView = inflater.inflate(R.layout.mh20_chat_user_row, null);
                holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
                holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
                holder.txt1 = (TextView) convertView.findViewById(R.id.txt1);
                holder.txt2 = (EmojiconTextView) convertView.findViewById(R.id.txt2);
                holder.txt3 = (TextView) convertView.findViewById(R.id.txt3);
                holder.linear1 = (LinearLayout) convertView.findViewById(R.id.linear1);
                holder.linear2 = (LinearLayout) convertView.findViewById(R.id.linear2);

                // use Library Glide
                GlideUtils.Companion.loadImage(holder.img1, avatarUser2, 70, true);

                convertView.setTag(holder);
            } else {
                holder = (ChatHolder) convertView.getTag();
            }
            final Message m = messages.get(arg0);
            if (m != null) {

                // Content that MyUtils.isImageUrl accepts turns the message into an image message
                // in place, with the content also used as the full-size image.
                if (MyUtils.isImageUrl(m.getContent())) {
                    m.setIsImage(true);
                    m.setFullImage(m.getContent());
                }
                // The image view is registered for the context menu on each bind; its long-press
                // listener below opens that menu.
                registerForContextMenu(holder.img2);
                holder.txt1.setText(m.getUserName());
                if (m.isIsImage()) {
                    holder.txt2.setVisibility(View.GONE);
                    holder.img2.setVisibility(View.VISIBLE);

                    Log.e("tag", "file : " + m.getContent());
                    // use Glide
                    GlideUtils.Companion.loadImage(holder.img2, m.getContent(), 200, false, R.drawable.no_media);
                    // A tap opens the full-size image through MyUtils.openFile; any exception from
                    // it is only printed.
                    holder.img2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                String url = m.getFullImage();
                                MyUtils.openFile(context, url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    final ChatHolder h = holder;
                    // A long press on the image stores this row's message as messageSelected
                    // before opening the menu, so the menu actions act on it.
                    holder.img2.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            messageSelected = m;
                            openContextMenu(h.img2);
                            return true;
                        }
                    });
                } else if (m.isIsFile()) {
                    // File messages show the image view in place of the text.
                    holder.txt2.setVisibility(View.GONE);
                    holder.img2.setVisibility(View.VISIBLE);
                } else {
                    holder.txt2.setVisibility(View.VISIBLE);
                    holder.img2.setVisibility(View.GONE);
                }
                // Own messages hide the avatar with INVISIBLE, which keeps its space, use the
                // outgoing bubble and sit on the right. Other messages show the avatar, use the
                // incoming bubble and sit on the left.
                if (m.getUserId() == userId1) {
                    holder.img1.setVisibility(View.INVISIBLE);
                    holder.linear2.setBackgroundResource(R.drawable.bg_msg_outgoing);
                    holder.linear1.setGravity(Gravity.RIGHT);
                } else {
                    holder.img1.setVisibility(View.VISIBLE);
                    holder.linear2.setBackgroundResource(R.drawable.bg_msg_incoming);
                    holder.linear1.setGravity(Gravity.LEFT);
                }

                String html = Utils.textToHtmlConvertingURLsToLinks(m.getContent());
                holder.txt2.setText(Html.fromHtml(html));
                Linkify.addLinks(holder.txt2, Linkify.ALL);
                holder.txt2.setText(m.getContent());

                // The date text comes from MyUtils.getDateChat applied to the message's creation
                // date.
                String date = MyUtils.getDateChat(m.getCreateDate());
                holder.txt3.setText(date);
            }
            return convertView;
        }

        class ChatHolder {
            ImageView img1, img2;
            TextView txt1;
            EmojiconTextView txt2;
            TextView txt3;
            LinearLayout linear1, linear2;
        }
    }

    /**
     * The positive button opens the camera and the negative one the gallery picker; each one
     * dismisses the dialog.
     */
    private Dialog dialogAttachPicture() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.attach_file));

        builder.setPositiveButton(getResources().getString(R.string.take_new_image), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                takePictureIntent();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.pick_image_from_gallery), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The picker returns the chosen paths in the "all_path" string array extra, which
                // onActivityResult reads.
                Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
                startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE);
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * The camera starts only when some app can take the picture and a target path was made. The
     * FileProvider Uri lets that app write the full-size photo to mCurrentPhotoPath.
     */
    private void takePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "fensatec.teamwork.provider", photoFile));
                takePictureIntent.putExtra("return-data", true);
                startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path if the activity is recreated while the camera app is in
        // front.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    /**
     * Builds a path in the public Pictures directory named JPEG_, then the current time as
     * yyyyMMdd_HHmmss, then _.jpg, so two shots in the same second get the same path. Only the
     * File object is made; nothing is created on disk here.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + imageFileName + ".jpg";
        File image = null;
        try {
            image = new File(filePath);
            // Save a file: path for use with ACTION_VIEW intents
            mCurrentPhotoPath = image.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Each request code is checked on its own, and a result other than RESULT_OK does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FORWARD && resultCode == Activity.RESULT_OK) {
            finish();
        }
        if (requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode == RESULT_OK) {
            // The photo is uploaded by a new task only if no task exists or the last one has
            // finished; a result that arrives while an upload is running is not uploaded.
            if (attachFileTask == null) {
                attachFileTask = new MH20_Chat_User_Activity.AttachFileTask();
                attachFileTask.execute(mCurrentPhotoPath);
            } else if (attachFileTask.getStatus() == AsyncTask.Status.FINISHED) {
                attachFileTask = new MH20_Chat_User_Activity.AttachFileTask();
                attachFileTask.execute(mCurrentPhotoPath);
            }
        }
        if (requestCode == REQUEST_CODE_PICK_PICTURE && resultCode == RESULT_OK) {
            // Every picked path starts its own upload on the thread pool, so several pictures
            // upload in parallel.
            String[] all_path = data.getStringArrayExtra("all_path");
            ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();
            for (String string : all_path) {
                CustomGallery item = new CustomGallery();
                item.sdcardPath = string;
                dataT.add(item);

                Log.e("This", "File:" + string);
                new AttachFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, string);
            }
        }
    }

    private PullDownToRefreshListView mListView;

    /**
     * Every registered view gets the same menu; the chosen item acts on messageSelected in
     * onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_context, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemCopy:
                if (messageSelected != null) {
                    copy(messageSelected.getContent());
                }
                break;

            // The selected content is sent again into this room as text; for an image message that
            // content is the image address.
            case R.id.itemForwardInHere:
                if (messageSelected != null) {
                    String text = messageSelected.getContent();
                    if (!TextUtils.isEmpty(text)) {
                        sendMessage(text, chatRoomId, userId1, userId2, user1.getAvatar(), 1);
                    }
                }
                break;

            // The message goes back with ACTION_LABEL 10 and the screen closes. setResult delivers
            // to whatever started this activity for a result, not to the class named in the
            // Intent.
            case R.id.itemForwardInMyXteam:
                if (messageSelected != null) {
                    Intent intent = new Intent(context, MH19_Chat_Tabs_Activity.class);
                    intent.putExtra("MESSAGE", messageSelected);
                    intent.putExtra("ACTION_LABEL", 10);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @SuppressWarnings("deprecation")
    private void copy(String text) {

        // Below API 11 the older text clipboard is used; from API 11 on, the text is set as
        // plain-text ClipData labelled "Copied Text".
        if (Build.VERSION.SDK_INT < 11) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Class AttachFileTask using  {@link AsyncTask} to attach file.
     */
    private class AttachFileTask extends AsyncTask<String, Void, ReturnResult> {

        /**
         * client is built in onPreExecute on the main thread and used afterwards by
         * doInBackground.
         */
        private ProgressDialog dialog = null;
        private HttpClient client;

        /**
         * The connection and read timeouts are both 20000 ms, which is 20 seconds.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 20000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 20000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            client = new DefaultHttpClient(httpParameters);
        }


        /**
         * Uploads one file path. If no user model is stored, nothing is sent and null is returned.
         * The file goes as the "file" part typed image/jpeg, with the sender, the room, box type 1
         * and the other user as data id as text parts. Only status 200 yields a ReturnResult.
         */
        @Override
        protected ReturnResult doInBackground(String... params) {
            String filePath = params[0];
            UserModel u = MyUtils.getUserModelFromFile(context);
            if (u != null) {
                try {
                    File imgfile = new File(filePath);

                    // Posts to url, the /upload address built in onCreate from the socket address.
                    HttpPost httpPost = new HttpPost(url);
                    MyMultipartEntity multipartEntity = new MyMultipartEntity(
                            new MyMultipartEntity.ProgressListener() {
                                public void transferred(long num) {
                                }
                            });

                    multipartEntity.addPart("file", new FileBody(imgfile, "image/jpeg"));
                    multipartEntity.addPart("userId", new StringBody(String.valueOf(userId1)));
                    multipartEntity.addPart("userName", new StringBody(String.valueOf(u.getUserName())));
                    multipartEntity.addPart("avatar", new StringBody(String.valueOf(u.getAvatar())));
                    multipartEntity.addPart("roomId", new StringBody(String.valueOf(chatRoomId)));
                    multipartEntity.addPart("boxTypeId", new StringBody(String.valueOf(1)));
                    multipartEntity.addPart("dataId", new StringBody(String.valueOf(userId2)));

                    httpPost.setEntity(multipartEntity);
                    // FirebasePerfHttpClient.execute runs the request on client.
                    HttpResponse response = FirebasePerfHttpClient.execute(client, httpPost);
                    int statusCode = response.getStatusLine()
                            .getStatusCode();
                    // A 200 response body is read in full and only logged; any other status, and
                    // any protocol or I/O error, falls through to null.
                    if (statusCode == 200) {
                        Log.d("DEBUG", EntityUtils.toString(response.getEntity()));
                        return new ReturnResult();
                    } else
                        Log.d("DEBUG", "HTTP Fail, Response Code: " + statusCode);

                } catch (ClientProtocolException e) {

                    e.printStackTrace();

                } catch (IOException e) {

                    e.printStackTrace();

                }

            }
            // A failed or skipped upload returns null, so onPostExecute shows no success.
            return null;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            // The success toast is shown only when the server accepted the upload.
            if (result != null) MyUtils.showToast(context, R.string.upload_success);
        }

    }
}
