/*
 * Stand-in for the app's server (not the real backend): tasks, attachments (with their blob
 * upload addresses), comments and reminders.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.net.URI;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.ApiServer.Endpoint;
import stubs.server.ApiServer.Fail;
import stubs.server.ApiServer.Req;
import stubs.server.Store.Attachment;
import stubs.server.Store.Comment;
import stubs.server.Store.Project;
import stubs.server.Store.Reminder;
import stubs.server.Store.Section;
import stubs.server.Store.Task;
import stubs.server.Store.User;

final class TaskApi {
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd"),
            DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** Reminder endpoint -> ReminderType, interval param, day param, week-number param. */
    private static final String[][] REMINDERS = {
            {"UpdateTaskReminderOnceTime", "OnceTime", "", "", ""},
            {"UpdateTaskReminderDaily", "Daily", "IntervalDay", "", ""},
            {"UpdateTaskReminderWeekly", "Weekly", "IntervalWeek", "WeekDay", ""},
            {"UpdateTaskReminderMothly", "Monthly", "IntervalMonth", "MonthDay", ""},
            {"UpdateTaskReminderMothlyRelative", "MonthlyRelative", "IntervalMonth", "WeekDay", "WeekNumberRelative"},
            {"UpdateTaskReminderYearly", "Yearly", "IntervalYear", "", ""}};

    private TaskApi() {
    }

    static void register(Map<String, Endpoint> api) {
        Store s = ApiServer.store;
        api.put("GetTaskDetail", r -> Views.task(s, task(s, r.me(), r.l("TaskId"), false), r.me()));
        api.put("CheckTaskDateUnix", r -> {
            Project p = TeamApi.project(s, r.me(), r.l("ProjectId"));
            Task parent = r.l("ParentTaskId") > 0 ? task(s, r.me(), r.l("ParentTaskId"), false) : null;
            long start = r.l("StartDateUnix"), due = r.l("DueDateUnix");
            return Views.o("HasPermission", canWork(s, p, r.me()),
                    "ProjectDateOk", within(start, due, p.StartDateUnix, p.DueDateUnix),
                    "ParentTaskDateOk", parent == null || within(start, due, parent.StartDateUnix, parent.DueDateUnix));
        });
        api.put("AddTaskUnix", r -> {
            Project p = work(s, r.me(), r.l("ProjectId"));
            Task parent = r.l("ParentTaskId") > 0 ? task(s, r.me(), r.l("ParentTaskId"), true) : null;
            Task t = newTask(s, r, p, parent);
            t.Description = r.s("Description");
            if (r.b("IsComplete")) {
                t.IsCompleted = true;
                t.CompleteDateUnix = Store.now();
            }
            assign(s, r.me(), p, t, r.l("AssignedId"));
            return Views.task(s, t, r.me());
        });
        api.put("QuickAddTaskUnix", r -> {
            Project p = work(s, r.me(), r.l("ProjectId"));
            Task t = newTask(s, r, p, null);
            for (long id : TeamApi.ids(r.s("FollowerIdList"))) {
                if (p.Members.containsKey(id)) {
                    t.Followers.add(id);
                }
            }
            t.LabelColors = colors(r.s("LabelColors"));
            assign(s, r.me(), p, t, r.l("AssignedId"));
            return Views.task(s, t, r.me());
        });
        api.put("UpdateTaskUnix", r -> {
            User u = r.me();
            Task t = task(s, u, r.l("TaskId"), true);
            Project p = s.projects.get(t.ProjectId);
            if (r.l("SectionId") > 0 && r.l("SectionId") != t.SectionId) {
                t.SectionId = section(s, p, r.l("SectionId")).SectionId;
                s.record(u, "TaskMoved", p, t, s.sections.get(t.SectionId).SectionName, false, null);
            }
            if (!r.s("TaskName").isEmpty() && !r.s("TaskName").equals(t.TaskName)) {
                t.TaskName = r.s("TaskName");
                s.record(u, "TaskRenamed", p, t, t.TaskName, false, null);
            }
            if (!r.s("Description").equals(t.Description)) {
                t.Description = r.s("Description");
                s.record(u, "TaskDescriptionChanged", p, t, "", false, null);
            }
            if (r.l("StartDateUnix") != t.StartDateUnix || r.l("DueDateUnix") != t.DueDateUnix) {
                t.StartDateUnix = r.l("StartDateUnix");
                t.DueDateUnix = r.l("DueDateUnix");
                s.record(u, "TaskDateChanged", p, t, dates(t), false, null);
            }
            assign(s, u, p, t, r.l("AssignedId"));
            complete(s, u, t, r.b("IsComplete"));
            return Views.task(s, t, u);
        });
        api.put("UpdateTaskIsComplete", r -> {
            complete(s, r.me(), task(s, r.me(), r.l("TaskId"), true), r.b("IsComplete"));
            return null;
        });
        api.put("UpdateTaskSection", r -> {
            Task t = task(s, r.me(), r.l("TaskId"), true);
            Project p = s.projects.get(t.ProjectId);
            t.SectionId = section(s, p, r.l("SectionId")).SectionId;
            for (Task x : Views.taskList(s, p.ProjectId, t.TaskId)) {
                x.SectionId = t.SectionId;
            }
            s.record(r.me(), "TaskMoved", p, t, s.sections.get(t.SectionId).SectionName, false, null);
            return null;
        });
        api.put("UpdateTaskOrder", r -> {
            Task t = task(s, r.me(), r.l("TaskId"), true);
            List<Task> list = Views.taskList(s, t.ProjectId, t.ParentTaskId);
            list.removeIf(x -> x.SectionId != t.SectionId || x == t);
            list.add(Math.max(0, Math.min(r.i("NewOrder"), list.size())), t);
            for (int i = 0; i < list.size(); i++) {
                list.get(i).Order = i;
            }
            return null;
        });
        api.put("UpdateTaskIsPin", r -> {
            task(s, r.me(), r.l("TaskId"), true).IsPin = r.b("IsPin");
            return null;
        });
        api.put("DeleteTask", r -> {
            Task t = task(s, r.me(), r.l("TaskId"), true);
            t.Deleted = true;
            for (Task x : Views.taskList(s, t.ProjectId, t.TaskId)) {
                x.Deleted = true;
            }
            s.record(r.me(), "TaskDeleted", s.projects.get(t.ProjectId), t, t.TaskName, false, null);
            return null;
        });
        api.put("MoveTask", r -> {
            User u = r.me();
            Task t = task(s, u, r.l("TaskId"), true);
            Project to = work(s, u, r.l("ProjectId"));
            Task parent = r.l("ParentTaskId") > 0 ? task(s, u, r.l("ParentTaskId"), true) : null;
            long sectionId = parent != null ? parent.SectionId : section(s, to, r.l("SectionId")).SectionId;
            Task moved = r.b("IsCopy") ? copy(s, t, to.ProjectId, sectionId, r.l("ParentTaskId")) : t;
            List<Task> all = new ArrayList<>(Views.taskList(s, moved.ProjectId, moved.TaskId));
            all.add(moved);
            for (Task x : all) {
                x.ProjectId = to.ProjectId;
                x.SectionId = sectionId;
                Set<Long> people = new HashSet<>(x.Followers);
                people.add(x.AssignedId);
                for (long id : people) {
                    if (id > 0 && !to.Members.containsKey(id) && r.b("CopyMembers")) {
                        to.Members.put(id, TeamApi.member(id, true));
                    }
                }
                x.Followers.retainAll(to.Members.keySet());
                x.AssignedId = to.Members.containsKey(x.AssignedId) ? x.AssignedId : 0;
            }
            moved.ParentTaskId = r.l("ParentTaskId");
            moved.Order = Views.taskList(s, to.ProjectId, moved.ParentTaskId).size();
            s.record(u, "TaskMoved", to, moved, to.ProjectName, false, null);
            return r.b("IsCopy") ? String.valueOf(moved.TaskId) : "The task was moved.";
        });
        api.put("SetTaskCover", r -> {
            Task t = task(s, r.me(), r.l("TaskId"), true);
            Attachment a = s.attachments.get(r.l("CoverFileId"));
            if (a == null || a.TaskId != t.TaskId) {
                throw new Fail(1, "This file is not attached to the task.");
            }
            t.CoverFileId = a.FileId;
            t.CoverUrl = r.s("CoverUrl");
            return true;
        });
        api.put("RemoveTaskCover", r -> {
            Task t = task(s, r.me(), r.l("TaskId"), true);
            t.CoverFileId = 0;
            t.CoverUrl = "";
            return true;
        });
        api.put("UpdateTaskLabelColors", r -> {
            task(s, r.me(), r.l("TaskId"), true).LabelColors = colors(r.s("LabelColors"));
            return null;
        });
        api.put("AddTaskFollower", r -> {
            Task t = task(s, r.me(), r.l("TaskId"), true);
            follow(s, r.me(), t, r.l("FollowerId"));
            return null;
        });
        api.put("UpdateTaskFollowerList", r -> {
            Task t = task(s, r.me(), r.l("TaskId"), true);
            List<Long> ids = TeamApi.ids(r.s("Followers"));
            t.Followers.retainAll(ids);
            for (long id : ids) {
                follow(s, r.me(), t, id);
            }
            return null;
        });
        api.put("RemoveTaskFollower", r -> {
            Task t = task(s, r.me(), r.l("TaskId"), true);
            if (t.Followers.remove(r.l("UserId"))) {
                s.record(r.me(), "TaskUnfollow", s.projects.get(t.ProjectId), t, s.users.get(r.l("UserId")).UserName,
                        false, List.of());
            }
            return null;
        });
        api.put("GetUserMyTask", r -> {
            User u = r.me();
            long userId = r.l("UserId") > 0 ? r.l("UserId") : u.UserId;
            LocalDate from = parseDay(r.s("StartDate")), to = parseDay(r.s("EndDate"));
            int state = r.i("IsCompleted");
            List<Task> list = new ArrayList<>();
            for (Task t : s.tasks.values()) {
                Project p = s.projects.get(t.ProjectId);
                LocalDate due = t.DueDateUnix > 0 ? day(t.DueDateUnix) : null;
                boolean dateOk = r.b("HasDueDate") ? (from == null || (due != null && !due.isBefore(from)))
                        && (to == null || (due != null && !due.isAfter(to))) : due == null;
                boolean stateOk = state == -1 || (state == 1 ? t.IsCompleted : !t.IsCompleted)
                        && (state != -2 || (due != null && due.isBefore(LocalDate.now())));
                if (t.AssignedId == userId && !t.Deleted && TeamApi.canSee(s, p, u) && dateOk && stateOk) {
                    list.add(t);
                }
            }
            list.sort(Comparator.comparingLong((Task t) -> t.DueDateUnix == 0 ? Long.MAX_VALUE : t.DueDateUnix)
                    .thenComparingLong(t -> t.TaskId));
            List<JsonObject> out = new ArrayList<>();
            for (Task t : list) {
                out.add(Views.projectTask(s, t, u));
            }
            return out;
        });
        api.put("GetTaskBySectionId", r -> {
            Project p = TeamApi.project(s, r.me(), r.l("ProjectId"));
            List<JsonObject> out = new ArrayList<>();
            int skip = r.i("PageIndex") * r.i("PageSize");
            for (Task t : Views.taskList(s, p.ProjectId, 0)) {
                if (t.SectionId == r.l("SectionId") && skip-- <= 0 && out.size() < r.i("PageSize")) {
                    out.add(Views.projectTask(s, t, r.me()));
                }
            }
            return out;
        });

        api.put("GetAttachFileSAS", r -> {
            task(s, r.me(), r.l("TaskId"), true);
            String dir = "files/" + s.newId() + "/";
            return Views.o("CloudStorageId", 0, "Link", sas(dir + r.s("FileName")),
                    "ViewLink", sas(dir + "view_" + r.s("FileName")), "ThumbLink", sas(dir + "thumb_" + r.s("FileName")),
                    "MaxFileSize", 25);
        });
        api.put("AddAttachFile", r -> {
            String link = r.s("Link");
            if (r.l("CloudStorageId") == 0 && !(link.startsWith(ApiServer.BASE + "blob/")
                    && s.blobs.containsKey(URI.create(link).getPath().substring(6)))) {
                throw new Fail(1, "The file was not uploaded.");
            }
            return Views.attachment(attach(s, r, r.l("FileSize")));
        });
        api.put("AddCloudStorageFile", r -> Views.attachment(attach(s, r, 0)));
        api.put("RemoveAttachFile", r -> {
            Task t = task(s, r.me(), r.l("TaskId"), true);
            Attachment a = s.attachments.get(r.l("FileId"));
            if (a == null || a.TaskId != t.TaskId) {
                throw new Fail(1, "This file is not attached to the task.");
            }
            s.attachments.remove(a.FileId);
            s.users.get(a.UserId).UsedStorage -= a.FileSize;
            if (t.CoverFileId == a.FileId) {
                t.CoverFileId = 0;
                t.CoverUrl = "";
            }
            s.record(r.me(), "TaskAttachmentDeleted", s.projects.get(t.ProjectId), t, a.FileName, true, null);
            return null;
        });
        api.put("UpdateAttachFileDescription", r -> {
            Attachment a = s.attachments.get(r.l("FileId"));
            if (a == null) {
                throw new Fail(1, "This file does not exist.");
            }
            task(s, r.me(), a.TaskId, true);
            a.Description = r.s("Description");
            return a.Description;
        });

        api.put("GetCommentList", r -> Views.comments(s, task(s, r.me(), r.l("TaskId"), false).TaskId,
                r.l("ReplyToId"), r.me()));
        api.put("AddComment", r -> {
            User u = r.me();
            Task t = task(s, u, r.l("TaskId"), true);
            if (r.s("Content").isEmpty()) {
                throw new Fail(1, "Write a comment first.");
            }
            Comment reply = s.comments.get(r.l("ReplyToId"));
            if (r.l("ReplyToId") > 0 && (reply == null || reply.TaskId != t.TaskId)) {
                throw new Fail(1, "The comment you answer was removed.");
            }
            Comment c = new Comment();
            c.CommentId = s.newId();
            c.TaskId = t.TaskId;
            c.UserId = u.UserId;
            c.ReplyToId = r.l("ReplyToId");
            c.Content = r.s("Content");
            c.CreateDateUnix = Store.now();
            s.comments.put(c.CommentId, c);
            Project p = s.projects.get(t.ProjectId);
            s.record(u, "TaskHasComment", p, t, c.Content, false, null);
            s.mentions(u, p, t, c.Content);
            return Views.comment(s, c, u);
        });
        api.put("UpdateComment", r -> {
            Comment c = comment(s, r, true);
            c.Content = r.s("Content");
            return Views.comment(s, c, r.me());
        });
        api.put("RemoveComment", r -> {
            Comment c = comment(s, r, true);
            s.comments.values().removeIf(x -> x == c || x.ReplyToId == c.CommentId);
            return null;
        });
        api.put("LikeComment", r -> {
            comment(s, r, false).Likes.add(r.me().UserId);
            return null;
        });
        api.put("UnlikeComment", r -> {
            comment(s, r, false).Likes.remove(r.me().UserId);
            return null;
        });
        api.put("GetCommentLikes", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (long id : comment(s, r, false).Likes) {
                list.add(Views.follower(s.users.get(id)));
            }
            return list;
        });

        api.put("GetTaskReminder", r -> {
            Reminder x = Views.reminderOf(s, task(s, r.me(), r.l("TaskId"), false).TaskId, r.me().UserId);
            return x == null ? null : Views.reminder(x);
        });
        api.put("RemoveTaskReminder", r -> {
            Reminder x = s.reminders.get(r.l("ReminderId"));
            if (x == null || x.UserId != r.me().UserId) {
                throw new Fail(1, "This reminder does not exist.");
            }
            s.reminders.remove(x.ReminderId);
            return null;
        });
        for (String[] kind : REMINDERS) {
            api.put(kind[0], r -> {
                Task t = task(s, r.me(), r.l("TaskId"), false);
                Reminder x = Views.reminderOf(s, t.TaskId, r.me().UserId);
                if (x == null) {
                    x = new Reminder();
                    x.ReminderId = s.newId();
                    x.UserId = r.me().UserId;
                    x.TaskId = t.TaskId;
                    x.CreateDateUnix = Store.now();
                    s.reminders.put(x.ReminderId, x);
                }
                x.ReminderType = kind[1];
                x.Interval = kind[2].isEmpty() ? 0 : r.i(kind[2]);
                x.Day = kind[3].isEmpty() ? 0 : r.i(kind[3]);
                x.WeekNumRelative = kind[4].isEmpty() ? 0 : r.i(kind[4]);
                x.StartDate = kind[1].equals("OnceTime") ? r.i("Date") : r.i("StartDate");
                x.EndDate = r.i("EndDate");
                x.RemindTime = r.i("Time");
                x.RemindAll = r.b("RemindAll");
                x.RemindEvenCompleted = r.b("RemindEvenCompleted");
                x.UpdateDateUnix = Store.now();
                return Views.reminder(x);
            });
        }
        api.put("GetUserReminderList", r -> {
            User u = r.me();
            List<JsonObject> list = new ArrayList<>();
            for (Reminder x : s.reminders.values()) {
                Task t = s.tasks.get(x.TaskId);
                boolean mine = x.UserId == u.UserId || (x.RemindAll && (t.AssignedId == u.UserId
                        || t.Followers.contains(u.UserId)));
                if (!mine || t.Deleted || (t.IsCompleted && !x.RemindEvenCompleted)) {
                    continue;
                }
                for (int i = 0; i < r.i("DayCount"); i++) {
                    LocalDate d = LocalDate.now().plusDays(i);
                    if (fires(x, d)) {
                        list.add(Views.o("ReminderId", x.ReminderId, "RemindDate", Integer.parseInt(d.format(YMD)),
                                "RemindTime", x.RemindTime, "UserId", u.UserId, "TaskId", t.TaskId,
                                "ParentTaskId", t.ParentTaskId, "TaskName", t.TaskName,
                                "UpdateDate", Views.date(x.UpdateDateUnix)));
                    }
                }
            }
            return list;
        });
    }

    static LocalDate day(long unix) {
        return Instant.ofEpochSecond(unix).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Whether the days of start..due fall within from..to (0 = open). */
    private static boolean within(long start, long due, long from, long to) {
        for (long d : new long[]{start, due}) {
            if (d > 0 && ((from > 0 && day(d).isBefore(day(from))) || (to > 0 && day(d).isAfter(day(to))))) {
                return false;
            }
        }
        return true;
    }

    private static boolean canWork(Store s, Project p, User u) {
        return s.isMember(p, u.UserId) || s.isTeamAdmin(p.WorkspaceId, u.UserId);
    }

    /** A project whose tasks the user may change. */
    private static Project work(Store s, User u, long projectId) {
        Project p = TeamApi.project(s, u, projectId);
        if (!canWork(s, p, u)) {
            throw new Fail(3, "You are not a member of this project.");
        }
        return p;
    }

    /** A live task the user may see (or change, when edit is true). */
    static Task task(Store s, User u, long id, boolean edit) {
        Task t = s.tasks.get(id);
        if (t == null || t.Deleted) {
            throw new Fail(1, "This task does not exist or was deleted.");
        }
        if (edit) {
            work(s, u, t.ProjectId);
        } else {
            TeamApi.project(s, u, t.ProjectId);
        }
        return t;
    }

    private static Section section(Store s, Project p, long id) {
        Section x = s.sections.get(id);
        if (x == null || x.ProjectId != p.ProjectId) {
            throw new Fail(1, "This section does not exist.");
        }
        return x;
    }

    private static Task newTask(Store s, Req r, Project p, Task parent) {
        if (r.s("TaskName").isEmpty()) {
            throw new Fail(1, "Enter a task name.");
        }
        Task t = new Task();
        t.TaskId = s.newId();
        t.ProjectId = p.ProjectId;
        t.ParentTaskId = parent == null ? 0 : parent.TaskId;
        t.SectionId = parent != null ? parent.SectionId : section(s, p, r.l("SectionId")).SectionId;
        t.TaskName = r.s("TaskName");
        t.OwnerId = r.me().UserId;
        t.CreateDateUnix = Store.now();
        t.StartDateUnix = r.l("StartDateUnix");
        t.DueDateUnix = r.l("DueDateUnix");
        t.Order = Views.taskList(s, p.ProjectId, t.ParentTaskId).size();
        s.tasks.put(t.TaskId, t);
        if (parent == null) {
            s.record(r.me(), "TaskCreated", p, t, t.TaskName, false, List.of(p.OwnerId));
        } else {
            s.record(r.me(), "SubTaskAdded", p, parent, t.TaskName, false, null);
        }
        return t;
    }

    /** A copy of t (and its subtasks) in another place. */
    static Task copy(Store s, Task t, long projectId, long sectionId, long parentId) {
        Task c = new Task();
        c.TaskId = s.newId();
        c.ProjectId = projectId;
        c.SectionId = sectionId;
        c.ParentTaskId = parentId;
        c.TaskName = t.TaskName;
        c.Description = t.Description;
        c.AssignedId = t.AssignedId;
        c.OwnerId = t.OwnerId;
        c.CreateDateUnix = Store.now();
        c.StartDateUnix = t.StartDateUnix;
        c.DueDateUnix = t.DueDateUnix;
        c.IsCompleted = t.IsCompleted;
        c.CompleteDateUnix = t.CompleteDateUnix;
        c.Order = t.Order;
        c.LabelColors = new ArrayList<>(t.LabelColors);
        c.Followers.addAll(t.Followers);
        for (Task x : Views.taskList(s, t.ProjectId, t.TaskId)) {
            copy(s, x, projectId, sectionId, c.TaskId);
        }
        s.tasks.put(c.TaskId, c);
        return c;
    }

    private static List<String> colors(String list) {
        List<String> colors = new ArrayList<>();
        for (String c : list.split(";")) {
            if (!c.trim().isEmpty()) {
                colors.add(c.trim());
            }
        }
        return colors;
    }

    private static String dates(Task t) {
        return (t.StartDateUnix > 0 ? day(t.StartDateUnix).format(DMY) : "") + " - "
                + (t.DueDateUnix > 0 ? day(t.DueDateUnix).format(DMY) : "");
    }

    private static void assign(Store s, User u, Project p, Task t, long userId) {
        if (userId == t.AssignedId) {
            return;
        }
        if (userId > 0 && !p.Members.containsKey(userId)) {
            throw new Fail(1, "The assignee must be a member of the project.");
        }
        t.AssignedId = userId;
        if (userId > 0) {
            s.record(u, "TaskAssigned", p, t, s.users.get(userId).UserName, false, List.of(userId));
        }
    }

    /** Completing a task completes its open subtasks too. */
    private static void complete(Store s, User u, Task t, boolean done) {
        if (done != t.IsCompleted) {
            t.IsCompleted = done;
            t.CompleteDateUnix = done ? Store.now() : 0;
            s.record(u, done ? "TaskCompleted" : "TaskUncompleted", s.projects.get(t.ProjectId), t, t.TaskName, false, null);
            if (done) {
                for (Task x : Views.taskList(s, t.ProjectId, t.TaskId)) {
                    complete(s, u, x, true);
                }
            }
        }
    }

    private static void follow(Store s, User u, Task t, long userId) {
        Project p = s.projects.get(t.ProjectId);
        if (!p.Members.containsKey(userId)) {
            throw new Fail(1, "Only members of the project can follow its tasks.");
        }
        if (t.Followers.add(userId)) {
            s.record(u, "TaskFollow", p, t, s.users.get(userId).UserName, false, List.of(userId));
        }
    }

    private static JsonObject sas(String path) {
        return Views.o("SAS", ApiServer.blobSas(path), "Link", ApiServer.blobLink(path));
    }

    private static Attachment attach(Store s, Req r, long size) {
        User u = r.me();
        Task t = task(s, u, r.l("TaskId"), true);
        if (u.UsedStorage + size > Views.STORAGE) {
            throw new Fail(2, "The storage of your plan is full.");
        }
        Attachment a = new Attachment();
        a.FileId = s.newId();
        a.TaskId = t.TaskId;
        a.ProjectId = t.ProjectId;
        a.UserId = u.UserId;
        a.FileName = r.s("FileName");
        a.Link = r.s("Link");
        a.ViewLink = r.s("ViewLink");
        a.ThumbnailLink = r.s("ThumbLink");
        a.Description = r.s("Description");
        a.FileSize = size;
        a.CreateDateUnix = Store.now();
        s.attachments.put(a.FileId, a);
        u.UsedStorage += size;
        s.record(u, "TaskHasAttachment", s.projects.get(t.ProjectId), t, a.ViewLink.isEmpty() ? a.Link : a.ViewLink,
                true, null);
        return a;
    }

    /** The comment of the CommentId param; own is true when only its writer may change it. */
    private static Comment comment(Store s, Req r, boolean own) {
        Comment c = s.comments.get(r.l("CommentId"));
        if (c == null) {
            throw new Fail(1, "This comment was removed.");
        }
        task(s, r.me(), c.TaskId, false);
        if (own && c.UserId != r.me().UserId) {
            throw new Fail(3, "Only the writer can change this comment.");
        }
        return c;
    }

    /** A dd/MM/yyyy date; "" gives null. */
    private static LocalDate parseDay(String date) {
        try {
            return date.isEmpty() ? null : LocalDate.parse(date, DMY);
        } catch (Exception e) {
            throw new Fail(1, "Dates must be written as dd/MM/yyyy.");
        }
    }

    /** Whether reminder x goes off on day d. */
    private static boolean fires(Reminder x, LocalDate d) {
        if (x.StartDate <= 0) {
            return false;
        }
        LocalDate start = LocalDate.parse(String.valueOf(x.StartDate), YMD);
        if (d.isBefore(start) || (x.EndDate > 0 && d.isAfter(LocalDate.parse(String.valueOf(x.EndDate), YMD)))) {
            return false;
        }
        int n = Math.max(1, x.Interval);
        long months = ChronoUnit.MONTHS.between(start.withDayOfMonth(1), d.withDayOfMonth(1));
        int calendarDay = d.getDayOfWeek().getValue() % 7 + 1;
        switch (x.ReminderType) {
            case "OnceTime":
                return d.equals(start);
            case "Daily":
                return ChronoUnit.DAYS.between(start, d) % n == 0;
            case "Weekly":
                return (x.Day & (1 << (calendarDay - 1))) != 0 && ChronoUnit.WEEKS.between(
                        start.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)),
                        d.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY))) % n == 0;
            case "Monthly":
                return d.getDayOfMonth() == x.Day && months % n == 0;
            case "MonthlyRelative":
                int week = 1 << Math.min((d.getDayOfMonth() - 1) / 7, 4);
                boolean last = d.plusWeeks(1).getMonth() != d.getMonth();
                return calendarDay == x.Day && (x.WeekNumRelative & (week | (last ? 16 : 0))) != 0 && months % n == 0;
            default:
                return d.getMonth() == start.getMonth() && d.getDayOfMonth() == start.getDayOfMonth()
                        && (d.getYear() - start.getYear()) % n == 0;
        }
    }
}
