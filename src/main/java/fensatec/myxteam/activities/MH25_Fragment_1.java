package fensatec.myxteam.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import fensatec.myxteam.chat.MH21_Chat_Group_And_User_Activity;
import fensatec.myxteam.database.realm.MyApplication;
import fensatec.myxteam.database.sqlite.Database;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.objects.chat.ChatUserNotify;
import fensatec.myxteam.objects.chat.Message;
import fensatec.myxteam.objects.chat.RecentChatRoom;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import io.socket.client.Ack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recent chat rooms: the rooms kept in the database, refreshed and paged with "get recent chat
 * room"; a row opens its room.
 */
public class MH25_Fragment_1 extends Fragment {
    public static final String ACTION_SEARCH = "ACTION_SEARCH_" + MH25_Fragment_1.class.getSimpleName();
    public static final String ACTION_RESTORE_SEARCH_VIEW_STATE = "ACTION_RESTORE_SEARCH_VIEW_STATE_" + 1;
    public static final String ACTION_REFRESH_FRAGMENT_1_WHEN_HAVE_INTERNET = "ACTION_REFRESH_FRAGMENT_1_WHEN_HAVE_INTERNET";

    @BindView(R.id.recyclerView)
    RecyclerView rv;
    @BindView(R.id.searchView)
    SearchView searchView;
    @BindView(R.id.imageView1)
    ImageView imgBack;
    @BindView(R.id.imageView2)
    ImageView imgChat;
    @BindView(R.id.linearFooter)
    LinearLayout linearFooter;
    @BindView(R.id.loading_progress)
    SmoothProgressBar progress_loading;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.linearSearch)
    LinearLayout linearSearch;
    @BindView(R.id.txtEmpty)
    RobotoTextView txtEmpty;

    private Context context;
    private Database db;
    private UserModel user;
    private Gson gson;
    private JsonParser parser;
    private BroadcastReceiver receiver;
    private MH25_Fragment_1_Adapter adapter;
    private boolean isLoading = false;
    private boolean isLoadMore = true;

    public MH25_Fragment_1() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = MyUtils.getUserModelFromFile(context);
        db = new Database(context);
        gson = new GsonBuilder().create();
        parser = new JsonParser();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mh25_fragment_1, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSearchView();
        rv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new MH25_Fragment_1_Adapter(context, db.getRecentChatRooms());
        adapter.sort();
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked at the end of the list, except while searching.
                if (dy > 0 && isLoadMore && linearSearch.getVisibility() != View.VISIBLE
                        && !recyclerView.canScrollVertically(1)) {
                    getRecentChatRoom(adapter.getLastDateReceived());
                }
            }
        });
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRecentChatRoom("");
            }
        });
        imgChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MH27_Choose_Contact_To_Chat.class));
            }
        });
        showEmptyAndNumberNotify();
        if (receiver == null) {
            registerReceiver();
        }
        getRecentChatRoom("");
    }

    private void initSearchView() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgBackClick();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.filter(newText);
                return false;
            }
        });
    }

    private void imgBackClick() {
        searchView.setQuery("", true);
        searchView.onActionViewCollapsed();
        linearSearch.setVisibility(View.GONE);
        swipeLayout.setEnabled(true);
    }

    private void showEmptyAndNumberNotify() {
        txtEmpty.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        if (MH25_Main_Activity.INSTANCE != null) {
            MH25_Main_Activity.INSTANCE.setNotifyNumber(MH25_Main_Activity.RECENT, adapter.getNumberNotify());
        }
    }

    private void reloadFromDatabase() {
        adapter.clear();
        adapter.addMore(db.getRecentChatRooms());
        adapter.sort();
        showEmptyAndNumberNotify();
    }

    /**
     * An empty lastReceived asks the first page, which replaces the list; otherwise the rooms
     * older than lastReceived are added at the end.
     */
    private void getRecentChatRoom(final String lastReceived) {
        if (isLoading || !MyUtils.checkInternetConnection(context)) {
            swipeLayout.setRefreshing(false);
            return;
        }
        isLoading = true;
        final boolean isFirstPage = TextUtils.isEmpty(lastReceived);
        if (isFirstPage) {
            progress_loading.setVisibility(View.VISIBLE);
        } else {
            linearFooter.setVisibility(View.VISIBLE);
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("UserId", user.getUserId());
            obj.put("LastReceived", lastReceived);
            obj.put("OS", "Android");
            MyApplication.getInstance().getSocket().emit("get recent chat room", obj, new Ack() {
                @Override
                public void call(Object... args) {
                    ArrayList<RecentChatRoom> rooms = new ArrayList<>();
                    try {
                        // The rooms are the first array of the reply.
                        String arr = args[0].toString();
                        JsonArray jarr = (JsonArray) parser.parse(arr.substring(arr.indexOf("["), arr.indexOf("]") + 1));
                        Type type = new TypeToken<List<RecentChatRoom>>() {
                        }.getType();
                        rooms = gson.fromJson(jarr, type);
                        for (RecentChatRoom room : rooms) {
                            db.insertRecentChatRoom(room);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final ArrayList<RecentChatRoom> result = rooms;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = false;
                                progress_loading.setVisibility(View.GONE);
                                linearFooter.setVisibility(View.GONE);
                                swipeLayout.setRefreshing(false);
                                if (isFirstPage) {
                                    isLoadMore = true;
                                    reloadFromDatabase();
                                } else {
                                    isLoadMore = result.size() > 0;
                                    adapter.replaceListItem(result);
                                    adapter.sort();
                                    showEmptyAndNumberNotify();
                                }
                            }
                        });
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            isLoading = false;
        }
    }

    private void emitUpdateRoomFavorite(long chatRoomId, boolean isFavorite) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("UserId", user.getUserId());
            obj.put("ChatRoomId", chatRoomId);
            obj.put("IsFavorite", isFavorite);
            obj.put("OS", "Android");
            MyApplication.getInstance().getSocket().emit("update room favorite", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openRoom(RecentChatRoom item) {
        // The room screen tells the server that the room was read.
        if (item.getLogNumber() > 0) {
            db.updateRecentChatRoom(item.getChatRoomId(), 0);
            adapter.updateLogNumber(item.getChatRoomId(), 0);
            showEmptyAndNumberNotify();
        }
        Intent intent = new Intent(context, MH21_Chat_Group_And_User_Activity.class);
        intent.putExtra(RecentChatRoom.RECENT_CHAT_ROOM, item);
        startActivity(intent);
    }

    /**
     * Moves the message's room to the top with the message as its last one. A room not in the
     * list yet comes with the first page.
     */
    private void whenHaveNewMessage(Message m) {
        RecentChatRoom room = db.getRecentChatRoom(m.getRoomId());
        if (room == null) {
            getRecentChatRoom("");
            return;
        }
        if (m.isDelete()) {
            if (room.getChatLogId() == m.getChatLogId()) {
                room.setDelete(true);
                db.updateRecentChatRoomIsDeleted(room.getChatRoomId(), true);
                adapter.replace(room);
            }
            return;
        }
        if (MH21_Chat_Group_And_User_Activity.chatRoomId == m.getRoomId()) {
            room.setLogNumber(0);
        } else if (m.getUserId() != user.getUserId()) {
            room.setLogNumber(room.getLogNumber() + 1);
        }
        room.setChatLogId(m.getChatLogId());
        room.setContent(m.getContent());
        room.setLastReceived(m.getCreateDate());
        room.setUserId(m.getUserId());
        room.setUserName(m.getUserName());
        room.setUserAvatar(m.getAvatar());
        room.setDelete(false);
        db.insertRecentChatRoom(room);
        adapter.remove(room.getChatRoomId());
        adapter.add(0, room);
        showEmptyAndNumberNotify();
    }

    private void registerReceiver() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bd = intent.getExtras();
                String action = intent.getAction();
                if (action.equals("ACTION_ROOM_CLICK")) {
                    openRoom((RecentChatRoom) bd.getSerializable(RecentChatRoom.RECENT_CHAT_ROOM));
                } else if (action.equals("ACTION_SET_ROOM_FAVORITE")) {
                    // The adapter has already updated the row and the database.
                    emitUpdateRoomFavorite(bd.getLong(RecentChatRoom.RECENT_CHAT_ROOM_ID),
                            bd.getBoolean(RecentChatRoom.IS_FAVORITE));
                } else if (action.equals("ACTION_WHEN_HAVE_NEW_MESSAGE")) {
                    Message m = (Message) bd.getSerializable(Message.MESSAGE);
                    if (m != null) {
                        whenHaveNewMessage(m);
                    }
                } else if (action.equals("ACTION_UPDATE_ROOM_FAVORITE")) {
                    long roomId = bd.getLong("ROOM_ID");
                    boolean isFavorite = bd.getBoolean("IS_FAVORITE");
                    db.updateRecentChatRoom(roomId, isFavorite);
                    adapter.updateRoomFavorite(roomId, isFavorite);
                } else if (action.equals("ACTION_UPDATE_ROOM_NAME")) {
                    long roomId = bd.getLong("ROOM_ID");
                    String roomName = bd.getString("ROOM_NAME");
                    db.updateRecentChatRoom(roomId, roomName);
                    adapter.updateRoomName(roomId, roomName);
                } else if (action.equals("ADD_CHAT_ROOM")) {
                    RecentChatRoom room = (RecentChatRoom) bd.getSerializable(RecentChatRoom.RECENT_CHAT_ROOM);
                    db.insertRecentChatRoom(room);
                    adapter.remove(room.getChatRoomId());
                    adapter.add(0, room);
                    showEmptyAndNumberNotify();
                    openRoom(room);
                } else if (action.equals("ACTION_LEFT_ROOM")) {
                    long roomId = bd.getLong("ROOM_ID");
                    db.deleteRecentChatRoom(roomId);
                    adapter.remove(roomId);
                    showEmptyAndNumberNotify();
                } else if (action.equals("ACTION_SET_LIST_NOTIFY")) {
                    // The server's unread counters replace all local ones.
                    ArrayList<ChatUserNotify> notifies = (ArrayList<ChatUserNotify>) bd
                            .getSerializable(ChatUserNotify.LIST_CHAT_USER_NOTIFY);
                    db.updateRecentChatRoomAllToZero();
                    for (ChatUserNotify n : notifies) {
                        db.updateRecentChatRoom(n.getChatRoomId(), n.getLogNumber(), n.getLastReceive());
                    }
                    reloadFromDatabase();
                } else if (action.equals("ACTION_CLEAR_LIST_DATA")) {
                    adapter.clear();
                    showEmptyAndNumberNotify();
                } else if (action.equals("ACTION_GET_RECENT_PAGE_FIRST")
                        || action.equals(ACTION_REFRESH_FRAGMENT_1_WHEN_HAVE_INTERNET)) {
                    getRecentChatRoom("");
                } else if (action.equals(ACTION_RESTORE_SEARCH_VIEW_STATE)) {
                    imgBackClick();
                } else if (action.equals(ACTION_SEARCH)) {
                    adapter.beginSearch();
                    linearSearch.setVisibility(View.VISIBLE);
                    swipeLayout.setEnabled(false);
                    searchView.onActionViewExpanded();
                }
            }
        };
        IntentFilter filter = new IntentFilter("ACTION_ROOM_CLICK");
        filter.addAction("ACTION_SET_ROOM_FAVORITE");
        filter.addAction("ACTION_WHEN_HAVE_NEW_MESSAGE");
        filter.addAction("ACTION_UPDATE_ROOM_FAVORITE");
        filter.addAction("ACTION_UPDATE_ROOM_NAME");
        filter.addAction("ADD_CHAT_ROOM");
        filter.addAction("ACTION_LEFT_ROOM");
        filter.addAction("ACTION_SET_LIST_NOTIFY");
        filter.addAction("ACTION_CLEAR_LIST_DATA");
        filter.addAction("ACTION_GET_RECENT_PAGE_FIRST");
        filter.addAction(ACTION_REFRESH_FRAGMENT_1_WHEN_HAVE_INTERNET);
        filter.addAction(ACTION_RESTORE_SEARCH_VIEW_STATE);
        filter.addAction(ACTION_SEARCH);
        MyUtils.registerReceiver(context, receiver, filter);
    }
}
