package fensatec.myxteam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import fensatec.myxteam.AppTest;
import fensatec.myxteam.database.realm.MyApplication;
import fensatec.myxteam.objects.chat.Message;
import fensatec.myxteam.objects.chat.RecentChatRoom;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.teamwork.R;
import io.socket.client.IO;
import io.socket.client.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.ApiServer;
import stubs.server.Store;

/**
 * Ann, signed in on the app; Bob, on the chat server through his own socket (as the companion app
 * would be); Cat, a third user. The real TabHost is used (Robolectric's shadow adds no tab views,
 * which the main screen's Notify tab sizes at start).
 */
abstract class ChatCase extends AppTest {

    protected UserModel ann, bob, cat;
    protected Peer bobChat;
    private final List<Peer> peers = new ArrayList<>();
    /** Screens opened by the test, destroyed after it (several keep static state). */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void signInAnn() throws Exception {
        bob = signUp("Bob", "bob@example.com", "secret");
        cat = signUp("Cat", "cat@example.com", "secret");
        ann = signIn("Ann", "ann@example.com", "secret");
        // As the login screen does: the application's user and socket were set before the sign-in.
        ((MyApplication) app()).renewSocket();
        bobChat = peer(bob);
    }

    @After
    public void closePeers() {
        for (ActivityController<?> c : screens) {
            if (!c.get().isDestroyed()) {
                c.destroy();
            }
        }
        ((MyApplication) app()).setSocketNull();
        for (Peer p : peers) {
            p.socket.close();
        }
    }

    protected Peer peer(UserModel user) throws Exception {
        Peer p = new Peer(user);
        peers.add(p);
        return p;
    }

    /** A screen started with the intent. */
    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        T activity = c.setup().get();
        screens.add(c);
        return activity;
    }

    /**
     * The hub and the forward picker list the rooms the server sends when the socket connects, but
     * the application's socket has been connected since the sign-in: it connects again, as after a
     * drop. Connecting again at once would leave the closed connection open.
     */
    protected static void reconnect() throws InterruptedException {
        Socket socket = ((MyApplication) app()).getSocket();
        socket.disconnect();
        Thread.sleep(500);
        socket.connect();
    }

    /**
     * Bob makes 21 groups with Ann ("Crew 0" first), one a moment after another. The screen then
     * opened lists a page of 20 in its recent tab, and "Crew 0" too once the list is pulled up from
     * its last row, though the server answers the next page only after the list has refreshed itself.
     */
    protected void pullUpListsTheOlderRooms(Supplier<FragmentActivity> screen, Class<? extends Fragment> recentTab) throws Exception {
        befriend(ann, bob);
        for (int i = 0; i < 21; i++) {
            bobChat.group("Crew " + i, ann);
            Thread.sleep(2);
        }
        FragmentActivity opened = screen.get();
        reconnect();
        ListView recent = tab(opened, recentTab).findViewById(R.id.listView1);
        // A page holds 20 rooms, after the list's refresh header.
        waitFor(() -> recent.getAdapter().getCount() == 21);
        settle();
        recent.setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (ApiServer.store) {
            recent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
            recent.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
            recent.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100, 0));
            settle();
        }
        waitFor(() -> recent.getAdapter().getCount() == 22);
        assertEquals("Crew 0", ((RecentChatRoom) recent.getAdapter().getItem(21)).getChatRoomName());
    }

    /** The chat hub. */
    protected MH19_Chat_Tabs_Activity openHub(Intent intent) {
        return open(MH19_Chat_Tabs_Activity.class, intent);
    }

    /** The view of the hub's tab that is of that fragment class. */
    protected static View tab(FragmentActivity hub, Class<? extends Fragment> type) {
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** An accepted chat contact between the two. */
    protected static void befriend(UserModel a, UserModel b) {
        synchronized (ApiServer.store) {
            Store.Contact c = new Store.Contact();
            c.FromId = a.getUserId();
            c.ToId = b.getUserId();
            c.IsAccept = true;
            ApiServer.store.contacts.add(c);
        }
    }

    protected MH21_Chat_Group_And_User_Activity openRoom(Intent intent) {
        return open(MH21_Chat_Group_And_User_Activity.class, intent);
    }

    static Intent withUser(long userId, String name) {
        ProjectMemberModel m = new ProjectMemberModel();
        m.setUserId(userId);
        m.setUserName(name);
        return new Intent().putExtra(ProjectMemberModel.PROJECT_MEMBER_MODEL, m);
    }

    /** The messages the room shows (the list's first row is its refresh header). */
    static List<Message> shown(MH21_Chat_Group_And_User_Activity room) {
        ListAdapter adapter = ((ListView) room.findViewById(R.id.listView1)).getAdapter();
        List<Message> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Message) {
                list.add((Message) adapter.getItem(i));
            }
        }
        return list;
    }

    /** The room's first page of history has come. */
    static boolean loaded(MH21_Chat_Group_And_User_Activity room) {
        return room.findViewById(R.id.progressBar).getVisibility() == View.GONE;
    }

    static List<String> texts(MH21_Chat_Group_And_User_Activity room) {
        List<String> list = new ArrayList<>();
        for (Message m : shown(room)) {
            list.add(m.isDelete() ? "(deleted)" : m.getContent());
        }
        return list;
    }

    static void say(MH21_Chat_Group_And_User_Activity room, String text) {
        ((EditText) room.findViewById(R.id.editText1)).setText(text);
        room.findViewById(R.id.imgSend).performClick();
    }

    /** Long-presses a message and returns the context menu shown. */
    static AlertDialog contextMenu(MH21_Chat_Group_And_User_Activity room, int message) throws InterruptedException {
        ListView lv = room.findViewById(R.id.listView1);
        Dialog before = ShadowDialog.getLatestDialog();
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, message + 1, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static List<String> items(AlertDialog menu) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            list.add(String.valueOf(menu.getListView().getAdapter().getItem(i)));
        }
        return list;
    }

    /** The companion chat app, as if installed. */
    protected static void installCompanionApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = Deeplink.PACKAGE_NAME;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** A user's own connection to the chat stand-in; it keeps the messages it receives. */
    static class Peer {
        final Socket socket;
        final long userId;
        private final List<JSONObject> received = new ArrayList<>();

        Peer(UserModel user) throws Exception {
            userId = user.getUserId();
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.transports = new String[]{"websocket"};
            socket = IO.socket(app().getString(R.string.URL_SOCKET) + "?userId=" + userId + "&password="
                    + user.getEncryptedPassword(), options);
            for (String event : new String[]{"new message", "new file"}) {
                socket.on(event, args -> {
                    synchronized (received) {
                        try {
                            received.add(((JSONObject) args[0]).put("event", event));
                        } catch (org.json.JSONException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
            }
            CompletableFuture<Boolean> connected = new CompletableFuture<>();
            socket.once(Socket.EVENT_CONNECT, args -> connected.complete(true));
            socket.connect();
            assertTrue(connected.get(30, TimeUnit.SECONDS));
        }

        Object ask(String event, JSONObject data) {
            CompletableFuture<Object> reply = new CompletableFuture<>();
            socket.emit(event, new Object[]{data}, args -> reply.complete(args[0]));
            try {
                return reply.get(30, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        long privateRoom(UserModel with) throws Exception {
            JSONArray users = (JSONArray) ask("get private room",
                    new JSONObject().put("UserId1", userId).put("UserId2", with.getUserId()));
            return users.getJSONObject(0).getLong("ChatRoomId");
        }

        long group(String name, UserModel... members) throws Exception {
            StringBuilder ids = new StringBuilder();
            for (UserModel m : members) {
                ids.append(m.getUserId()).append(',');
            }
            JSONObject reply = (JSONObject) ask("create group room",
                    new JSONObject().put("GroupName", name).put("Members", ids.toString()));
            return reply.getJSONArray("returnList").getJSONObject(0).getLong("ChatRoomId");
        }

        void send(long roomId, String content) throws Exception {
            socket.emit("send message", new JSONObject().put("RoomId", roomId).put("Content", content));
        }

        /** The room's messages as the server keeps them, oldest first. */
        List<String> history(long roomId) throws Exception {
            JSONArray logs = ((JSONObject) ask("get room history", new JSONObject().put("RoomId", roomId)))
                    .getJSONArray("ChatLogs");
            List<String> list = new ArrayList<>();
            for (int i = 0; i < logs.length(); i++) {
                list.add(logs.getJSONObject(i).getString("Content"));
            }
            return list;
        }

        /** What the events of that name carried so far. */
        List<JSONObject> received(String event) {
            List<JSONObject> list = new ArrayList<>();
            synchronized (received) {
                for (JSONObject o : received) {
                    if (o.optString("event").equals(event)) {
                        list.add(o);
                    }
                }
            }
            return list;
        }
    }
}
