/*
 * Shows a group chat room's members and lets the current user add a friend, leave the room or mute
 * it, all through events sent on the application's shared Socket.IO connection. onCreate reads the
 * room id, name, type and notify flag from the intent, then initSocket loads the member list and
 * the user's room config, while a thread-pool task loads the friend list that feeds the search
 * suggestions. Socket acks arrive off the main thread, so their results reach the views through
 * runOnUiThread or through broadcasts caught by one receiver registered for the four ACTION_
 * constants, whose onReceive runs on the main thread. The socket, Gson and parser fields are set
 * only in initSocket, which runs only when the intent has extras, so the add, leave and mute paths
 * depend on it.
 */
package fensatec.myxteam.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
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

import fensatec.myxteam.database.realm.MyApplication;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.chat.ChatRoom;
import fensatec.myxteam.objects.chat.ConfigUserRoom;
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

public class MH23_Chat_Group_Detail extends Activity {
    private Activity context = this;
    private LayoutInflater inflater;
    private WebServices services;
    private SharedPreferences sp;
    private UserModel user;
    private ImageView imgBack;
    private AutoCompleteTextView editSearch;
    private Button btnAdd, btnLeft;
    private CheckBox cbMute;
    private ListView lv;

    /**
     * Broadcast actions sent from socket ack callbacks and handled by the receiver built in
     * registerReceiver, which moves view updates onto the main thread.
     */
    public static final String ACTION_REFRESH_LIST = "ACTION_REFRESH_LIST";
    public static final String ACTION_SHOW_HIDE_BOTTOM = "ACTION_SHOW_HIDE_BOTTOM";
    public static final String ACTION_AFTER_ADD_MEMBER = "ACTION_AFTER_ADD_MEMBER";
    public static final String ACTION_IS_PUSH_NOTIFY = "ACTION_IS_PUSH_NOTIFY";


    private UserAdapter adapter;
    private UserAdapterSuggest adapterSuggest;
    /**
     * Set when a suggestion is picked and cleared as soon as its add request is built, so it holds
     * at most one pending pick.
     */
    private ProjectMemberModel userSelected;

    /**
     * These three values come from the intent extras and are copied into every room event this
     * screen sends.
     */
    private long chatRoomId = 0;
    private String chatRoomName = "";
    private int roomTypeId = 0;

    /**
     * Member rows as the server returns them; UserAdapter reads this list directly, so it is
     * replaced or changed only inside runOnUiThread.
     */
    private ArrayList<ChatRoom> chatRoom = new ArrayList<>();
    private String url = "";
    private Socket socket;

    private GsonBuilder gsonb;
    private Gson gson;
    private JsonParser parser;
    private BroadcastReceiver receiver;

    /**
     * users holds the full friend list from GetFriendList; userFilter is the subset the suggestion
     * adapter shows, and the item-click listener indexes into it.
     */
    private ArrayList<ProjectMemberModel> users = new ArrayList<>();
    private ArrayList<ProjectMemberModel> userFilter = new ArrayList<>();
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh23_chat_group_detail);

        services = new WebServices(context);

        inflater = getLayoutInflater();
        sp = getSharedPreferences(getResources().getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        editSearch = (AutoCompleteTextView) findViewById(R.id.editText1);
        btnAdd = (Button) findViewById(R.id.button1);
        btnLeft = (Button) findViewById(R.id.button2);
        btnLeft.setVisibility(View.GONE);
        cbMute = (CheckBox) findViewById(R.id.checkBox1);

        lv = (ListView) findViewById(R.id.listView1);
        lv.setItemsCanFocus(true);
        adapter = new UserAdapter();
        lv.setAdapter(adapter);

        user = MyUtils.getUserModelFromFile(context);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless a suggestion was picked; typing an email by hand does not
                // set userSelected.
                if (userSelected != null) {
                    final long userId = userSelected.getUserId();
                    // Cleared before the emit, so more taps send nothing until another suggestion
                    // is picked.
                    userSelected = null;
                    final JSONObject obj = new JSONObject();
                    try {
                        obj.put("ChatRoomId", chatRoomId);
                        obj.put("UserId", user.getUserId());
                        obj.put("UserName", user.getUserName());
                        obj.put("Avatar", user.getAvatar());
                        obj.put("RoomName", chatRoomName);
                        obj.put("RoomTypeId", roomTypeId);
                        // The sender fields describe the current user, while InviteUserId is the
                        // picked friend.
                        obj.put("InviteUserId", userId);
                        obj.put("OS", "Android");

                        socket.emit("add room member", obj, new Ack() {
                            @Override
                            public void call(Object... args) {
                                try {
                                    // Socket.IO runs ack callbacks off the UI thread, so the
                                    // member is added to the list on the main thread, and the
                                    // receiver then touches the other views there.
                                    JsonArray objRoom = (JsonArray) parser
                                            .parse(args[0].toString());
                                    Type listType = new TypeToken<List<ChatRoom>>() {
                                    }.getType();

                                    ArrayList<ChatRoom> chatRoomTemp = gson.fromJson(
                                            objRoom, listType);
                                    // The reply is a list, and its first element is taken as the
                                    // new member and put at the top; an empty reply throws here,
                                    // is caught below, and no success broadcast goes out.
                                    final ChatRoom member = chatRoomTemp.get(0);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            chatRoom.add(0, member);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });

                                    // Sent from the socket thread; the receiver clears the search
                                    // box and shows the success toast on the main thread.
                                    Intent intent = new Intent(ACTION_AFTER_ADD_MEMBER);
                                    sendBroadcast(intent);

                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The leave request is sent only if the positive button of this dialog is pressed.
                dialogLeftRoom("B\u1ea1n mu\u1ed1n r\u1eddi kh\u1ecfi nh\u00f3m chat n\u00e0y?");
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Without extras the room fields keep their defaults and initSocket never runs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            chatRoomId = extras.getLong("ROOM_ID", 0);
            chatRoomName = extras.getString("ROOM_NAME", "");
            roomTypeId = extras.getInt("ROOM_TYPE_ID", 4);
            // The checkbox means "muted", the inverse of push notification
            int isPushNotifyTemp = extras.getInt("IS_PUSH_NOTIFY", 1);
        	boolean isPushNotify = (isPushNotifyTemp == 1) ? false : true;
            cbMute.setChecked(isPushNotify);

            // Needs chatRoomId and user, both already set above, because it sends them in its
            // first events.
            initSocket();
        }

        registerReceiver();

        adapterSuggest = new UserAdapterSuggest();
        editSearch.setAdapter(adapterSuggest);

        // Without a connection showThongBao is called and the suggestion list stays empty.
        if (MyUtils.checkInternetConnection(context)) {
            new GetFriendList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            MyUtils.showThongBao(context);
        }

        editSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts within the filtered suggestions, so it indexes userFilter rather
                // than users; the picked email fills the box and the pick is kept for the add
                // button.
                final ProjectMemberModel user = userFilter.get(position);
                editSearch.setText(user.getEmail());
                userSelected = user;
            }
        });

        // Attached after the initial setChecked from the extras, so that starting value is not
        // sent back to the server.
        cbMute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (MyUtils.checkInternetConnection(context)) {
                    // The checkbox state is inverted into the push flag, so checking the box
                    // (muted) sends IsPushNotify false.
                    setConfigUserRoom(chatRoomId, user.getUserId(), (isChecked) ? false : true);
                } else {
                    MyUtils.showThongBao(context);
                }
            }
        });
    }

    /**
     * Creates the Gson tools the ack callbacks use, asks the server for the room's members, then
     * asks for the user's config for this room.
     */
    private void initSocket() {
        gsonb = new GsonBuilder();
        gson = gsonb.create();
        parser = new JsonParser();

        // The socket comes from the application object; this activity does not connect or close it
        // here.
        socket = ((MyApplication) getApplication()).getSocket();

        JSONObject obj;
        try {
            obj = new JSONObject();
            obj.put("ChatRoomId", chatRoomId);
            obj.put("OS", "Android");

            socket.emit("get chat room", obj, new Ack() {
                @Override
                public void call(Object... args) {
                    try {
                        // A reply that is not a JSON array fails this cast and is caught by the
                        // generic catch, leaving the list unchanged.
                        JsonArray objRoom = (JsonArray) parser
                                .parse(args[0].toString());
                        Type listType = new TypeToken<List<ChatRoom>>() {
                        }.getType();

                        // The reply replaces the whole member list that UserAdapter reads; this
                        // runs on the socket thread, so the swap and the adapter's notice are done
                        // together on the main thread.
                        final ArrayList<ChatRoom> chatRoomTemp = gson.fromJson(objRoom, listType);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chatRoom = chatRoomTemp;
                                adapter.notifyDataSetChanged();
                            }
                        });
                        // The first member flagged as owner is used; any later owner flag is
                        // ignored.
                        ChatRoom r = null;
                        for (ChatRoom c : chatRoomTemp) {
                            if (c.isIsOwner()) {
                                r = c;
                                break;
                            }
                        }

                        // If the owner's id equals the current user's, isShow is false and the
                        // leave button stays hidden, so the owner never sees it; with no owner in
                        // the list no broadcast goes out and the button keeps the GONE state set
                        // in onCreate.
                        if (r != null) {
                            if (r.getUserId() == user.getUserId()) {
                                Intent intentDestroy = new Intent(ACTION_SHOW_HIDE_BOTTOM);
                                intentDestroy.putExtra("isShow", false);
                                sendBroadcast(intentDestroy);
                            } else {
                                Intent intentDestroy = new Intent(ACTION_SHOW_HIDE_BOTTOM);
                                intentDestroy.putExtra("isShow", true);
                                sendBroadcast(intentDestroy);
                            }
                        }

                        Intent intent = new Intent(ACTION_REFRESH_LIST);
                        sendBroadcast(intent);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Sent right after the first request, without waiting for its reply; the two replies
            // can arrive in either order.
            getConfigUserRoom(chatRoomId, user.getUserId());

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * One receiver serves all four actions, each checked by its own if, and runs on the main
     * thread, so it can touch views that the socket callbacks cannot.
     */
    private void registerReceiver() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if (intent.getAction().equals(ACTION_REFRESH_LIST)) {
                    adapter.notifyDataSetChanged();
                }

                if (intent.getAction().equals(ACTION_SHOW_HIDE_BOTTOM)) {
                    if (bundle != null) {
                        // A missing extra counts as false, which hides the button.
                        boolean b = bundle.getBoolean("isShow", false);
                        if (b) {
                            btnLeft.setVisibility(View.VISIBLE);
                        } else {
                            btnLeft.setVisibility(View.GONE);
                        }
                    }
                }

                if (intent.getAction().equals(ACTION_AFTER_ADD_MEMBER)) {
                    MyUtils.showToast(MH23_Chat_Group_Detail.this,
                            "Th\u00eam th\u00e0nh c\u00f4ng!");
                    editSearch.setText("");
                    adapter.notifyDataSetChanged();
                }

                if (intent.getAction().equals(ACTION_IS_PUSH_NOTIFY)) {
                    if (bundle != null) {
                        // A missing extra counts as push enabled, so the box ends up unchecked.
                        boolean b = bundle.getBoolean("IS_PUSH_NOTIFY", true);
                        cbMute.setChecked(!b);
                        MyUtils.showToastDebug(context, "get " + b);
                    }
                }
            }
        };

        MyUtils.registerReceiver(this, receiver, new IntentFilter(ACTION_REFRESH_LIST));
        MyUtils.registerReceiver(this, receiver, new IntentFilter(ACTION_AFTER_ADD_MEMBER));
        MyUtils.registerReceiver(this, receiver, new IntentFilter(ACTION_SHOW_HIDE_BOTTOM));
        MyUtils.registerReceiver(this, receiver, new IntentFilter(ACTION_IS_PUSH_NOTIFY));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Shows the confirmation dialog built from the dialog_thongbao layout with the given message;
     * only the positive button calls leftRoom.
     */
    private void dialogLeftRoom(String message) {
        View view = getLayoutInflater().inflate(R.layout.dialog_thongbao, null);
        TextView tvThongBao = (TextView) view.findViewById(R.id.tvThongBao);

        tvThongBao.setText(message);

        new AlertDialog.Builder(context)
                .setTitle(getResources().getString(R.string.notify))
                .setView(view)
                .setPositiveButton(getResources().getString(R.string.left),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                leftRoom();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Sends a removal in which the current user is both the actor and the removed member, then
     * leaves the screen once the server acks.
     */
    private void leftRoom() {
        final JSONObject obj = new JSONObject();
        try {
            obj.put("ChatRoomId", chatRoomId);
            obj.put("UserId", user.getUserId());
            obj.put("UserName", user.getUserName());
            obj.put("Avatar", user.getAvatar());
            obj.put("RoomName", chatRoomName);
            obj.put("RoomTypeId", roomTypeId);
            obj.put("RemoveUserId", user.getUserId());
            obj.put("OS", "Android");

            socket.emit("remove room member", obj, new Ack() {
                @Override
                public void call(Object... args) {
                    try {

                        // This action is not one of this class's constants, so this activity's own
                        // receiver ignores it; it carries the room id for other receivers.
                        Intent intent = new Intent("ACTION_LEFT_ROOM");
                        intent.putExtra("ROOM_ID", chatRoomId);
                        sendBroadcast(intent);

                        // Also signals the MH21 activity's finish action before this screen closes
                        // itself.
                        Intent intent2 = new Intent(MH21_Chat_Group_And_User_Activity.ACTION_FINISH);
                        sendBroadcast(intent2);
                        finish();

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The update is sent with a null ack, so no reply is read and the checkbox is not changed back
     * if the server rejects it.
     */
    private void setConfigUserRoom(final long chatRoomId, final long userId, boolean isPush) {
        MyUtils.showToastDebug(context, "set " + isPush);
        JSONObject obj = new JSONObject();
        try {
            obj.put("ChatRoomId", chatRoomId);
            obj.put("UserId", userId);
            obj.put("IsPushNotify", isPush);
            obj.put("OS", "Android");

            socket.emit("set config user room", obj, null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply must be a single JSON object; it is mapped to ConfigUserRoom and its push flag is
     * broadcast so the receiver can set the checkbox on the main thread.
     */
    private void getConfigUserRoom(long chatRoomId, long userId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ChatRoomId", chatRoomId);
            obj.put("UserId", userId);
            obj.put("OS", "Android");

            socket.emit("get config user room", obj, new Ack() {
                @Override
                public void call(Object... args) {
                    try {
                        JsonObject objConfig = (JsonObject) parser
                                .parse(args[0].toString());

                        ConfigUserRoom config = gson.fromJson(objConfig, ConfigUserRoom.class);
                        // A null config sends no broadcast, leaving the checkbox as the intent
                        // extras set it.
                        if (config != null) {
                            boolean isPushNotify = config.getIsPushNotify();
                            Intent intent = new Intent(ACTION_IS_PUSH_NOTIFY);
                            intent.putExtra("IS_PUSH_NOTIFY", isPushNotify);
                            sendBroadcast(intent);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches a member row's views in the row's tag so recycled rows skip findViewById.
     */
    class UserHolder {
        ImageView img1, img2;
        RobotoTextView txt1, txt2;
    }

    /**
     * Renders chatRoom as the member list; getCount and getView read the activity's field each
     * time, so replacing the list and calling notifyDataSetChanged is enough to redraw.
     */
    private class UserAdapter extends BaseAdapter implements Filterable {
        /**
         * Avatar size in pixels, read once from the dimension resource when the adapter is built
         * and passed to every image load.
         */
        int size = getResources().getDimensionPixelSize(R.dimen.avatar_size_medium);
        private ValueFilter valueFilter;

        public UserAdapter() {
        }

        @Override
        public int getCount() {
            return chatRoom.size();
        }

        @Override
        public Object getItem(int position) {
            return chatRoom.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when a member is inserted at the top.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserHolder holder;
            // A new row is inflated and its holder built only when no recycled view is supplied;
            // otherwise the holder is taken from the tag.
            if (convertView == null) {
                holder = new UserHolder();
                convertView = inflater.inflate(
                        R.layout.mh23_chat_group_detail_row, null);

                holder.img1 = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.img2 = (ImageView) convertView.findViewById(R.id.imageView2);
                holder.txt1 = (RobotoTextView) convertView.findViewById(R.id.textView1);
                holder.txt2 = (RobotoTextView) convertView.findViewById(R.id.textView2);
                convertView.setTag(holder);
            } else {
                holder = (UserHolder) convertView.getTag();
            }

            ChatRoom r = chatRoom.get(position);
            if (r != null) {
                String name = r.getUserName();
                String email = r.getEmail();
                String avatar = r.getAvatar();

                holder.txt1.setText(name);
                holder.txt2.setText(email);

                // Loads the member's avatar into the first image at the resource-defined size; the
                // second image is never set here.
                GlideUtils.Companion.loadImage(holder.img1, avatar, size);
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
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
            }

        }
    }

    /**
     * Cached views for one suggestion row.
     */
    class UserHolderSuggest {
        ImageView img1;
        TextView txt1, txt2;
    }

    /**
     * Backs the search AutoCompleteTextView, which runs this adapter's filter as the user types
     * and lists the matches from userFilter.
     */
    private class UserAdapterSuggest extends BaseAdapter implements Filterable {
        private ValueFilter valueFilter;

        public UserAdapterSuggest() {
            // Builds the filter up front so getFilter returns the same instance each time.
            getFilter();
        }

        @Override
        public int getCount() {
            return userFilter.size();
        }

        @Override
        public ProjectMemberModel getItem(int position) {
            return userFilter.get(position);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserHolderSuggest holder;
            if (convertView == null) {
                holder = new UserHolderSuggest();
                convertView = inflater.inflate(
                        R.layout.mh23_chat_group_detail_row_suggest, null);
                holder.img1 = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.txt1 = (TextView) convertView.findViewById(R.id.textView1);
                holder.txt2 = (TextView) convertView.findViewById(R.id.textView2);
                convertView.setTag(holder);
            } else {
                holder = (UserHolderSuggest) convertView.getTag();
            }

            ProjectMemberModel user = userFilter.get(position);
            if (user != null) {
                holder.txt1.setText(user.getUserName());
                holder.txt2.setText(user.getEmail());

                String avatar = user.getAvatar();
                // Suggestion avatars load at a fixed size of 60 with the extra true option, unlike
                // member rows, which use the dimension resource.
                GlideUtils.Companion.loadImage(holder.img1, avatar, 60, true);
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

            /**
             * Runs on the filter's worker thread and reads users without copying it.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty query matches everyone, and results point at users itself.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<ProjectMemberModel> filterList = new ArrayList<ProjectMemberModel>();
                    for (int i = 0; i < users.size(); i++) {
                        ProjectMemberModel user = users.get(i);
                        if (user != null) {

                            // Names are compared with accents removed from both the name and the
                            // query. Both sides are lowercased. A null name or email throws.
                            if (MyUtils
                                    .getUnsignedString(
                                            user.getUserName().toString().toLowerCase())
                                    .contains(
                                            MyUtils.getUnsignedString(constraint.toString().toLowerCase()))
                                    || user.getEmail().toLowerCase().contains(
                                    constraint.toString().toLowerCase())) {
                                filterList.add(users.get(i));
                            }

                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = users.size();
                    // Because the same list object is returned, after an empty query userFilter
                    // and users are one list.
                    results.values = users;
                }
                return results;
            }

            /**
             * Runs on the main thread; swapping userFilter here keeps the suggestion list and the
             * item-click lookup in step.
             */
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                userFilter = (ArrayList<ProjectMemberModel>) results.values;
                notifyDataSetChanged();
            }

        }
    }

    /**
     * Loads the user's friend list on a pool thread and hands it to the suggestion adapter on the
     * main thread.
     */
    private class GetFriendList extends AsyncTask<Void, Void, ReturnResult> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            // The web service call blocks, which is why it runs in doInBackground.
            return services.GetUserFriendList();
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);

            if (result != null) {
                // Error code 0 is treated as success; any other code shows the server's message
                // and leaves the suggestions empty.
                if (result.getErrorCode() == 0) {
                    users = (ArrayList<ProjectMemberModel>) result.getData();

                    // userFilter is filled with every friend so suggestions work before the first
                    // filter pass; it is appended to, not replaced.
                    userFilter.addAll(users);
                    adapterSuggest.notifyDataSetChanged();

                } else {
                    Toast.makeText(context, result.getErrorMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result means no reply was received, and a fixed message from the string
                // resources is shown.
                Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
