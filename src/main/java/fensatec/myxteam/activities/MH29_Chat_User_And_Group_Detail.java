/*
 * Shows the details of one chat room, whose id, name and type arrive as intent extras, and keeps
 * them in step with the chat server over the shared socket.io connection. onCreate binds the views
 * and shows or hides the private-room and group sections by room type. It then asks the server for
 * the member list and for the current user's push setting. Each acknowledgement arrives off the
 * main thread and is moved onto it with runOnUiThread before any view changes. The member list in
 * chatRoom is shared: getChatRoom replaces it, addRoomMember prepends to it, MemberAdapter renders
 * it and the add-member picker receives it.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import fensatec.myxteam.chat.BoxType;
import fensatec.myxteam.chat.MH19_Chat_Tabs_Activity;
import fensatec.myxteam.chat.MH21_Chat_Group_And_User_Activity;
import fensatec.myxteam.database.realm.MyApplication;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.chat.ChatRoom;
import fensatec.myxteam.objects.chat.ConfigUserRoom;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.views.NonScrollListView;
import fensatec.teamwork.R;

import io.socket.client.Ack;
import io.socket.client.Socket;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail of a chat room: the other user of a private room, or the members of a group, project or
 * workspace room; push notification switch, room files, add member and leave for groups.
 */
public class MH29_Chat_User_And_Group_Detail extends Activity {

    /**
     * Request code that onActivityResult matches to recognise the add-member picker's reply.
     */
    private static final int REQUEST_ADD_MEMBER = 10;

    @BindView(R.id.imgBack)
    ImageView imgBack;
    @BindView(R.id.txtTitle)
    RobotoTextView txtTitle;
    @BindView(R.id.imageView1)
    ImageView img1;
    @BindView(R.id.imageView2)
    ImageView img2;
    @BindView(R.id.imageView3)
    ImageView img3;
    @BindView(R.id.textView1)
    RobotoTextView txt1;
    @BindView(R.id.textView2)
    RobotoTextView txt2;
    @BindView(R.id.textView3)
    RobotoTextView txt3;
    @BindView(R.id.textView4)
    RobotoTextView txt4;
    @BindView(R.id.linearAddMember)
    LinearLayout linearAddMember;
    @BindView(R.id.textView5)
    RobotoTextView txt5;
    @BindView(R.id.textView6)
    RobotoTextView txt6;
    @BindView(R.id.textView7)
    RobotoTextView txt7;
    @BindView(R.id.switch1)
    Switch mSwitch;
    @BindView(R.id.linear1)
    LinearLayout linear1;
    @BindView(R.id.linear2)
    LinearLayout linear2;
    @BindView(R.id.linear3)
    LinearLayout linear3;
    @BindView(R.id.linear4)
    LinearLayout linear4;
    @BindView(R.id.listView1)
    NonScrollListView lv;
    @BindView(R.id.scrollView2)
    ScrollView scrollView;

    /**
     * The activity itself, kept in a field so the anonymous listeners and callbacks can pass it as
     * a Context.
     */
    private Activity context = this;
    private LayoutInflater inflater;
    private UserModel user;
    private Socket socket;
    private Gson gson;
    private JsonParser parser;
    private MemberAdapter adapter;

    /**
     * Stays 0, with an empty name and the group type, when the intent carries no extras; those
     * values still go into every request.
     */
    private long chatRoomId = 0;
    private String chatRoomName = "";
    private int roomTypeId = BoxType.GROUP;
    /**
     * One ChatRoom entry per room member, as returned by the server; it starts empty, so the
     * adapter shows no rows until the reply arrives.
     */
    private ArrayList<ChatRoom> chatRoom = new ArrayList<>();
    /**
     * The last member in the list whose user id differs from the current user's; null until the
     * member list loads.
     */
    private ChatRoom peer;

    /**
     * Sends the new push setting only when the device is online; offline, a notice is shown and
     * nothing is sent, while the switch keeps the position the user gave it.
     */
    private CompoundButton.OnCheckedChangeListener onPushChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (MyUtils.checkInternetConnection(context)) {
                setConfigUserRoom(isChecked);
            } else {
                MyUtils.showThongBao(context);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh29_chat_user_and_group_detail);
        // Must run right after setContentView, since every step below reads the bound fields.
        ButterKnife.bind(this);
        inflater = getLayoutInflater();
        user = MyUtils.getUserModelFromFile(context);
        gson = new GsonBuilder().create();
        parser = new JsonParser();
        // Every request on this screen emits on this one application-wide socket.
        socket = ((MyApplication) getApplication()).getSocket();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            chatRoomId = extras.getLong("ROOM_ID", 0);
            chatRoomName = extras.getString("ROOM_NAME", "");
            roomTypeId = extras.getInt(BoxType.ROOM_TYPE_ID, BoxType.GROUP);
        }
        txtTitle.setText(chatRoomName);
        txt1.setText(chatRoomName);

        // A private room shows the other user's email and the task entry and hides the member
        // list; other room types show the list instead, and only a group offers adding members.
        boolean isUser = roomTypeId == BoxType.USER;
        txt2.setVisibility(isUser ? View.VISIBLE : View.GONE);
        linear3.setVisibility(isUser ? View.VISIBLE : View.GONE);
        lv.setVisibility(isUser ? View.GONE : View.VISIBLE);
        linearAddMember.setVisibility(roomTypeId == BoxType.GROUP ? View.VISIBLE : View.GONE);

        adapter = new MemberAdapter();
        lv.setAdapter(adapter);
        mSwitch.setOnCheckedChangeListener(onPushChange);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MH28_File_Send_In_Chat.class);
                intent.putExtra("ROOM_ID", chatRoomId);
                startActivity(intent);
            }
        });
        // Does nothing until getChatRoom has set peer, and opens that user's tasks rather than the
        // current user's.
        linear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (peer != null) {
                    Intent intent = new Intent(context, MH36_My_Task_Activity.class);
                    intent.putExtra("USER_ID", peer.getUserId());
                    intent.putExtra("IS_MY_TASK", false);
                    startActivity(intent);
                }
            }
        });
        // The current members go to the picker with the request, and the choices come back in
        // onActivityResult.
        linearAddMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MH27_Choose_Contact_To_Chat.class);
                intent.putExtra(MH27_Choose_Contact_To_Chat.IS_ADD_USER_INTO_GROUP, true);
                intent.putExtra("LIST_CHAT_ROOM", chatRoom);
                startActivityForResult(intent, REQUEST_ADD_MEMBER);
            }
        });
        linear4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button leaves; the negative button has no listener, so it just
                // closes the dialog.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.notify)
                        .setMessage("Do you want to leave this chat group?")
                        .setPositiveButton(R.string.left, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                leftRoom();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            }
        });

        // Offline, neither request is sent, so the screen shows only the name from the intent, an
        // empty member list and the switch in its layout state.
        if (MyUtils.checkInternetConnection(context)) {
            getChatRoom();
            getConfigUserRoom();
        } else {
            MyUtils.showThongBao(context);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each chosen member is added with its own emit, so choosing three people sends three
        // requests and prepends three rows as their replies come back.
        if (requestCode == REQUEST_ADD_MEMBER && resultCode == RESULT_OK && data != null) {
            ArrayList<ProjectMemberModel> members = (ArrayList<ProjectMemberModel>) data
                    .getSerializableExtra(ProjectMemberModel.LIST_PROJECT_MEMBER_MODEL);
            if (members != null) {
                for (ProjectMemberModel m : members) {
                    addRoomMember(m.getUserId());
                }
            }
        }
    }

    /**
     * Requests the room's members; the reply's first argument must be a JSON array of ChatRoom
     * entries, and any other shape throws inside the try and leaves the old list and views as they
     * were.
     */
    private void getChatRoom() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ChatRoomId", chatRoomId);
            obj.put("OS", "Android");
            socket.emit("get chat room", obj, new Ack() {
                @Override
                public void call(final Object... args) {
                    // The socket.io acknowledgement runs on the socket's own thread, so the views
                    // and the adapter's list are touched only on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JsonArray objRoom = (JsonArray) parser.parse(args[0].toString());
                                Type listType = new TypeToken<List<ChatRoom>>() {
                                }.getType();
                                // Replaces the list object, which the adapter reads through the
                                // field on every call, so notifyDataSetChanged below is enough to
                                // show it.
                                chatRoom = gson.fromJson(objRoom, listType);
                                ChatRoom owner = null;
                                // One pass finds both the other user (the last entry not matching
                                // the current user) and the first owner: with members A (current
                                // user), B and C, peer ends as C.
                                for (ChatRoom c : chatRoom) {
                                    if (c.getUserId() != user.getUserId()) {
                                        peer = c;
                                    }
                                    if (owner == null && c.isIsOwner()) {
                                        owner = c;
                                    }
                                }
                                if (roomTypeId == BoxType.USER && peer != null) {
                                    txt1.setText(peer.getUserName());
                                    txt2.setText(peer.getEmail());
                                    GlideUtils.Companion.loadImage(img1, peer.getAvatar(), 120, true);
                                }
                                // Only a group member who is not its owner can leave.
                                if (roomTypeId == BoxType.GROUP && owner != null && owner.getUserId() != user.getUserId()) {
                                    linear4.setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to add one user, sending the current user as inviter along with the room's
     * name and type; an empty reply throws at get(0), is printed, and adds no row.
     */
    private void addRoomMember(long inviteUserId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ChatRoomId", chatRoomId);
            obj.put("UserId", user.getUserId());
            obj.put("UserName", user.getUserName());
            obj.put("Avatar", user.getAvatar());
            obj.put("RoomName", chatRoomName);
            obj.put("RoomTypeId", roomTypeId);
            obj.put("InviteUserId", inviteUserId);
            obj.put("OS", "Android");
            socket.emit("add room member", obj, new Ack() {
                @Override
                public void call(final Object... args) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The first element of the reply is the added member.
                                JsonArray objRoom = (JsonArray) parser.parse(args[0].toString());
                                Type listType = new TypeToken<List<ChatRoom>>() {
                                }.getType();
                                ArrayList<ChatRoom> chatRoomTemp = gson.fromJson(objRoom, listType);
                                chatRoom.add(0, chatRoomTemp.get(0));
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaving is a remove-member request naming the current user. The reply's content is not
     * checked: once the acknowledgement arrives, the room list is told which room was left, the
     * chat screen is told to finish, and this screen closes.
     */
    private void leftRoom() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ChatRoomId", chatRoomId);
            obj.put("UserId", user.getUserId());
            obj.put("UserName", user.getUserName());
            obj.put("Avatar", user.getAvatar());
            obj.put("RoomName", chatRoomName);
            obj.put("RoomTypeId", roomTypeId);
            // Removing oneself means leaving the room.
            obj.put("RemoveUserId", user.getUserId());
            obj.put("OS", "Android");
            socket.emit("remove room member", obj, new Ack() {
                @Override
                public void call(Object... args) {
                    Intent intent = new Intent(MH19_Chat_Tabs_Activity.ACTION_LEFT_ROOM);
                    intent.putExtra("ROOM_ID", chatRoomId);
                    sendBroadcast(intent);
                    sendBroadcast(new Intent(MH21_Chat_Group_And_User_Activity.ACTION_FINISH));
                    finish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emitted without an acknowledgement, so the screen never learns whether the server stored the
     * value.
     */
    private void setConfigUserRoom(boolean isPush) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ChatRoomId", chatRoomId);
            obj.put("UserId", user.getUserId());
            obj.put("IsPushNotify", isPush);
            obj.put("OS", "Android");
            socket.emit("set config user room", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current user's push setting for this room; the reply's first argument must be a
     * JSON object that maps onto ConfigUserRoom.
     */
    private void getConfigUserRoom() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ChatRoomId", chatRoomId);
            obj.put("UserId", user.getUserId());
            obj.put("OS", "Android");
            socket.emit("get config user room", obj, new Ack() {
                @Override
                public void call(final Object... args) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JsonObject objConfig = (JsonObject) parser.parse(args[0].toString());
                                ConfigUserRoom config = gson.fromJson(objConfig, ConfigUserRoom.class);
                                // Showing the stored value must not send it back to the server.
                                mSwitch.setOnCheckedChangeListener(null);
                                mSwitch.setChecked(config.getIsPushNotify());
                                mSwitch.setOnCheckedChangeListener(onPushChange);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a row's views in the row's tag so a recycled row skips findViewById: img1 is the
     * avatar, txt1 the name and txt2 the email.
     */
    class MemberHolder {
        ImageView img1;
        RobotoTextView txt1, txt2;
    }

    private class MemberAdapter extends BaseAdapter {
        /**
         * Avatar size in pixels, read once when onCreate creates the adapter.
         */
        int size = getResources().getDimensionPixelSize(R.dimen.avatar_size_medium);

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
            // Positions serve as ids; BaseAdapter reports them as not stable.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberHolder holder;
            // A null convertView means there is no row to recycle, so one is inflated and its
            // holder stored; otherwise the stored holder is reused and only the data is rebound.
            if (convertView == null) {
                holder = new MemberHolder();
                convertView = inflater.inflate(R.layout.mh23_chat_group_detail_row, null);
                holder.img1 = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.txt1 = (RobotoTextView) convertView.findViewById(R.id.textView1);
                holder.txt2 = (RobotoTextView) convertView.findViewById(R.id.textView2);
                convertView.setTag(holder);
            } else {
                holder = (MemberHolder) convertView.getTag();
            }
            ChatRoom r = chatRoom.get(position);
            holder.txt1.setText(r.getUserName());
            holder.txt2.setText(r.getEmail());
            GlideUtils.Companion.loadImage(holder.img1, r.getAvatar(), size);
            return convertView;
        }
    }
}
