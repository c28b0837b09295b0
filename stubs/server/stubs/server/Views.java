/*
 * Stand-in for the app's server (not the real backend): the JSON shapes of the app's models, built
 * from the store for the user who asks. Keys are the app's model keys; string dates are
 * yyyy-MM-dd'T'HH:mm:ss with a *Unix twin in seconds.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import stubs.server.Store.*;

/**
 * Builds Gson trees shaped like the app's user, plan, workspace, project, task, comment, reminder,
 * activity, notification and invitation models by reading a Store and marking favorites, admin
 * rights and likes for the viewing user. The helper o takes alternating key and value arguments
 * and turns each value into JSON with a Gson that keeps nulls and does not escape HTML. The user
 * view lists non-deleted projects in non-deleted workspaces the user belongs to, and workspaces
 * where the user's membership is accepted. Sections are sorted by Order, and tasks by Order and
 * then TaskId. Subtask, attachment and comment counts come from scanning the whole store, and
 * top-level comments carry their replies, newest first. A Unix time of zero or less prints as an
 * empty date string.
 */
final class Views {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final int WORKSPACES = 3, PROJECTS_PER_WORKSPACE = 10, MEMBERS_PER_WORKSPACE = 10;
    static final long STORAGE = 100L * 1024 * 1024;

    private Views() {
    }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            j.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return j;
    }

    static String date(long unix) {
        return unix <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(unix * 1000));
    }

    static JsonObject user(Store s, User u) {
        JsonArray projects = new JsonArray(), archived = new JsonArray(), favProjects = new JsonArray();
        for (Project p : s.projects.values()) {
            if (!p.Deleted && s.isMember(p, u.UserId) && !s.workspaces.get(p.WorkspaceId).Deleted) {
                (p.Archived ? archived : projects).add(userProject(s, p, u));
                if (p.FavoriteBy.contains(u.UserId) && !p.Archived) {
                    favProjects.add(userProject(s, p, u));
                }
            }
        }
        JsonArray workspaces = new JsonArray(), favWorkspaces = new JsonArray(), favContacts = new JsonArray();
        for (Workspace w : myWorkspaces(s, u)) {
            workspaces.add(workspace(s, w, u));
            if (w.FavoriteBy.contains(u.UserId)) {
                favWorkspaces.add(workspace(s, w, u));
            }
        }
        for (Long id : u.FavoriteContacts) {
            favContacts.add(o("UserId", id));
        }
        return o("UserId", u.UserId, "UserName", u.UserName, "Email", u.Email, "Password", u.Password,
                "CreateDate", date(u.CreateDateUnix), "CreateDateUnix", u.CreateDateUnix,
                "LastLoginDate", date(u.LastLoginDateUnix), "LastLoginDateUnix", u.LastLoginDateUnix, "IsActived", true,
                "FaceBookId", u.FaceBookId, "GooglePlusId", u.GooglePlusId, "RegisterFromOS", u.RegisterFromOS,
                "Avatar", u.Avatar, "Birthday", u.Birthday, "Gender", u.Gender, "EncryptedPassword", u.EncryptedPassword,
                "Mobile", u.Mobile, "Position", u.Position, "InviteAutoAccept", u.InviteAutoAccept,
                "OnlyAdminCreateProject", u.OnlyAdminCreateProject, "AssignedNotAllowChange", u.AssignedNotAllowChange,
                "MemberCanMoveTask", u.MemberCanMoveTask, "IsEndTour", true, "UserPlan", plan(u),
                "Projects", projects, "ArchiveProjects", archived, "FavoriteProjects", favProjects,
                "Workspaces", workspaces, "FavoriteWorkspaces", favWorkspaces, "FavoriteContacts", favContacts);
    }

    /** Free plan for everyone; a paid plan only through Store.giveExpiredPaidPlan (already ended). */
    static JsonObject plan(User u) {
        boolean paid = u.PlanId != 1;
        long start = paid ? u.PlanEndDateUnix - 30 * 86400 : u.CreateDateUnix;
        return o("UserId", u.UserId, "CurrentPlanId", u.PlanId, "CurrentPlanName", paid ? "Business" : "Free",
                "IsFree", !paid, "IsCustom", false, "WorkspaceNumber", WORKSPACES,
                "ProjectPerWorkspace", PROJECTS_PER_WORKSPACE, "MemberPerWorkspace", MEMBERS_PER_WORKSPACE,
                "Storage", STORAGE, "UsedStorage", u.UsedStorage, "IsMonthly", paid, "Price", paid ? 10 : 0,
                "StartDate", date(start), "EndDate", date(u.PlanEndDateUnix), "IsTrial", false,
                "IsExceedStorage", u.UsedStorage > STORAGE, "BusinessConfig", false,
                "StartDateUnix", start, "EndDateUnix", u.PlanEndDateUnix);
    }

    static List<Workspace> myWorkspaces(Store s, User u) {
        List<Workspace> list = new ArrayList<>();
        for (Workspace w : s.workspaces.values()) {
            Member m = w.Members.get(u.UserId);
            if (!w.Deleted && m != null && m.IsAccept) {
                list.add(w);
            }
        }
        return list;
    }

    static int projectCount(Store s, long workspaceId) {
        int n = 0;
        for (Project p : s.projects.values()) {
            n += p.WorkspaceId == workspaceId && !p.Deleted ? 1 : 0;
        }
        return n;
    }

    static JsonObject workspace(Store s, Workspace w, User viewer) {
        int count = projectCount(s, w.WorkspaceId);
        return o("WorkspaceId", w.WorkspaceId, "WorkspaceName", w.WorkspaceName, "Description", w.Description,
                "CreateDate", date(w.CreateDateUnix), "CreateDateUnix", w.CreateDateUnix, "OwnerId", w.OwnerId,
                "MaxProjectNumber", PROJECTS_PER_WORKSPACE, "IsFavorite", w.FavoriteBy.contains(viewer.UserId),
                "IsFullProject", count >= PROJECTS_PER_WORKSPACE, "EnableViewMember", true, "ChatEnable", w.ChatEnable,
                "IsCurrent", false, "CurrentProjectNumber", count, "IsAdmin", s.isTeamAdmin(w.WorkspaceId, viewer.UserId));
    }

    static JsonObject member(User u) {
        return o("UserId", u.UserId, "UserName", u.UserName, "Avatar", u.Avatar, "Email", u.Email,
                "FaceBookId", u.FaceBookId, "GoolgePlusId", u.GooglePlusId);
    }

    static JsonObject workspaceMember(Workspace w, Member m, User u) {
        JsonObject j = member(u);
        j.addProperty("IsAccept", m.IsAccept);
        j.addProperty("IsAdmin", m.IsAdmin || w.OwnerId == u.UserId);
        j.addProperty("FacebookId", u.FaceBookId);
        j.addProperty("GooglePlusId", u.GooglePlusId);
        return j;
    }

    static JsonObject projectMember(Project p, Member m, User u) {
        JsonObject j = member(u);
        j.addProperty("ProjectId", p.ProjectId);
        j.addProperty("IsAccept", m.IsAccept);
        j.addProperty("IsLeft", false);
        return j;
    }

    static JsonObject contact(User u, User viewer) {
        JsonObject j = member(u);
        j.addProperty("isFavorite", viewer.FavoriteContacts.contains(u.UserId));
        return j;
    }

    static JsonArray members(Store s, Project p, boolean pending) {
        JsonArray a = new JsonArray();
        for (Member m : p.Members.values()) {
            if (m.IsAccept || pending) {
                a.add(projectMember(p, m, s.users.get(m.UserId)));
            }
        }
        return a;
    }

    static JsonArray sections(Store s, Project p) {
        JsonArray a = new JsonArray();
        for (Section x : sectionList(s, p.ProjectId)) {
            a.add(section(x));
        }
        return a;
    }

    static JsonObject section(Section x) {
        return o("SectionId", x.SectionId, "SectionName", x.SectionName, "ProjectId", x.ProjectId, "Order", x.Order,
                "OwnerId", x.OwnerId);
    }

    static List<Section> sectionList(Store s, long projectId) {
        List<Section> list = new ArrayList<>();
        for (Section x : s.sections.values()) {
            if (x.ProjectId == projectId) {
                list.add(x);
            }
        }
        list.sort(Comparator.comparingInt(x -> x.Order));
        return list;
    }

    /** Live tasks of a project under a parent (0 = top level), in board order. */
    static List<Task> taskList(Store s, long projectId, long parentId) {
        List<Task> list = new ArrayList<>();
        for (Task t : s.tasks.values()) {
            if (!t.Deleted && t.ProjectId == projectId && t.ParentTaskId == parentId) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingInt((Task t) -> t.Order).thenComparingLong(t -> t.TaskId));
        return list;
    }

    static JsonObject userProject(Store s, Project p, User viewer) {
        return o("ProjectId", p.ProjectId, "ProjectName", p.ProjectName, "Description", p.Description,
                "CreateDate", date(p.CreateDateUnix), "CreateDateUnix", p.CreateDateUnix, "OwnerId", p.OwnerId,
                "WorkspaceId", p.WorkspaceId, "LabelColor", p.LabelColor, "IsFavorite", p.FavoriteBy.contains(viewer.UserId),
                "ChatEnable", p.ChatEnable, "EnableInviteMember", p.EnableInviteMember, "IsPublic", p.IsPublic,
                "sections", sections(s, p), "IsTeamAdmin", s.isTeamAdmin(p.WorkspaceId, viewer.UserId));
    }

    static JsonObject project(Store s, Project p, User viewer) {
        JsonArray tasks = new JsonArray();
        for (Task t : taskList(s, p.ProjectId, 0)) {
            tasks.add(projectTask(s, t, viewer));
        }
        return o("ProjectId", p.ProjectId, "ProjectName", p.ProjectName, "Description", p.Description,
                "CreateDate", date(p.CreateDateUnix), "CreateDateUnix", p.CreateDateUnix,
                "StartDate", date(p.StartDateUnix), "DueDate", date(p.DueDateUnix), "StartDateUnix", p.StartDateUnix,
                "DueDateUnix", p.DueDateUnix, "OwnerId", p.OwnerId, "LabelColor", p.LabelColor, "WorkspaceId", p.WorkspaceId,
                "IsPublic", p.IsPublic, "ChatEnable", p.ChatEnable, "IsTeamAdmin", s.isTeamAdmin(p.WorkspaceId, viewer.UserId),
                "BackgroundUrl", "", "EnableInviteMember", p.EnableInviteMember,
                "IsFavorite", p.FavoriteBy.contains(viewer.UserId), "Members", members(s, p, false),
                "Sections", sections(s, p), "Tasks", tasks);
    }

    static JsonObject follower(User u) {
        return o("UserId", u.UserId, "UserName", u.UserName, "Email", u.Email, "Avatar", u.Avatar);
    }

    private static String name(Store s, long userId) {
        User u = s.users.get(userId);
        return u == null ? "" : u.UserName;
    }

    private static String avatar(Store s, long userId) {
        User u = s.users.get(userId);
        return u == null ? "" : u.Avatar;
    }

    private static String sectionName(Store s, long sectionId) {
        Section x = s.sections.get(sectionId);
        return x == null ? "" : x.SectionName;
    }

    /** The keys that TaskModel and ProjectTaskModel share. */
    private static JsonObject taskBase(Store s, Task t, User viewer) {
        Project p = s.projects.get(t.ProjectId);
        Workspace w = s.workspaces.get(p.WorkspaceId);
        JsonArray followers = new JsonArray();
        for (Long id : t.Followers) {
            followers.add(follower(s.users.get(id)));
        }
        return o("TaskId", t.TaskId, "TaskName", t.TaskName, "Description", t.Description, "ProjectId", t.ProjectId,
                "SectionId", t.SectionId, "SectionName", sectionName(s, t.SectionId),
                "CreateDate", date(t.CreateDateUnix), "CreateDateUnix", t.CreateDateUnix, "IsCompleted", t.IsCompleted,
                "CompleteDate", date(t.CompleteDateUnix), "CompleteDateUnix", t.CompleteDateUnix,
                "StartDate", date(t.StartDateUnix), "StartDateUnix", t.StartDateUnix, "DueDate", date(t.DueDateUnix),
                "DueDateUnix", t.DueDateUnix, "ParentTaskId", t.ParentTaskId, "Order", t.Order, "AssignedId", t.AssignedId,
                "AssignedAvatar", avatar(s, t.AssignedId), "OwnerId", t.OwnerId, "OwnerAvatar", avatar(s, t.OwnerId),
                "IsPin", t.IsPin, "CoverFileId", t.CoverFileId, "CoverUrl", t.CoverUrl,
                "IsTeamAdmin", s.isTeamAdmin(p.WorkspaceId, viewer.UserId), "Followers", followers,
                "Project", o("ProjectId", p.ProjectId, "ProjectName", p.ProjectName, "Description", p.Description,
                        "OwnerId", p.OwnerId, "IsPublic", p.IsPublic, "IsDelete", p.Deleted, "Members", members(s, p, false),
                        "IsTeamAdmin", s.isTeamAdmin(p.WorkspaceId, viewer.UserId)),
                "Workspace", o("WorkspaceId", w.WorkspaceId, "WorkspaceName", w.WorkspaceName,
                        "Description", w.Description, "OwnerId", w.OwnerId, "IsDelete", w.Deleted));
    }

    static JsonObject projectTask(Store s, Task t, User viewer) {
        Project p = s.projects.get(t.ProjectId);
        Task parent = s.tasks.get(t.ParentTaskId);
        int subTasks = 0, completed = 0, files = 0, comments = 0;
        for (Task x : taskList(s, t.ProjectId, t.TaskId)) {
            subTasks++;
            completed += x.IsCompleted ? 1 : 0;
        }
        for (Attachment a : s.attachments.values()) {
            files += a.TaskId == t.TaskId ? 1 : 0;
        }
        for (Comment c : s.comments.values()) {
            comments += c.TaskId == t.TaskId ? 1 : 0;
        }
        JsonObject j = taskBase(s, t, viewer);
        j.addProperty("ProjectName", p.ProjectName);
        j.addProperty("ParentTaskName", parent == null ? "" : parent.TaskName);
        j.addProperty("AssignedUserName", name(s, t.AssignedId));
        j.addProperty("OwnerUserName", name(s, t.OwnerId));
        j.add("LabelColors", GSON.toJsonTree(t.LabelColors));
        j.addProperty("SubTaskCount", subTasks);
        j.addProperty("CompletedSubTaskCount", completed);
        j.addProperty("AttachmentCount", files);
        j.addProperty("CommentCount", comments);
        j.addProperty("VoteCount", 0);
        j.addProperty("ProjectOwnerId", p.OwnerId);
        return j;
    }

    static JsonObject task(Store s, Task t, User viewer) {
        JsonObject j = taskBase(s, t, viewer);
        j.addProperty("AssignedName", name(s, t.AssignedId));
        j.addProperty("OwnerName", name(s, t.OwnerId));
        j.addProperty("LabelColors", String.join(";", t.LabelColors));
        JsonArray logs = new JsonArray(), files = new JsonArray(), subTasks = new JsonArray();
        for (Activity a : s.activities) {
            if (a.TaskId == t.TaskId) {
                logs.add(log(s, a));
            }
        }
        for (Attachment a : s.attachments.values()) {
            if (a.TaskId == t.TaskId) {
                files.add(attachment(a));
            }
        }
        if (t.ParentTaskId == 0) {
            for (Task x : taskList(s, t.ProjectId, t.TaskId)) {
                subTasks.add(task(s, x, viewer));
            }
        }
        j.add("Logs", logs);
        j.add("AttachFiles", files);
        j.add("Comments", comments(s, t.TaskId, 0, viewer));
        j.add("SubTasks", subTasks);
        Reminder r = reminderOf(s, t.TaskId, viewer.UserId);
        j.add("TaskReminder", r == null ? null : o("ReminderId", r.ReminderId, "UserId", r.UserId, "TaskId", r.TaskId,
                "ProjectId", t.ProjectId, "IsEnable", true, "FrequentlyType", frequentlyType(r.ReminderType),
                "FrequentlyInterval", r.Interval, "FrequentlyRelativeInterval", r.WeekNumRelative,
                "FrequentlyRecurrenceFactor", r.Day, "StartDate", r.StartDate, "EndDate", r.EndDate,
                "RemindTime", r.RemindTime, "CreateDate", date(r.CreateDateUnix), "UpdateDate", date(r.UpdateDateUnix),
                "CanRemindAll", true, "RemindAll", r.RemindAll, "RemindEvenCompleted", r.RemindEvenCompleted));
        return j;
    }

    static int frequentlyType(String type) {
        return 1 << List.of("OnceTime", "", "Daily", "Weekly", "Monthly", "MonthlyRelative", "Yearly").indexOf(type);
    }

    static Reminder reminderOf(Store s, long taskId, long userId) {
        for (Reminder r : s.reminders.values()) {
            if (r.TaskId == taskId && r.UserId == userId) {
                return r;
            }
        }
        return null;
    }

    static JsonObject attachment(Attachment a) {
        return o("FileId", a.FileId, "TaskId", a.TaskId, "FileName", a.FileName, "Link", a.Link,
                "CreateDate", date(a.CreateDateUnix), "CreateDateUnix", a.CreateDateUnix, "ViewLink", a.ViewLink,
                "ThumbnailLink", a.ThumbnailLink, "Description", a.Description);
    }

    /** The comments of a task under replyToId, newest first (0 = top level, each with its replies in Childs). */
    static JsonArray comments(Store s, long taskId, long replyToId, User viewer) {
        JsonArray a = new JsonArray();
        List<Comment> newestFirst = new ArrayList<>(s.comments.values());
        Collections.reverse(newestFirst);
        for (Comment c : newestFirst) {
            if (c.TaskId == taskId && c.ReplyToId == replyToId) {
                a.add(comment(s, c, viewer));
            }
        }
        return a;
    }

    static JsonObject comment(Store s, Comment c, User viewer) {
        return o("CommentId", c.CommentId, "TaskId", c.TaskId, "UserId", c.UserId, "UserName", name(s, c.UserId),
                "Avatar", avatar(s, c.UserId), "Content", c.Content, "CreateDate", date(c.CreateDateUnix),
                "CreateDateUnix", c.CreateDateUnix, "ReplyToId", c.ReplyToId, "LikeCount", c.Likes.size(),
                "IsLiked", c.Likes.contains(viewer.UserId),
                "Childs", c.ReplyToId == 0 ? comments(s, c.TaskId, c.CommentId, viewer) : new JsonArray());
    }

    static JsonObject reminder(Reminder r) {
        return o("ReminderId", r.ReminderId, "UserId", r.UserId, "TaskId", r.TaskId, "IsEnable", true,
                "ReminderType", r.ReminderType, "Interval", r.Interval, "Day", r.Day, "WeekNumRelative", r.WeekNumRelative,
                "StartDate", r.StartDate, "EndDate", r.EndDate, "RemindTime", r.RemindTime,
                "CreateDate", date(r.CreateDateUnix), "UpdateDate", date(r.UpdateDateUnix),
                "CreateDateUnix", r.CreateDateUnix, "UpdateDateUnix", r.UpdateDateUnix, "RemindAll", r.RemindAll,
                "RemindEvenCompleted", r.RemindEvenCompleted);
    }

    /** A timeline row (task actions only). */
    static JsonObject activity(Store s, Activity a) {
        Task t = s.tasks.get(a.TaskId);
        return o("TypeId", 1, "ItemId", a.ItemId, "UserId", a.UserId, "UserName", name(s, a.UserId),
                "Avatar", avatar(s, a.UserId), "TaskId", a.TaskId, "TaskName", t.TaskName, "ProjectId", a.ProjectId,
                "ProjectName", s.projects.get(a.ProjectId).ProjectName, "CreateDate", date(a.CreateDateUnix),
                "Action", a.Action, "Object", a.Object, "IsFile", a.IsFile, "LabelColors", t.LabelColors,
                "CreateDateUnix", a.CreateDateUnix);
    }

    static JsonObject log(Store s, Activity a) {
        Task t = s.tasks.get(a.TaskId);
        return o("LogId", a.ItemId, "UserId", a.UserId, "UserName", name(s, a.UserId), "Avatar", avatar(s, a.UserId),
                "TaskId", a.TaskId, "ParentTaskId", t.ParentTaskId, "Action", a.Action, "Object", a.Object,
                "CreateDate", date(a.CreateDateUnix), "CreateDateUnix", a.CreateDateUnix, "TaskName", t.TaskName,
                "ProjectId", a.ProjectId, "ProjectName", s.projects.get(a.ProjectId).ProjectName, "IsRead", false,
                "ReadDate", "");
    }

    static JsonObject notify(Store s, Notify n) {
        return o("NotifyId", n.NotifyId, "ActionUserName", name(s, n.ActorId), "ActionUserAvatar", avatar(s, n.ActorId),
                "Action", n.Action, "Object", n.Object, "ProjectId", n.ProjectId,
                "ProjectName", s.projects.get(n.ProjectId).ProjectName, "TaskId", n.TaskId,
                "CreateDate", date(n.CreateDateUnix), "IsView", n.IsView, "RawAction", n.RawAction);
    }

    static JsonObject invitation(Store s, Invitation i) {
        Workspace w = s.workspaces.get(i.WorkspaceId);
        Project p = s.projects.get(i.ProjectId);
        return o("ItemId", i.ItemId, "InvitationType", i.InvitationType, "WorkspaceId", i.WorkspaceId,
                "WorkspaceName", w.WorkspaceName, "ProjectId", i.ProjectId, "ProjectName", p == null ? "" : p.ProjectName,
                "LastInviteDate", date(i.LastInviteDateUnix), "Email", i.Email, "UserId", i.UserId,
                "LastUserAddId", i.LastUserAddId, "LastUserAddUserName", name(s, i.LastUserAddId),
                "LastUserAddAvatar", avatar(s, i.LastUserAddId), "IsHide", false, "IsRefuse", false,
                "IsFollower", false, "IsFromStart", false, "IsBoth", false);
    }
}
