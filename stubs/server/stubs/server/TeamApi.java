/*
 * Stand-in for the app's server (not the real backend): workspaces and their members, projects,
 * their members, followers and invitations, and sections.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.ApiServer.Endpoint;
import stubs.server.ApiServer.Fail;
import stubs.server.ApiServer.Raw;
import stubs.server.ApiServer.Req;
import stubs.server.Store.Invitation;
import stubs.server.Store.Member;
import stubs.server.Store.Project;
import stubs.server.Store.Section;
import stubs.server.Store.Task;
import stubs.server.Store.User;
import stubs.server.Store.Workspace;

final class TeamApi {
    private TeamApi() {
    }

    static void register(Map<String, Endpoint> api) {
        Store s = ApiServer.store;
        api.put("CheckTeamRole", r -> {
            Workspace w = s.workspaces.get(r.l("WorkspaceId"));
            Member m = w == null ? null : w.Members.get(r.me().UserId);
            return new Raw(200, m == null || !m.IsAccept ? 0 : w.OwnerId == m.UserId ? 3 : m.IsAdmin ? 2 : 1);
        });
        api.put("GetWorkspaceMembers", r -> {
            Workspace w = workspace(s, r, false);
            List<JsonObject> list = new ArrayList<>();
            for (Member m : w.Members.values()) {
                if (m.IsAccept || r.b("IncludePendingMember")) {
                    list.add(Views.workspaceMember(w, m, s.users.get(m.UserId)));
                }
            }
            return list;
        });
        api.put("AddWorkspaceMembersByEmail", r -> {
            Workspace w = workspace(s, r, true);
            List<JsonObject> added = new ArrayList<>();
            for (User u : users(s, r.s("EmailList"))) {
                if (!w.Members.containsKey(u.UserId)) {
                    added.add(Views.workspaceMember(w, joinWorkspace(s, w, r.me(), u, 0), u));
                }
            }
            return added;
        });
        api.put("RemoveWorkspaceMember", r -> {
            Workspace w = workspace(s, r, r.l("UserId") != r.me().UserId);
            if (r.l("UserId") == w.OwnerId) {
                throw new Fail(1, "The owner cannot leave the workspace.");
            }
            w.Members.remove(r.l("UserId"));
            for (Project p : s.projects.values()) {
                if (p.WorkspaceId == w.WorkspaceId) {
                    p.Members.remove(r.l("UserId"));
                }
            }
            s.invitations.values().removeIf(i -> i.WorkspaceId == w.WorkspaceId && i.UserId == r.l("UserId"));
            return null;
        });
        api.put("ChangeTeamMemberAdmin", r -> {
            Member m = workspace(s, r, true).Members.get(r.l("UserId"));
            if (m == null) {
                throw new Fail(1, "This person is not in the workspace.");
            }
            m.IsAdmin = r.b("IsAdmin");
            return null;
        });
        api.put("CreateWorkspace", r -> {
            User u = r.me();
            int owned = 0;
            for (Workspace w : s.workspaces.values()) {
                owned += w.OwnerId == u.UserId && !w.Deleted ? 1 : 0;
            }
            if (r.s("WorkspaceName").isEmpty()) {
                throw new Fail(1, "Enter a workspace name.");
            }
            if (owned >= Views.WORKSPACES) {
                throw new Fail(2, "Your plan allows " + Views.WORKSPACES + " workspaces.");
            }
            Workspace w = new Workspace();
            w.WorkspaceId = s.newId();
            w.OwnerId = u.UserId;
            w.CreateDateUnix = Store.now();
            w.WorkspaceName = r.s("WorkspaceName");
            w.Description = r.s("Description");
            w.Members.put(u.UserId, member(u.UserId, true));
            w.Members.get(u.UserId).IsAdmin = true;
            s.workspaces.put(w.WorkspaceId, w);
            return Views.workspace(s, w, u);
        });
        api.put("UpdateWorkspace", r -> {
            Workspace w = workspace(s, r, true);
            w.WorkspaceName = r.s("WorkspaceName");
            w.Description = r.s("Description");
            w.ChatEnable = r.b("ChatEnable");
            return Views.workspace(s, w, r.me());
        });
        api.put("DeleteWorkspace", r -> {
            Workspace w = workspace(s, r, true);
            if (w.OwnerId != r.me().UserId) {
                throw new Fail(3, "Only the owner can delete the workspace.");
            }
            w.Deleted = true;
            return null;
        });
        api.put("UpdateWorkspaceFavorite", r -> {
            Workspace w = workspace(s, r, false);
            toggle(w.FavoriteBy, r.me().UserId, r.b("IsFavorite"));
            return null;
        });
        api.put("GetUserWorkspace", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Workspace w : Views.myWorkspaces(s, r.me())) {
                list.add(Views.workspace(s, w, r.me()));
            }
            return list;
        });
        api.put("GetWorkspaceDetail", r -> Views.workspace(s, workspace(s, r, false), r.me()));
        api.put("AcceptJoinTeam", r -> answer(s, r, 0, true).WorkspaceId);
        api.put("RefuseJoinTeam", r -> answer(s, r, 0, false).ItemId);

        api.put("GetUserProjectByWorkspace", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Project p : s.projects.values()) {
                if (p.WorkspaceId == r.l("WorkspaceId") && !p.Deleted && !p.Archived
                        && (s.isMember(p, r.me().UserId) || s.isTeamAdmin(p.WorkspaceId, r.me().UserId))) {
                    list.add(Views.userProject(s, p, r.me()));
                }
            }
            return list;
        });
        api.put("GetPublicProjectList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Project p : s.projects.values()) {
                if (p.IsPublic && !p.Deleted && !p.Archived && !s.isMember(p, r.me().UserId) && canSee(s, p, r.me())) {
                    list.add(Views.userProject(s, p, r.me()));
                }
            }
            return list;
        });
        api.put("GetFavoriteProject", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Project p : s.projects.values()) {
                if (p.FavoriteBy.contains(r.me().UserId) && canSee(s, p, r.me())) {
                    list.add(Views.userProject(s, p, r.me()));
                }
            }
            return list;
        });
        api.put("GetProjectDetail2", r -> Views.project(s, project(s, r.me(), r.l("ProjectId")), r.me()));
        api.put("CreateProjectUnix", r -> {
            User u = r.me();
            Workspace w = workspace(s, r, false);
            if (s.users.get(w.OwnerId).OnlyAdminCreateProject && !s.isTeamAdmin(w.WorkspaceId, u.UserId)) {
                throw new Fail(3, "Only the workspace admins can create projects.");
            }
            return Views.userProject(s, newProject(s, u, w, r), u);
        });
        api.put("CopyProjectUnix", r -> {
            User u = r.me();
            Project from = project(s, u, r.l("SourceProjectId"));
            r.p.put("WorkspaceId", r.s("TargetWorkspaceId"));
            Project p = newProject(s, u, workspace(s, r, false), r);
            s.sections.values().removeIf(x -> x.ProjectId == p.ProjectId);
            Map<Long, Long> ids = new HashMap<>();
            for (Section x : Views.sectionList(s, from.ProjectId)) {
                ids.put(x.SectionId, newSection(s, p, x.SectionName, u).SectionId);
            }
            for (Task t : Views.taskList(s, from.ProjectId, 0)) {
                TaskApi.copy(s, t, p.ProjectId, ids.get(t.SectionId), 0);
            }
            if (r.b("CopyMember")) {
                for (Member m : from.Members.values()) {
                    p.Members.putIfAbsent(m.UserId, member(m.UserId, m.IsAccept));
                }
            }
            return Views.userProject(s, p, u);
        });
        api.put("UpdateProjectUnix", r -> {
            Project p = managed(s, r);
            p.ProjectName = r.s("ProjectName");
            p.Description = r.s("Description");
            if (p.WorkspaceId != r.l("WorkspaceId")) {
                p.WorkspaceId = workspace(s, r, false).WorkspaceId;
            }
            p.StartDateUnix = r.l("StartDateUnix");
            p.DueDateUnix = r.l("DueDateUnix");
            p.IsPublic = r.b("IsPublic");
            p.ChatEnable = r.b("ChatEnable");
            p.EnableInviteMember = r.b("EnableInviteMember");
            s.record(r.me(), "ProjectModified", p, null, p.ProjectName, false, p.Members.keySet());
            return Views.userProject(s, p, r.me());
        });
        api.put("DeleteProject", r -> {
            managed(s, r).Deleted = true;
            return null;
        });
        api.put("UpdateProjectFavorite", r -> {
            toggle(project(s, r.me(), r.l("ProjectId")).FavoriteBy, r.me().UserId, r.b("IsFavorite"));
            return null;
        });
        api.put("GetProjectMember", r -> Views.members(s, project(s, r.me(), r.l("ProjectId")),
                r.b("IncludePendingMember")));
        api.put("AddProjectMember", r -> {
            Project p = inviting(s, r);
            User u = users(s, r.s("Email")).get(0);
            return Views.projectMember(p, joinProject(s, p, r.me(), u), u);
        });
        api.put("AddProjectMembersByEmail", r -> {
            Project p = inviting(s, r);
            List<JsonObject> added = new ArrayList<>();
            for (User u : users(s, r.s("EmailList"))) {
                if (!p.Members.containsKey(u.UserId)) {
                    added.add(Views.projectMember(p, joinProject(s, p, r.me(), u), u));
                    if (r.b("IsAllTask")) {
                        for (Task t : s.tasks.values()) {
                            if (t.ProjectId == p.ProjectId && !t.Deleted) {
                                t.Followers.add(u.UserId);
                            }
                        }
                    }
                }
            }
            return added;
        });
        api.put("AddProjectMemberList", r -> {
            Project p = inviting(s, r);
            for (long id : ids(r.s("Members"))) {
                if (s.users.containsKey(id) && !p.Members.containsKey(id)) {
                    joinProject(s, p, r.me(), s.users.get(id));
                }
            }
            return Views.members(s, p, true);
        });
        api.put("UpdateProjectMemberList", r -> {
            Project p = inviting(s, r);
            Set<Long> keep = new HashSet<>(ids(r.s("Members")));
            keep.add(p.OwnerId);
            p.Members.keySet().retainAll(keep);
            for (long id : keep) {
                if (s.users.containsKey(id) && !p.Members.containsKey(id)) {
                    joinProject(s, p, r.me(), s.users.get(id));
                }
            }
            return Views.members(s, p, true);
        });
        api.put("UpdateProjectMemberStatus", r -> {
            Project p = s.projects.get(r.l("ProjectId"));
            Member m = p == null ? null : p.Members.get(r.me().UserId);
            if (m == null || !r.me().Email.equalsIgnoreCase(r.s("Email"))) {
                throw new Fail(1, "You have no invitation to this project.");
            }
            for (Invitation i : new ArrayList<>(s.invitations.values())) {
                if (i.InvitationType == 1 && i.ProjectId == p.ProjectId && i.UserId == m.UserId) {
                    r.p.put("ItemId", String.valueOf(i.ItemId));
                    answer(s, r, 1, r.b("IsAccept"));
                }
            }
            return null;
        });
        api.put("RemoveProjectMember", r -> {
            Project p = project(s, r.me(), r.l("ProjectId"));
            long id = r.l("UserId");
            if (id != r.me().UserId && p.OwnerId != r.me().UserId && !s.isTeamAdmin(p.WorkspaceId, r.me().UserId)) {
                throw new Fail(3, "Only the project owner can remove members.");
            }
            leave(s, p, id, r.me());
            return null;
        });
        api.put("UserLeftProject", r -> {
            leave(s, project(s, r.me(), r.l("ProjectId")), r.me().UserId, r.me());
            return null;
        });
        api.put("ChangeOwner", r -> {
            Project p = managed(s, r);
            if (!s.isMember(p, r.l("NewOwnerId"))) {
                throw new Fail(1, "The new owner must be a member of the project.");
            }
            p.OwnerId = r.l("NewOwnerId");
            return null;
        });
        api.put("GetNewInvitedList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Invitation i : s.invitations.values()) {
                if (i.UserId == r.me().UserId) {
                    list.add(Views.invitation(s, i));
                }
            }
            return list;
        });
        api.put("AcceptJoinProject", r -> {
            answer(s, r, 1, true);
            return null;
        });
        api.put("RefuseJoinProject", r -> {
            answer(s, r, 1, false);
            return null;
        });
        api.put("AddProjectFollower", r -> {
            follow(s, project(s, r.me(), r.l("ProjectId")), users(s, r.s("Email")).get(0).UserId, true);
            return null;
        });
        api.put("UpdateProjectFollowerStatus", r -> {
            follow(s, project(s, r.me(), r.l("ProjectId")), users(s, r.s("Email")).get(0).UserId, r.b("IsAccept"));
            return null;
        });
        api.put("RemoveProjectFollower", r -> {
            follow(s, project(s, r.me(), r.l("ProjectId")), r.l("UserId"), false);
            return null;
        });
        api.put("AddProjectFollowerList", r -> {
            Project p = project(s, r.me(), r.l("ProjectId"));
            for (long id : ids(r.s("Followers"))) {
                follow(s, p, id, true);
            }
            return null;
        });
        api.put("UpdateProjectFollowerList", r -> {
            Project p = project(s, r.me(), r.l("ProjectId"));
            p.Followers.clear();
            List<JsonObject> list = new ArrayList<>();
            for (long id : ids(r.s("Followers"))) {
                follow(s, p, id, true);
                list.add(Views.o("ProjectId", p.ProjectId, "UserId", id));
            }
            return list;
        });
        api.put("GetProjectFileAttachment", r -> {
            Project p = project(s, r.me(), r.l("ProjectId"));
            List<JsonObject> list = new ArrayList<>();
            for (Store.Attachment a : s.attachments.values()) {
                if (a.ProjectId == p.ProjectId && !s.tasks.get(a.TaskId).Deleted) {
                    list.add(Views.attachment(a));
                }
            }
            return list;
        });
        api.put("RestoreArchiveProject", r -> {
            managed(s, r).Archived = false;
            return null;
        });
        api.put("DeleteArchiveProject", r -> {
            managed(s, r).Deleted = true;
            return null;
        });
        api.put("UpdateProjectLabelColor", r -> {
            managed(s, r).LabelColor = r.s("LabelColor");
            return null;
        });

        api.put("GetSectionList", r -> Views.sections(s, project(s, r.me(), r.l("ProjectId"))));
        api.put("CreateSection", r -> {
            return Views.section(newSection(s, project(s, r.me(), r.l("ProjectId")), r.s("SectionName"), r.me()));
        });
        api.put("UpdateSection", r -> {
            Section x = section(s, r);
            x.SectionName = r.s("SectionName");
            return Views.section(x);
        });
        api.put("UpdateSectionOrder", r -> {
            Section x = section(s, r);
            List<Section> list = Views.sectionList(s, x.ProjectId);
            list.remove(x);
            list.add(Math.max(0, Math.min(r.i("Order"), list.size())), x);
            for (int i = 0; i < list.size(); i++) {
                list.get(i).Order = i;
            }
            return null;
        });
        api.put("DeleteSection", r -> {
            Section x = section(s, r);
            s.sections.remove(x.SectionId);
            for (Task t : s.tasks.values()) {
                t.Deleted |= t.SectionId == x.SectionId;
            }
            return null;
        });
    }

    static Member member(long userId, boolean accepted) {
        Member m = new Member();
        m.UserId = userId;
        m.IsAccept = accepted;
        return m;
    }

    static void toggle(Set<Long> set, long id, boolean on) {
        if (on) {
            set.add(id);
        } else {
            set.remove(id);
        }
    }

    /** Ids from "1,2,3" or "1;2;3". */
    static List<Long> ids(String list) {
        List<Long> ids = new ArrayList<>();
        for (String id : list.split("[,;\\s]+")) {
            if (!id.isEmpty()) {
                ids.add(Long.parseLong(id));
            }
        }
        return ids;
    }

    /** The users of a list of emails; an unknown email is an error. */
    private static List<User> users(Store s, String emails) {
        List<User> list = new ArrayList<>();
        for (String email : emails.split("[,;\\s]+")) {
            if (!email.isEmpty()) {
                User u = s.userByEmail(email);
                if (u == null) {
                    throw new Fail(1, "No account uses " + email + ".");
                }
                list.add(u);
            }
        }
        if (list.isEmpty()) {
            throw new Fail(1, "Enter an email address.");
        }
        return list;
    }

    /** The workspace of the WorkspaceId param, for a member (or an admin when admin is true). */
    private static Workspace workspace(Store s, Req r, boolean admin) {
        Workspace w = s.workspaces.get(r.l("WorkspaceId"));
        Member m = w == null || w.Deleted ? null : w.Members.get(r.me().UserId);
        if (m == null || !m.IsAccept) {
            throw new Fail(1, "This workspace does not exist or you are not in it.");
        }
        if (admin && !s.isTeamAdmin(w.WorkspaceId, m.UserId)) {
            throw new Fail(3, "Only the workspace admins can do this.");
        }
        return w;
    }

    static boolean canSee(Store s, Project p, User u) {
        Member wm = s.workspaces.get(p.WorkspaceId).Members.get(u.UserId);
        return !p.Deleted && (p.Members.containsKey(u.UserId) || s.isTeamAdmin(p.WorkspaceId, u.UserId)
                || (p.IsPublic && wm != null && wm.IsAccept));
    }

    /** A project the user may see. */
    static Project project(Store s, User u, long id) {
        Project p = s.projects.get(id);
        if (p == null || p.Deleted) {
            throw new Fail(1, "This project does not exist or was deleted.");
        }
        if (!canSee(s, p, u)) {
            throw new Fail(3, "You are not a member of this project.");
        }
        return p;
    }

    /** The project of the ProjectId param, for its owner or a workspace admin. */
    private static Project managed(Store s, Req r) {
        Project p = project(s, r.me(), r.l("ProjectId"));
        if (p.OwnerId != r.me().UserId && !s.isTeamAdmin(p.WorkspaceId, r.me().UserId)) {
            throw new Fail(3, "Only the project owner can do this.");
        }
        return p;
    }

    /** The project of the ProjectId param, for a member allowed to invite. */
    private static Project inviting(Store s, Req r) {
        Project p = project(s, r.me(), r.l("ProjectId"));
        boolean manager = p.OwnerId == r.me().UserId || s.isTeamAdmin(p.WorkspaceId, r.me().UserId);
        if (!manager && !(p.EnableInviteMember && s.isMember(p, r.me().UserId))) {
            throw new Fail(3, "You cannot invite people to this project.");
        }
        return p;
    }

    private static Section section(Store s, Req r) {
        Section x = s.sections.get(r.l("SectionId"));
        if (x == null) {
            throw new Fail(1, "This section does not exist.");
        }
        project(s, r.me(), x.ProjectId);
        return x;
    }

    static Section newSection(Store s, Project p, String name, User u) {
        Section x = new Section();
        x.SectionId = s.newId();
        x.ProjectId = p.ProjectId;
        x.SectionName = name;
        x.OwnerId = u.UserId;
        x.Order = Views.sectionList(s, p.ProjectId).size();
        s.sections.put(x.SectionId, x);
        return x;
    }

    private static Project newProject(Store s, User u, Workspace w, Req r) {
        if (r.s("ProjectName").isEmpty()) {
            throw new Fail(1, "Enter a project name.");
        }
        if (Views.projectCount(s, w.WorkspaceId) >= Views.PROJECTS_PER_WORKSPACE) {
            throw new Fail(2, "This workspace has reached the " + Views.PROJECTS_PER_WORKSPACE + " projects of its plan.");
        }
        Project p = new Project();
        p.ProjectId = s.newId();
        p.WorkspaceId = w.WorkspaceId;
        p.OwnerId = u.UserId;
        p.CreateDateUnix = Store.now();
        p.ProjectName = r.s("ProjectName");
        p.Description = r.s("Description");
        p.StartDateUnix = r.l("StartDateUnix");
        p.DueDateUnix = r.l("DueDateUnix");
        p.Members.put(u.UserId, member(u.UserId, true));
        s.projects.put(p.ProjectId, p);
        newSection(s, p, "To do", u);
        return p;
    }

    /** Adds u to w: at once if the owner set auto-accept, else pending with an invitation. */
    static Member joinWorkspace(Store s, Workspace w, User by, User u, long projectId) {
        if (!w.Members.containsKey(u.UserId) && w.Members.size() >= Views.MEMBERS_PER_WORKSPACE) {
            throw new Fail(2, "This workspace has reached the " + Views.MEMBERS_PER_WORKSPACE + " members of its plan.");
        }
        boolean auto = s.users.get(w.OwnerId).InviteAutoAccept;
        Member m = w.Members.computeIfAbsent(u.UserId, id -> member(id, auto));
        if (!m.IsAccept && projectId == 0) {
            invite(s, 0, w.WorkspaceId, 0, by, u);
        }
        return m;
    }

    private static Member joinProject(Store s, Project p, User by, User u) {
        Workspace w = s.workspaces.get(p.WorkspaceId);
        Member wm = joinWorkspace(s, w, by, u, p.ProjectId);
        Member m = member(u.UserId, wm.IsAccept);
        p.Members.put(u.UserId, m);
        if (m.IsAccept) {
            s.record(by, "ProjectMemberAdd", p, null, u.UserName, false, List.of(u.UserId));
        } else {
            invite(s, 1, w.WorkspaceId, p.ProjectId, by, u);
        }
        return m;
    }

    private static void invite(Store s, int type, long workspaceId, long projectId, User by, User u) {
        Invitation i = new Invitation();
        i.ItemId = s.newId();
        i.InvitationType = type;
        i.WorkspaceId = workspaceId;
        i.ProjectId = projectId;
        i.UserId = u.UserId;
        i.Email = u.Email;
        i.LastUserAddId = by.UserId;
        i.LastInviteDateUnix = Store.now();
        s.invitations.put(i.ItemId, i);
        s.push(u.UserId, type == 0 ? "invitedToTeam" : "invitedToProject", Views.invitation(s, i));
    }

    /**
     * Accepts or refuses the caller's invitation ItemId of the given type; the caller's other devices
     * are told (the answering one removes the row itself).
     */
    private static Invitation answer(Store s, Req r, int type, boolean accept) {
        Invitation i = s.invitations.get(r.l("ItemId"));
        if (i == null || i.UserId != r.me().UserId || i.InvitationType != type) {
            throw new Fail(1, "This invitation no longer exists.");
        }
        s.invitations.remove(i.ItemId);
        Workspace w = s.workspaces.get(i.WorkspaceId);
        Project p = s.projects.get(i.ProjectId);
        if (accept) {
            w.Members.computeIfAbsent(i.UserId, id -> member(id, true)).IsAccept = true;
            if (p != null) {
                p.Members.computeIfAbsent(i.UserId, id -> member(id, true)).IsAccept = true;
            }
        } else {
            if (p != null) {
                p.Members.remove(i.UserId);
            }
            w.Members.values().removeIf(m -> m.UserId == i.UserId && !m.IsAccept);
        }
        s.push(i.UserId, r.header("DeviceId"), (accept ? "accept" : "refuse") + (type == 0 ? "TeamMember" : "ProjectMember"),
                type == 0 ? Views.o("ItemId", i.ItemId, "WorkspaceId", i.WorkspaceId, "UserId", i.UserId)
                        : Views.o("ItemId", i.ItemId, "ProjectId", i.ProjectId, "UserId", i.UserId));
        return i;
    }

    private static void leave(Store s, Project p, long userId, User by) {
        if (userId == p.OwnerId) {
            throw new Fail(1, "The owner cannot leave the project; give it another owner first.");
        }
        if (p.Members.remove(userId) != null) {
            p.Followers.remove(userId);
            s.invitations.values().removeIf(i -> i.ProjectId == p.ProjectId && i.UserId == userId);
            if (userId != by.UserId) {
                s.record(by, "ProjectMemberRemove", p, null, s.users.get(userId).UserName, false, List.of(userId));
            }
        }
    }

    private static void follow(Store s, Project p, long userId, boolean on) {
        if (on && !p.Members.containsKey(userId)) {
            throw new Fail(1, "Only members can follow the project.");
        }
        toggle(p.Followers, userId, on);
    }
}
