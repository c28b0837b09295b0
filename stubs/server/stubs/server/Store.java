/*
 * Stand-in for the app's server (not the real backend): the in-memory data that the stand-in API
 * server (ApiServer) and the stand-in chat server share. Callers lock on the store while they use
 * it. Every action that makes timeline rows and notifications goes through record(); socket events
 * for a user go out through the push hook, which the chat server sets.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    /**
     * Receives socket events meant for a user (event name as the app listens for it), for all the
     * user's devices but exceptDevice (null: for all).
     */
    public interface Push {
        void send(long userId, String exceptDevice, String event, JsonObject payload);
    }

    public static class User {
        public long UserId, CreateDateUnix, LastLoginDateUnix;
        public String UserName = "", Email = "", Password = "", Mobile = "", Position = "", Gender = "", Birthday = "",
                Avatar = "", FaceBookId = "", GooglePlusId = "", RegisterFromOS = "Android", EncryptedPassword;
        public boolean InviteAutoAccept, OnlyAdminCreateProject, AssignedNotAllowChange, MemberCanMoveTask;
        public int PlanId = 1;
        public long PlanEndDateUnix;
        public long UsedStorage;
        public final Set<String> Devices = new HashSet<>(), OneSignalIds = new HashSet<>();
        public final Set<Long> FavoriteContacts = new HashSet<>();
        public JsonObject NotifySetting, XBotConfig;
    }

    public static class Member {
        public long UserId;
        public boolean IsAdmin, IsAccept;
    }

    public static class Workspace {
        public long WorkspaceId, OwnerId, CreateDateUnix;
        public String WorkspaceName, Description = "";
        public boolean ChatEnable, Deleted;
        public final Map<Long, Member> Members = new LinkedHashMap<>();
        public final Set<Long> FavoriteBy = new HashSet<>();
    }

    public static class Project {
        public long ProjectId, WorkspaceId, OwnerId, CreateDateUnix, StartDateUnix, DueDateUnix;
        public String ProjectName, Description = "", LabelColor = "";
        public boolean IsPublic, ChatEnable, EnableInviteMember = true, Archived, Deleted;
        public final Map<Long, Member> Members = new LinkedHashMap<>();
        public final Set<Long> Followers = new HashSet<>(), FavoriteBy = new HashSet<>();
    }

    public static class Section {
        public long SectionId, ProjectId, OwnerId;
        public String SectionName;
        public int Order;
    }

    public static class Task {
        public long TaskId, ProjectId, SectionId, ParentTaskId, AssignedId, OwnerId, CreateDateUnix, StartDateUnix,
                DueDateUnix, CompleteDateUnix, CoverFileId;
        public String TaskName, Description = "", CoverUrl = "";
        public boolean IsCompleted, IsPin, Deleted;
        public int Order;
        public List<String> LabelColors = new ArrayList<>();
        public final Set<Long> Followers = new HashSet<>();
    }

    public static class Attachment {
        public long FileId, TaskId, ProjectId, UserId, FileSize, CreateDateUnix;
        public String FileName, Link, ViewLink = "", ThumbnailLink = "", Description = "";
    }

    public static class Comment {
        public long CommentId, TaskId, UserId, ReplyToId, CreateDateUnix;
        public String Content;
        public final Set<Long> Likes = new HashSet<>();
    }

    public static class Reminder {
        public long ReminderId, UserId, TaskId, CreateDateUnix, UpdateDateUnix;
        public String ReminderType;
        public int Interval, Day, WeekNumRelative, StartDate, EndDate, RemindTime;
        public boolean RemindAll, RemindEvenCompleted;
    }

    /** A pending invitation: InvitationType 0 = workspace, 1 = project. */
    public static class Invitation {
        public long ItemId, WorkspaceId, ProjectId, UserId, LastUserAddId, LastInviteDateUnix;
        public int InvitationType;
        public String Email;
    }

    /** One recorded action: a timeline row and a task log line. */
    public static class Activity {
        public long ItemId, UserId, ProjectId, TaskId, CreateDateUnix;
        public String Action, Object;
        public boolean IsFile;
    }

    public static class Notify {
        public long NotifyId, UserId, ActorId, ProjectId, TaskId, CreateDateUnix;
        public String Action, RawAction, Object;
        public boolean IsMention, IsView;
    }

    /** A chat contact from FromId to ToId; pending until ToId accepts. */
    public static class Contact {
        public long FromId, ToId;
        public boolean IsAccept;
    }

    public static class Blob {
        public byte[] Bytes;
        public String ContentType;
    }

    /** The notify-setting keys, also the RawAction of notifications. */
    public static final String[] NOTIFY_KEYS = {"TaskAssigned", "TaskFollow", "TaskModified", "TaskHasComment",
            "TaskHasAttachment", "TaskCompleted", "TaskDeleted", "ProjectModified", "ProjectArchived", "ProjectMemberAdd",
            "ProjectMemberRemove", "ProjectOwnerTaskModified", "ProjectOwnerTaskAssigned",
            "ProjectOwnerTaskAddedCompletedDeleted", "ProjectOwnerTaskHasComment", "ProjectOwnerTaskHasAttachment",
            "TaskReminder"};

    /** Action code -> [notify-setting key, sent as the RawAction of its notifications; text shown in the inbox]. */
    static final Map<String, String[]> ACTIONS = new LinkedHashMap<>();

    static {
        String[][] a = {{"TaskCreated", "ProjectOwnerTaskAddedCompletedDeleted", "created the task"},
                {"TaskAssigned", "TaskAssigned", "assigned you the task"},
                {"TaskModified", "TaskModified", "updated the task"},
                {"TaskRenamed", "TaskModified", "renamed the task"},
                {"TaskDescriptionChanged", "TaskModified", "changed the description of"},
                {"TaskDateChanged", "TaskModified", "changed the dates of"},
                {"TaskFollow", "TaskFollow", "made you a follower of"},
                {"TaskUnfollow", "TaskFollow", "removed a follower from"},
                {"TaskHasComment", "TaskHasComment", "commented on"},
                {"TaskHasAttachment", "TaskHasAttachment", "attached a file to"},
                {"TaskAttachmentDeleted", "TaskHasAttachment", "deleted a file of"},
                {"TaskCompleted", "TaskCompleted", "completed the task"},
                {"TaskUncompleted", "TaskModified", "reopened the task"},
                {"TaskDeleted", "TaskDeleted", "deleted the task"},
                {"TaskMoved", "TaskModified", "moved the task"},
                {"SubTaskAdded", "TaskModified", "added a subtask to"},
                {"ProjectModified", "ProjectModified", "updated the project"},
                {"ProjectArchived", "ProjectArchived", "archived the project"},
                {"ProjectMemberAdd", "ProjectMemberAdd", "added you to the project"},
                {"ProjectMemberRemove", "ProjectMemberRemove", "removed you from the project"},
                {"Mention", "TaskHasComment", "mentioned you in"}};
        for (String[] x : a) {
            ACTIONS.put(x[0], new String[]{x[1], x[2]});
        }
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<Long, Workspace> workspaces = new LinkedHashMap<>();
    public final Map<Long, Project> projects = new LinkedHashMap<>();
    public final Map<Long, Section> sections = new LinkedHashMap<>();
    public final Map<Long, Task> tasks = new LinkedHashMap<>();
    public final Map<Long, Attachment> attachments = new LinkedHashMap<>();
    public final Map<Long, Comment> comments = new LinkedHashMap<>();
    public final Map<Long, Reminder> reminders = new LinkedHashMap<>();
    public final Map<Long, Invitation> invitations = new LinkedHashMap<>();
    public final List<Activity> activities = new ArrayList<>();
    public final List<Notify> notifies = new ArrayList<>();
    public final List<Contact> contacts = new ArrayList<>();
    /** Token (API or chat service) -> user id. */
    public final Map<String, Long> tokens = new LinkedHashMap<>();
    /** Blob path (after /blob/) -> content. */
    public final Map<String, Blob> blobs = new LinkedHashMap<>();
    public int appVersion;
    public Push push;
    private long lastId;

    public Store() {
        clear();
    }

    /** Empties the store; the push hook stays. */
    public synchronized void clear() {
        users.clear();
        workspaces.clear();
        projects.clear();
        sections.clear();
        tasks.clear();
        attachments.clear();
        comments.clear();
        reminders.clear();
        invitations.clear();
        activities.clear();
        notifies.clear();
        contacts.clear();
        tokens.clear();
        blobs.clear();
        appVersion = 185;
        lastId = 1000;
    }

    public long newId() {
        return ++lastId;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public User userByEmail(String email) {
        for (User u : users.values()) {
            if (!email.isEmpty() && u.Email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    public User userByToken(String token) {
        Long id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** Gives the user a paid plan that ended three days ago (tests only). */
    public synchronized void giveExpiredPaidPlan(long userId) {
        User u = users.get(userId);
        u.PlanId = 3;
        u.PlanEndDateUnix = now() - 3 * 86400;
    }

    public boolean isMember(Project p, long userId) {
        Member m = p.Members.get(userId);
        return m != null && m.IsAccept;
    }

    public boolean isTeamAdmin(long workspaceId, long userId) {
        Workspace w = workspaces.get(workspaceId);
        Member m = w == null ? null : w.Members.get(userId);
        return m != null && m.IsAccept && (m.IsAdmin || w.OwnerId == userId);
    }

    public Contact contact(long a, long b) {
        for (Contact c : contacts) {
            if ((c.FromId == a && c.ToId == b) || (c.FromId == b && c.ToId == a)) {
                return c;
            }
        }
        return null;
    }

    public void push(long userId, String event, JsonObject payload) {
        push(userId, null, event, payload);
    }

    public void push(long userId, String exceptDevice, String event, JsonObject payload) {
        if (push != null) {
            push.send(userId, exceptDevice, event, payload);
        }
    }

    /**
     * Records an action of actor on a task (task may be null for a project action): a timeline row,
     * and a notification for each person concerned whose notify setting for it is on.
     */
    public Activity record(User actor, String action, Project p, Task t, String object, boolean isFile,
                           Iterable<Long> concerned) {
        Activity a = new Activity();
        a.ItemId = newId();
        a.UserId = actor.UserId;
        a.ProjectId = p.ProjectId;
        a.TaskId = t == null ? 0 : t.TaskId;
        a.Action = action;
        a.Object = object == null ? "" : object;
        a.IsFile = isFile;
        a.CreateDateUnix = now();
        activities.add(a);
        String[] info = ACTIONS.get(action);
        Set<Long> to = new HashSet<>();
        if (concerned != null) {
            for (Long id : concerned) {
                to.add(id);
            }
        } else if (t != null) {
            to.add(t.AssignedId);
            to.add(t.OwnerId);
            to.addAll(t.Followers);
            to.addAll(p.Followers);
        }
        to.remove(actor.UserId);
        for (Long id : to) {
            User u = users.get(id);
            if (u != null && setting(u, info[0])) {
                notify(u, actor, info[0], info[1], p, t, false);
            }
        }
        return a;
    }

    /** Notifies the members of the task's project whose name is mentioned as "@name" or "@[name]". */
    public void mentions(User actor, Project p, Task t, String text) {
        for (Member m : p.Members.values()) {
            User u = users.get(m.UserId);
            if (u != null && u != actor && m.IsAccept && !u.UserName.isEmpty()
                    && text.matches("(?s).*@\\[?" + java.util.regex.Pattern.quote(u.UserName) + ".*")) {
                notify(u, actor, ACTIONS.get("Mention")[0], ACTIONS.get("Mention")[1], p, t, true);
            }
        }
    }

    private void notify(User to, User actor, String rawAction, String text, Project p, Task t, boolean mention) {
        Notify n = new Notify();
        n.NotifyId = newId();
        n.UserId = to.UserId;
        n.ActorId = actor.UserId;
        n.ProjectId = p.ProjectId;
        n.TaskId = t == null ? 0 : t.TaskId;
        n.Action = text;
        n.RawAction = rawAction;
        n.Object = t == null ? p.ProjectName : t.TaskName;
        n.IsMention = mention;
        n.CreateDateUnix = now();
        notifies.add(n);
        push(to.UserId, mention ? "newMentionNotify" : "newNotify", Views.notify(this, n));
    }

    private boolean setting(User u, String key) {
        return u.NotifySetting == null || !u.NotifySetting.has(key) || u.NotifySetting.get(key).getAsBoolean();
    }
}
