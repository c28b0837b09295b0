/*
 * Stand-in for the app's chat server (not the real backend): a socket.io server on
 * http://127.0.0.1:8090 that speaks Engine.IO 3, as the app's io.socket client 1.0.0 does. It runs
 * in the same process as the API stand-in and shares its Store (users, projects, workspaces); the
 * store's notification events go out to the user's sockets. A socket's user comes from the query
 * (userId, password = the URL-encoded EncryptedPassword); a device the user never signed in with
 * gets logOffDevice. Private, group, project and workspace rooms and their messages are kept in
 * memory. POST /upload (multipart: file, userId, roomId) posts an image to a room; the file is
 * served by the API stand-in under /blob/chat/. Tests call start(), reset() and stop().
 */
package stubs.server;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.scheduler.CancelableScheduler;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.Store.Blob;
import stubs.server.Store.User;

public class ChatServer {
    public static final int PORT = 8090;
    private static final int PAGE = 20, MAX_UPLOAD = 32 << 20;
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Store store = ApiServer.store;
    private static final Map<Long, Room> rooms = new LinkedHashMap<>();
    /** User id -> number of open sockets. */
    private static final Map<Long, Integer> online = new HashMap<>();
    private static SocketIOServer server;

    /** A room: RoomTypeId as BoxType (1 user, 2 project, 3 workspace, 4 group). */
    static class Room {
        long ChatRoomId, DataId, OwnerId, CreateMillis;
        int RoomTypeId;
        String Name = "";
        /** Members of private and group rooms -> IsLeft; project and workspace rooms use the store's members. */
        final Map<Long, Boolean> users = new LinkedHashMap<>();
        final Map<Long, Long> viewed = new HashMap<>();
        final Set<Long> favoriteBy = new HashSet<>(), muted = new HashSet<>();
        final List<Log> logs = new ArrayList<>();
    }

    static class Log {
        long ChatLogId, UserId, Millis;
        String UserName, Avatar, Content, FullImage = "", FileSize = "", GUID = "";
        boolean IsFile, IsImage, IsAction, IsDelete;
    }

    interface Handler {
        void on(SocketIOClient client, User me, JsonObject d, AckRequest ack);
    }

    static {
        ApiServer.chat.put("recentChat/getUnreadCount", r -> {
            int n = 0;
            for (Room x : rooms.values()) {
                n += members(x).contains(r.me().UserId) ? unread(x, r.me().UserId) : 0;
            }
            return n;
        });
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        Configuration config = new Configuration();
        config.setHostname(InetAddress.getLoopbackAddress().getHostAddress());
        config.setPort(PORT);
        config.setAuthorizationListener(h -> {
            synchronized (store) {
                User u = user(h);
                return u != null && u.EncryptedPassword != null && u.EncryptedPassword.equals(h.getSingleUrlParam("password"));
            }
        });
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        try {
            // The server's own initializer, replaced below, would leave its unused timer unreleased.
            Field f = SocketIOServer.class.getDeclaredField("pipelineFactory"), t = SocketIOChannelInitializer.class.getDeclaredField("scheduler");
            f.setAccessible(true);
            t.setAccessible(true);
            ((CancelableScheduler) t.get(f.get(server))).shutdown();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                // The app's HttpClient waits for "100 Continue" before an upload's body, which the
                // stock aggregator never sends: a plain one does, with the encoder ahead of it.
                pipeline.remove(HTTP_ENCODER);
                pipeline.addAfter(HTTP_REQUEST_DECODER, HTTP_ENCODER, new HttpResponseEncoder());
                pipeline.replace(HTTP_AGGREGATOR, HTTP_AGGREGATOR, new HttpObjectAggregator(MAX_UPLOAD));
                pipeline.addBefore(AUTHORIZE_HANDLER, "upload", new Upload());
            }
        });
        server.addConnectListener(ChatServer::connected);
        server.addDisconnectListener(c -> {
            synchronized (store) {
                Long id = c.get("userId");
                if (id != null && online.computeIfPresent(id, (k, n) -> n == 1 ? null : n - 1) == null) {
                    server.getBroadcastOperations().sendEvent("user disconnected", node(Views.o("UserId", id)));
                }
            }
        });
        register();
        server.start();
        store.push = (id, exceptDevice, event, payload) -> {
            for (SocketIOClient c : server.getRoomOperations("u" + id).getClients()) {
                if (exceptDevice == null || !exceptDevice.equals(c.getHandshakeData().getSingleUrlParam("deviceId"))) {
                    c.sendEvent(event, node(payload));
                }
            }
        };
    }

    public static synchronized void stop() {
        if (server != null) {
            synchronized (store) {
                store.push = null;
            }
            server.stop();
            server = null;
            online.clear();
        }
    }

    /** Empties the rooms; open sockets stay. */
    public static void reset() {
        synchronized (store) {
            rooms.clear();
        }
    }

    private static User user(HandshakeData h) {
        try {
            return store.users.get(Long.parseLong(h.getSingleUrlParam("userId")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void connected(SocketIOClient c) {
        synchronized (store) {
            User u = user(c.getHandshakeData());
            c.set("userId", u.UserId);
            c.joinRoom("u" + u.UserId);
            if (online.merge(u.UserId, 1, Integer::sum) == 1) {
                server.getBroadcastOperations().sendEvent("user connected", c, node(Views.o("UserId", u.UserId)));
            }
            c.sendEvent("online users", node(Views.o("OnlineUser", online.keySet())));
            c.sendEvent("favorite recent chat room", node(Views.o("FavoriteRecentChatRoom", recent(u.UserId, true, 0))));
            c.sendEvent("recent chat room", node(Views.o("RecentChatRoom", recent(u.UserId, false, 0))));
            JsonArray notify = new JsonArray();
            for (Room r : rooms.values()) {
                long n = members(r).contains(u.UserId) ? unread(r, u.UserId) : 0;
                if (n > 0) {
                    notify.add(Views.o("ChatRoomId", r.ChatRoomId, "RoomTypeId", r.RoomTypeId, "DataId", dataId(r, u.UserId),
                            "LogNumber", n, "LastReceive", date(last(r).Millis)));
                }
            }
            c.sendEvent("user notify", node(Views.o("UserNotify", notify)));
            String device = c.getHandshakeData().getSingleUrlParam("deviceId");
            if (device != null && !device.isEmpty() && !u.Devices.contains(device)) {
                c.sendEvent("logOffDevice", node(Views.o("DeviceId", device)));
            }
        }
    }

    private static void on(String event, Handler h) {
        server.addEventListener(event, JsonNode.class, (client, data, ack) -> {
            synchronized (store) {
                User me = store.users.get(client.<Long>get("userId"));
                if (me != null) {
                    h.on(client, me, Views.GSON.fromJson(String.valueOf(data), JsonObject.class), ack);
                }
            }
        });
    }

    private static void register() {
        on("get recent chat room", (c, me, d, ack) ->
                ack(ack, Views.o("GetRecentChatRoom", recent(me.UserId, false, millis(s(d, "LastReceived"))))));
        on("update room favorite", (c, me, d, ack) -> {
            Room r = room(d, "ChatRoomId", me);
            if (r != null) {
                boolean fav = d.get("IsFavorite").getAsBoolean();
                if (fav) {
                    r.favoriteBy.add(me.UserId);
                } else {
                    r.favoriteBy.remove(me.UserId);
                }
                send(List.of(me.UserId), "updated room favorite", Views.o("ChatRoomId", r.ChatRoomId, "IsFavorite", fav));
            }
        });
        on("set chat log is viewed", (c, me, d, ack) -> {
            Room r = room(d, "ChatRoomId", me);
            if (r != null) {
                r.viewed.merge(me.UserId, l(d, "ChatLogId"), Math::max);
            }
        });
        on("create group room", (c, me, d, ack) -> {
            Room r = newRoom(4, 0, me.UserId);
            r.DataId = r.ChatRoomId;
            r.Name = s(d, "GroupName");
            r.users.put(me.UserId, false);
            for (String id : s(d, "Members").split(",")) {
                if (!id.trim().isEmpty() && store.users.containsKey(Long.parseLong(id.trim()))) {
                    r.users.put(Long.parseLong(id.trim()), false);
                }
            }
            Log l = log(r, me, "{UserName} created this group on {Date}.");
            l.IsAction = true;
            ack(ack, Views.o("GroupName", r.Name, "returnList", chatRoom(r)));
            post(r, l, "new message");
        });
        on("get chat room", (c, me, d, ack) -> {
            Room r = room(d, "ChatRoomId", me);
            ack(ack, r == null ? new JsonArray() : chatRoom(r));
        });
        on("add room member", (c, me, d, ack) -> {
            Room r = room(d, "ChatRoomId", me);
            User x = store.users.get(l(d, "InviteUserId"));
            JsonArray reply = new JsonArray();
            if (r != null && r.RoomTypeId == 4 && x != null) {
                if (!members(r).contains(x.UserId)) {
                    r.users.put(x.UserId, false);
                    Log l = log(r, me, "{UserName} added " + x.UserName + " to the group.");
                    l.IsAction = true;
                    post(r, l, "new message");
                }
                reply.add(member(r, x.UserId));
            }
            ack(ack, reply);
        });
        on("remove room member", (c, me, d, ack) -> {
            Room r = room(d, "ChatRoomId", me);
            User x = store.users.get(l(d, "RemoveUserId"));
            if (r != null && r.RoomTypeId == 4 && x != null && r.users.containsKey(x.UserId)
                    && (x == me || r.OwnerId == me.UserId)) {
                List<Long> to = members(r);
                r.users.put(x.UserId, true);
                Log l = log(r, me, x == me ? "{UserName} left the group." : "{UserName} removed " + x.UserName + " from the group.");
                l.IsAction = true;
                send(to, "new message", message(r, l));
            }
            ack(ack, Views.o("ChatRoomId", l(d, "ChatRoomId")));
        });
        on("set config user room", (c, me, d, ack) -> {
            Room r = room(d, "ChatRoomId", me);
            if (r != null && d.get("IsPushNotify").getAsBoolean()) {
                r.muted.remove(me.UserId);
            } else if (r != null) {
                r.muted.add(me.UserId);
            }
        });
        on("get config user room", (c, me, d, ack) -> {
            Room r = room(d, "ChatRoomId", me);
            ack(ack, Views.o("IsPushNotify", r == null || !r.muted.contains(me.UserId)));
        });
        on("get private room", (c, me, d, ack) -> {
            long peer = l(d, "UserId1") == me.UserId ? l(d, "UserId2") : l(d, "UserId1");
            if (!store.users.containsKey(peer) || peer == me.UserId) {
                ack(ack, new JsonArray());
                return;
            }
            Room r = null;
            for (Room x : rooms.values()) {
                if (x.RoomTypeId == 1 && x.users.containsKey(me.UserId) && x.users.containsKey(peer)) {
                    r = x;
                }
            }
            if (r == null) {
                r = newRoom(1, 0, 0);
                r.users.put(me.UserId, false);
                r.users.put(peer, false);
            }
            ack(ack, userChats(r));
            c.sendEvent("send chat log", node(Views.o("ChatLogs", history(r, 0))));
        });
        on("get project room", (c, me, d, ack) -> {
            Store.Project p = store.projects.get(l(d, "ProjectId"));
            ack(ack, p == null || p.Deleted || !store.isMember(p, me.UserId) ? new JsonArray() : userChats(dataRoom(2, p.ProjectId)));
        });
        on("get workspace room", (c, me, d, ack) -> {
            Store.Workspace w = store.workspaces.get(l(d, "WorkspaceId"));
            Store.Member m = w == null ? null : w.Members.get(me.UserId);
            ack(ack, w == null || w.Deleted || m == null || !m.IsAccept ? new JsonArray() : userChats(dataRoom(3, w.WorkspaceId)));
        });
        on("get room history", (c, me, d, ack) -> {
            Room r = room(d, "RoomId", me);
            ack(ack, Views.o("ChatLogs", r == null ? new JsonArray() : history(r, l(d, "LastLogId"))));
        });
        on("send message", (c, me, d, ack) -> {
            Room r = room(d, "RoomId", me);
            if (r != null && !s(d, "Content").isEmpty()) {
                post(r, log(r, me, s(d, "Content")), "new message");
            }
        });
        on("forward message", (c, me, d, ack) -> {
            Room r = room(d, "DestRoomId", me);
            for (Room from : rooms.values()) {
                for (Log x : from.logs) {
                    if (r != null && x.ChatLogId == l(d, "ChatLogId") && !x.IsDelete && members(from).contains(me.UserId)) {
                        Log l = log(r, me, x.Content);
                        l.FullImage = x.FullImage;
                        l.FileSize = x.FileSize;
                        l.IsFile = x.IsFile;
                        l.IsImage = x.IsImage;
                        post(r, l, l.IsFile || l.IsImage ? "new file" : "new message");
                        return;
                    }
                }
            }
        });
        on("delete message", (c, me, d, ack) -> {
            Room r = room(d, "RoomId", me);
            for (Log x : r == null ? new ArrayList<Log>() : r.logs) {
                if (x.ChatLogId == l(d, "ChatLogId") && x.UserId == me.UserId && !x.IsDelete) {
                    x.IsDelete = true;
                    post(r, x, "deleted message");
                }
            }
        });
        on("get room file", (c, me, d, ack) -> {
            Room r = room(d, "RoomId", me);
            JsonArray files = new JsonArray();
            for (int i = r == null ? -1 : r.logs.size() - 1; i >= 0; i--) {
                Log x = r.logs.get(i);
                if ((x.IsFile || x.IsImage) && !x.IsDelete) {
                    files.add(Views.o("Content", x.Content, "FullImage", x.FullImage, "UserName", x.UserName,
                            "CreateDate", date(x.Millis)));
                }
            }
            ack(ack, Views.o("ChatFiles", files));
        });
    }

    /** The room named by d's key, if the user is in it. */
    private static Room room(JsonObject d, String key, User me) {
        Room r = rooms.get(l(d, key));
        return r != null && members(r).contains(me.UserId) ? r : null;
    }

    private static Room newRoom(int type, long dataId, long ownerId) {
        Room r = new Room();
        r.ChatRoomId = store.newId();
        r.RoomTypeId = type;
        r.DataId = dataId;
        r.OwnerId = ownerId;
        r.CreateMillis = System.currentTimeMillis();
        rooms.put(r.ChatRoomId, r);
        return r;
    }

    /** The room of a project (type 2) or workspace (type 3), made on first use. */
    private static Room dataRoom(int type, long dataId) {
        for (Room r : rooms.values()) {
            if (r.RoomTypeId == type && r.DataId == dataId) {
                return r;
            }
        }
        return newRoom(type, dataId, 0);
    }

    static List<Long> members(Room r) {
        List<Long> list = new ArrayList<>();
        if (r.RoomTypeId == 2) {
            Store.Project p = store.projects.get(r.DataId);
            for (Store.Member m : p == null || p.Deleted ? new ArrayList<Store.Member>() : p.Members.values()) {
                if (m.IsAccept) {
                    list.add(m.UserId);
                }
            }
        } else if (r.RoomTypeId == 3) {
            Store.Workspace w = store.workspaces.get(r.DataId);
            for (Store.Member m : w == null || w.Deleted ? new ArrayList<Store.Member>() : w.Members.values()) {
                if (m.IsAccept) {
                    list.add(m.UserId);
                }
            }
        } else {
            for (Map.Entry<Long, Boolean> e : r.users.entrySet()) {
                if (!e.getValue()) {
                    list.add(e.getKey());
                }
            }
        }
        return list;
    }

    private static long other(Room r, long viewer) {
        for (long id : r.users.keySet()) {
            if (id != viewer) {
                return id;
            }
        }
        return 0;
    }

    private static long dataId(Room r, long viewer) {
        return r.RoomTypeId == 1 ? other(r, viewer) : r.DataId;
    }

    private static String name(Room r, long viewer) {
        switch (r.RoomTypeId) {
            case 1:
                return store.users.containsKey(other(r, viewer)) ? store.users.get(other(r, viewer)).UserName : "";
            case 2:
                return store.projects.containsKey(r.DataId) ? store.projects.get(r.DataId).ProjectName : "";
            case 3:
                return store.workspaces.containsKey(r.DataId) ? store.workspaces.get(r.DataId).WorkspaceName : "";
            default:
                return r.Name;
        }
    }

    private static Log last(Room r) {
        return r.logs.get(r.logs.size() - 1);
    }

    static long unread(Room r, long userId) {
        long viewed = r.viewed.getOrDefault(userId, 0L), n = 0;
        for (Log x : r.logs) {
            n += x.ChatLogId > viewed && x.UserId != userId && !x.IsDelete ? 1 : 0;
        }
        return n;
    }

    private static Log log(Room r, User u, String content) {
        Log l = new Log();
        l.ChatLogId = store.newId();
        l.UserId = u.UserId;
        l.UserName = u.UserName;
        l.Avatar = u.Avatar;
        l.Content = content;
        l.Millis = System.currentTimeMillis();
        r.logs.add(l);
        r.viewed.put(u.UserId, l.ChatLogId);
        return l;
    }

    private static void post(Room r, Log l, String event) {
        send(members(r), event, message(r, l));
    }

    private static void send(List<Long> userIds, String event, JsonElement payload) {
        JsonNode n = node(payload);
        for (long id : userIds) {
            server.getRoomOperations("u" + id).sendEvent(event, n);
        }
    }

    private static void ack(AckRequest ack, JsonElement reply) {
        if (ack.isAckRequested()) {
            ack.sendAckData(node(reply));
        }
    }

    private static JsonNode node(JsonElement e) {
        try {
            return JSON.readTree(Views.GSON.toJson(e));
        } catch (java.io.IOException x) {
            throw new IllegalStateException(x);
        }
    }

    /** A Message as the app's handlers read it, from the sender's side. */
    private static JsonObject message(Room r, Log l) {
        return Views.o("ChatLogId", l.ChatLogId, "RoomId", r.ChatRoomId, "BoxTypeId", r.RoomTypeId,
                "DataId", dataId(r, l.UserId), "RoomName", name(r, l.UserId), "UserId", l.UserId, "UserName", l.UserName,
                "Avatar", l.Avatar, "Content", l.Content, "CreateDate", date(l.Millis), "IsFile", l.IsFile,
                "IsImage", l.IsImage, "IsAction", l.IsAction, "IsDelete", l.IsDelete, "FullImage", l.FullImage,
                "FileSize", l.FileSize, "GUID", l.GUID);
    }

    /** One page of a room's messages before the log id (newest when 0), oldest first; deleted ones left out. */
    private static JsonArray history(Room r, long before) {
        List<Log> page = new ArrayList<>();
        for (int i = r.logs.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            Log x = r.logs.get(i);
            if (!x.IsDelete && (before <= 0 || x.ChatLogId < before)) {
                page.add(0, x);
            }
        }
        JsonArray a = new JsonArray();
        for (Log x : page) {
            a.add(Views.o("ChatLogId", x.ChatLogId, "ChatRoomId", r.ChatRoomId, "UserId", x.UserId, "UserName", x.UserName,
                    "Avatar", x.Avatar, "Content", x.Content, "CreateDate", date(x.Millis), "IsFile", x.IsFile,
                    "IsImage", x.IsImage, "IsAction", x.IsAction, "FullImage", x.FullImage));
        }
        return a;
    }

    /** The user's rooms that have messages, newest first: favourites only (all), or a page older than before. */
    private static JsonArray recent(long userId, boolean favorites, long before) {
        List<Room> list = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (!r.logs.isEmpty() && members(r).contains(userId) && (!favorites || r.favoriteBy.contains(userId))
                    && (before <= 0 || last(r).Millis < before)) {
                list.add(r);
            }
        }
        list.sort(Comparator.comparingLong((Room r) -> -last(r).Millis));
        JsonArray a = new JsonArray();
        for (Room r : list.subList(0, favorites ? list.size() : Math.min(PAGE, list.size()))) {
            Log l = last(r);
            long other = r.RoomTypeId == 1 ? other(r, userId) : 0;
            a.add(Views.o("ChatRoomId", r.ChatRoomId, "RoomTypeId", r.RoomTypeId, "DataId", dataId(r, userId),
                    "ChatLogId", l.ChatLogId, "ChatRoomName", flat(name(r, userId)),
                    "ChatRoomAvatar", store.users.containsKey(other) ? store.users.get(other).Avatar : "",
                    "LastReceived", date(l.Millis), "UserId", l.UserId, "UserName", flat(l.UserName), "UserAvatar", l.Avatar,
                    "IsFile", String.valueOf(l.IsFile || l.IsImage), "Content", flat(l.Content), "logNumber", unread(r, userId),
                    "isFavorite", r.favoriteBy.contains(userId), "IsDelete", l.IsDelete));
        }
        return a;
    }

    /** Room lists are read from the first '[' to the first ']': keep brackets out of their text. */
    private static String flat(String s) {
        return s.replace('[', '(').replace(']', ')');
    }

    /** The members as ChatRoom rows (the owner flagged). */
    private static JsonArray chatRoom(Room r) {
        JsonArray a = new JsonArray();
        for (long id : members(r)) {
            a.add(member(r, id));
        }
        return a;
    }

    private static JsonObject member(Room r, long id) {
        User u = store.users.get(id);
        return Views.o("ChatRoomId", r.ChatRoomId, "UserId", id, "UserName", u.UserName, "Email", u.Email,
                "Avatar", u.Avatar, "IsOwner", r.OwnerId == id);
    }

    /** The room's users as UserChat rows; [0].ChatRoomId is the room. */
    private static JsonArray userChats(Room r) {
        JsonArray a = new JsonArray();
        for (long id : members(r)) {
            a.add(Views.o("ChatRoomId", r.ChatRoomId, "UserId", id, "IsLeft", false, "CreateDate", date(r.CreateMillis)));
        }
        return a;
    }

    private static String s(JsonObject d, String key) {
        return d.has(key) && !d.get(key).isJsonNull() ? d.get(key).getAsString().trim() : "";
    }

    private static long l(JsonObject d, String key) {
        return s(d, key).isEmpty() ? 0 : Long.parseLong(s(d, key));
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date(millis));
    }

    /** A paging cursor: milliseconds, or a date as date() writes it; 0 when empty. */
    private static long millis(String s) {
        try {
            return s.isEmpty() ? 0 : s.matches("\\d+") ? Long.parseLong(s) : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(s).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** POST /upload: the image goes to the room as a file message, announced by beginSendFileNotify and new file. */
    private static class Upload extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (!(msg instanceof FullHttpRequest) || !((FullHttpRequest) msg).uri().startsWith("/upload")) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest req = (FullHttpRequest) msg;
            HttpPostRequestDecoder form = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), req);
            HttpResponseStatus status = HttpResponseStatus.FORBIDDEN;
            try {
                Map<String, String> p = new HashMap<>();
                FileUpload file = null;
                for (InterfaceHttpData d : form.getBodyHttpDatas()) {
                    if (d instanceof FileUpload) {
                        file = (FileUpload) d;
                    } else if (d instanceof Attribute) {
                        p.put(d.getName(), ((Attribute) d).getValue());
                    }
                }
                synchronized (store) {
                    User me = store.users.get(Long.parseLong(p.get("userId")));
                    Room r = rooms.get(Long.parseLong(p.get("roomId")));
                    if (me != null && r != null && file != null && members(r).contains(me.UserId)) {
                        Log l = log(r, me, "");
                        l.GUID = java.util.UUID.randomUUID().toString();
                        l.IsImage = true;
                        post(r, l, "beginSendFileNotify");
                        Blob b = new Blob();
                        b.Bytes = file.get();
                        b.ContentType = file.getContentType();
                        store.blobs.put("chat/" + l.ChatLogId + ".jpg", b);
                        l.Content = ApiServer.blobLink("chat/" + l.ChatLogId + ".jpg");
                        l.FullImage = l.Content;
                        l.FileSize = String.valueOf(b.Bytes.length);
                        l.IsFile = true;
                        post(r, l, "new file");
                        status = HttpResponseStatus.OK;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = HttpResponseStatus.BAD_REQUEST;
            } finally {
                form.destroy();
                req.release();
            }
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status);
            HttpUtil.setContentLength(res, 0);
            ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
        }
    }
}
