/*
 * Stand-in for the app's server (not the real backend): search, the timeline and the inbox (both
 * made from the actions the store recorded), and chat contacts.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.ApiServer.Endpoint;
import stubs.server.ApiServer.Fail;
import stubs.server.ApiServer.Req;
import stubs.server.Store.Activity;
import stubs.server.Store.Contact;
import stubs.server.Store.Notify;
import stubs.server.Store.Project;
import stubs.server.Store.Task;
import stubs.server.Store.User;
import stubs.server.Store.Workspace;

final class InboxApi {
    private InboxApi() {
    }

    static void register(Map<String, Endpoint> api) {
        Store s = ApiServer.store;
        api.put("SearchWorkspace", r -> {
            User u = r.me();
            String k = r.s("Keyword").toLowerCase();
            int n = r.i("TopN") > 0 ? r.i("TopN") : Integer.MAX_VALUE;
            List<JsonObject> projects = new ArrayList<>(), users = new ArrayList<>(), tasks = new ArrayList<>();
            for (Project p : s.projects.values()) {
                if (TeamApi.canSee(s, p, u) && p.ProjectName.toLowerCase().contains(k) && projects.size() < n) {
                    projects.add(Views.userProject(s, p, u));
                }
            }
            for (User x : s.users.values()) {
                if ((x.UserName.toLowerCase().contains(k) || x.Email.toLowerCase().contains(k)) && users.size() < n
                        && colleagues(s, u, x)) {
                    users.add(Views.member(x));
                }
            }
            for (Task t : s.tasks.values()) {
                if (!t.Deleted && (t.TaskName.toLowerCase().contains(k) || t.Description.toLowerCase().contains(k))
                        && TeamApi.canSee(s, s.projects.get(t.ProjectId), u) && tasks.size() < n) {
                    User a = s.users.get(t.AssignedId);
                    tasks.add(Views.o("TaskId", t.TaskId, "TaskName", t.TaskName, "Description", t.Description,
                            "AssigneeName", a == null ? "" : a.UserName, "IsCompleted", t.IsCompleted));
                }
            }
            return Views.o("Projects", projects, "Users", users, "Tasks", tasks);
        });
        api.put("SearchProject", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Project p : s.projects.values()) {
                if (TeamApi.canSee(s, p, r.me()) && p.ProjectName.toLowerCase().contains(r.s("Keyword").toLowerCase())
                        && (r.i("TopN") <= 0 || list.size() < r.i("TopN"))) {
                    list.add(Views.userProject(s, p, r.me()));
                }
            }
            return list;
        });

        api.put("GetNewTimeLineUnix", r -> timeline(s, r, 0));
        api.put("GetUserTimeLineUnix", r -> timeline(s, r, r.l("UserId")));
        api.put("GetUserInboxUnreadCount", r -> {
            int count = 0;
            for (Notify n : s.notifies) {
                count += n.UserId == r.me().UserId && n.IsMention == r.b("IsMention") && !n.IsView ? 1 : 0;
            }
            return count > r.i("MaxCount") ? r.i("MaxCount") + "+" : String.valueOf(count);
        });
        api.put("GetUserNotify", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (int i = s.notifies.size() - 1; i >= 0 && list.size() < r.i("TopN"); i--) {
                Notify n = s.notifies.get(i);
                if (n.UserId == r.me().UserId && n.IsMention == r.b("IsMention")
                        && (r.i("IsRead") == -1 || n.IsView == (r.i("IsRead") == 1))
                        && (r.l("ProjectId") <= 0 || n.ProjectId == r.l("ProjectId"))
                        && (r.l("LastNotifyId") <= 0 || n.NotifyId < r.l("LastNotifyId"))) {
                    list.add(Views.notify(s, n));
                }
            }
            return list;
        });
        api.put("MarkNotifyAsRead", r -> {
            for (Notify n : s.notifies) {
                if (n.NotifyId == r.l("NotifyId") && n.UserId == r.me().UserId) {
                    n.IsView = true;
                    s.push(n.UserId, "notifyIsView", Views.o("IsMention", n.IsMention ? 1 : 0, "MarkType", 1,
                            "ItemId", String.valueOf(n.NotifyId)));
                }
            }
            return null;
        });
        api.put("MarkAllNotifyAsRead", r -> {
            for (Notify n : s.notifies) {
                if (n.UserId == r.me().UserId && n.IsMention == r.b("IsMention")) {
                    n.IsView = true;
                }
            }
            s.push(r.me().UserId, "notifyIsView", Views.o("IsMention", r.b("IsMention") ? 1 : 0, "MarkType", -1,
                    "ItemId", ""));
            return null;
        });

        api.put("GetUserFriendList", r -> contacts(s, r.me(), true, false));
        api.put("GetContactFavorite", r -> contacts(s, r.me(), true, true));
        api.put("GetUserContactInvited", r -> contacts(s, r.me(), false, false));
        api.put("UpdateContactFavorite", r -> {
            TeamApi.toggle(r.me().FavoriteContacts, r.l("ContactId"), r.b("IsFavorite"));
            return null;
        });
        api.put("AcceptUserContact", r -> {
            Contact c = s.contact(r.me().UserId, r.l("ContactId"));
            if (c == null || c.ToId != r.me().UserId) {
                throw new Fail(1, "This invitation no longer exists.");
            }
            c.IsAccept = true;
            return Views.contact(s.users.get(c.FromId), r.me());
        });
        api.put("RemoveUserContact", r -> {
            removeContact(s, r.me(), r.l("ContactId"));
            return null;
        });
        api.put("RemoveUserContactList", r -> {
            for (long id : TeamApi.ids(r.s("ContactIds"))) {
                removeContact(s, r.me(), id);
            }
            return null;
        });
        api.put("InviteNewChatContact", r -> {
            User u = r.me(), x = s.userByEmail(r.s("Email"));
            if (x == null || x == u) {
                throw new Fail(2, "No other account uses this email.");
            }
            Contact c = s.contact(u.UserId, x.UserId);
            if (c != null && (c.IsAccept || c.FromId == u.UserId)) {
                throw new Fail(1, "This person is already in your contacts.");
            }
            if (c == null) {
                c = new Contact();
                c.FromId = u.UserId;
                c.ToId = x.UserId;
                s.contacts.add(c);
            } else {
                c.IsAccept = true;
            }
            JsonObject j = Views.contact(x, u);
            j.addProperty("IsAccept", c.IsAccept);
            j.addProperty("IsAdmin", false);
            j.addProperty("FacebookId", x.FaceBookId);
            j.addProperty("GooglePlusId", x.GooglePlusId);
            return j;
        });
    }

    /** Whether two users share a workspace. */
    private static boolean colleagues(Store s, User a, User b) {
        for (Workspace w : Views.myWorkspaces(s, a)) {
            if (w.Members.containsKey(b.UserId) && w.Members.get(b.UserId).IsAccept) {
                return true;
            }
        }
        return false;
    }

    /** Newest first, paged by LastDateUnix + LastItemId; only task actions in the caller's projects. */
    private static List<JsonObject> timeline(Store s, Req r, long userId) {
        long lastDate = r.l("LastDateUnix"), lastItem = r.l("LastItemId");
        List<JsonObject> list = new ArrayList<>();
        for (int i = s.activities.size() - 1; i >= 0 && list.size() < r.i("TopN"); i--) {
            Activity a = s.activities.get(i);
            Project p = s.projects.get(a.ProjectId);
            Task t = s.tasks.get(a.TaskId);
            boolean older = lastDate <= 0 || a.CreateDateUnix < lastDate
                    || (a.CreateDateUnix == lastDate && lastItem > 0 && a.ItemId < lastItem);
            if (t != null && !t.Deleted && !p.Deleted && s.isMember(p, r.me().UserId)
                    && (userId <= 0 || a.UserId == userId) && older) {
                list.add(Views.activity(s, a));
            }
        }
        return list;
    }

    /** Accepted contacts (favourites only if asked), or the invitations the user received. */
    private static List<JsonObject> contacts(Store s, User u, boolean accepted, boolean favorites) {
        List<JsonObject> list = new ArrayList<>();
        for (Contact c : s.contacts) {
            long other = c.FromId == u.UserId ? c.ToId : c.FromId;
            boolean mine = accepted ? c.IsAccept && (c.FromId == u.UserId || c.ToId == u.UserId)
                    : !c.IsAccept && c.ToId == u.UserId;
            if (mine && (!favorites || u.FavoriteContacts.contains(other))) {
                list.add(Views.contact(s.users.get(other), u));
            }
        }
        return list;
    }

    private static void removeContact(Store s, User u, long other) {
        s.contacts.remove(s.contact(u.UserId, other));
        u.FavoriteContacts.remove(other);
    }
}
