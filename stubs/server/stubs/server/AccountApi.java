/*
 * Stand-in for the app's server (not the real backend): sign-up, sign-in (token), profile,
 * settings, app version, label colours, the avatar upload, and the chat service's HTTP calls.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.UUID;

import stubs.server.ApiServer.Endpoint;
import stubs.server.ApiServer.Fail;
import stubs.server.ApiServer.Raw;
import stubs.server.ApiServer.Req;
import stubs.server.Store.Member;
import stubs.server.Store.User;
import stubs.server.Store.Workspace;

final class AccountApi {
    private static final String[] COLORS = {"#61BD4F", "#F2D600", "#FF9F1A", "#EB5A46", "#C377E0", "#0079BF",
            "#00C2E0", "#FF78CB"};

    private AccountApi() {
    }

    static void register(Map<String, Endpoint> api, Map<String, Endpoint> chat) {
        Store s = ApiServer.store;
        api.put("SignIn", r -> {
            User u = s.userByEmail(r.s("UserName"));
            if (u == null || u.Password.isEmpty() || !u.Password.equals(r.s("Password"))) {
                return new Raw(400, Views.o("error", 1, "error_description", "The email or password is incorrect."));
            }
            return token(s, u, r);
        });
        api.put("SignInViaFacebook", r -> social(s, r, "FacebookId"));
        api.put("SignInViaGooglePlus", r -> social(s, r, "GooglePlusId"));
        api.put("GetUserInfo", r -> Views.user(s, r.me()));
        api.put("CreateAccount", r -> {
            if (!r.s("Email").contains("@") || r.s("Password").isEmpty()) {
                throw new Fail(1, "Enter an email address and a password.");
            }
            if (s.userByEmail(r.s("Email")) != null) {
                throw new Fail(2, "This email is already registered.");
            }
            User u = newUser(s, r.s("UserName"), r.s("Email"));
            u.Password = r.s("Password");
            u.Mobile = r.s("Mobile");
            u.Position = r.s("Position");
            u.RegisterFromOS = r.s("OS");
            return Views.user(s, u);
        });
        api.put("CheckForgotPassword", r -> {
            if (s.userByEmail(r.s("Email")) == null) {
                throw new Fail(1, "No account uses this email.");
            }
            throw new Fail(0, "Instructions to reset your password have been sent to " + r.s("Email") + ".");
        });
        api.put("UpdateUserPasswordAndMobile", r -> {
            User u = r.me();
            u.Password = r.s("Password");
            u.Mobile = r.s("Mobile");
            u.Position = r.s("Position");
            return Views.user(s, u);
        });
        api.put("ChangePassword", r -> {
            User u = r.me();
            if (!u.Password.equals(r.s("CurrentPassword")) || r.s("NewPassword").isEmpty()) {
                throw new Fail(1, "The current password is wrong.");
            }
            u.Password = r.s("NewPassword");
            throw new Fail(0, "Your password has been changed.");
        });
        api.put("UpdateUserProfile", r -> {
            User u = r.me();
            u.UserName = r.s("UserName");
            u.Gender = r.s("Gender");
            u.Birthday = birthday(r.s("DOB"));
            u.Mobile = r.s("Mobile");
            if (r.p.containsKey("Position")) {
                u.Position = r.s("Position");
            }
            return Views.user(s, u);
        });
        api.put("UpdateAvatar", r -> {
            User u = r.me();
            if (r.file == null) {
                throw new Fail(1, "No picture was sent.");
            }
            Store.Blob b = new Store.Blob();
            b.Bytes = r.file;
            b.ContentType = r.s("FileName").toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
            String path = "avatar/" + u.UserId + "_" + r.s("FileName");
            s.blobs.put(path, b);
            u.Avatar = ApiServer.blobLink(path);
            return Views.user(s, u);
        });
        api.put("UpdateAvatarLink", r -> {
            User u = r.me();
            if (!s.blobs.containsKey(r.s("Link"))) {
                throw new Fail(1, "The picture was not uploaded.");
            }
            u.Avatar = ApiServer.blobLink(r.s("Link"));
            return Views.user(s, u);
        });
        api.put("CheckUserDeviceExist", r -> r.me().Devices.contains(r.s("DeviceId")));
        api.put("DowngradeToFreePlan", r -> {
            User u = r.me();
            if (!u.Email.equalsIgnoreCase(r.s("Email")) || !u.Password.equals(r.s("Password"))) {
                throw new Fail(1, "The email or password is incorrect.");
            }
            u.PlanId = 1;
            u.PlanEndDateUnix = 0;
            return Views.user(s, u);
        });
        api.put("RegisterDeviceTokenOneSignal", r -> {
            r.me().OneSignalIds.add(r.s("OneSignalUserId"));
            return r.s("OneSignalUserId");
        });
        api.put("RemoveUserTokenOneSignal", r -> {
            r.me().OneSignalIds.remove(r.s("OneSignalUserId"));
            return r.s("OneSignalUserId");
        });
        api.put("TestUserNotify", r -> {
            if (r.me().OneSignalIds.isEmpty()) {
                throw new Fail(1, "No device of yours is registered for notifications.");
            }
            return null;
        });
        api.put("GetUserNotifySetting", r -> notifySetting(r.me()));
        api.put("SetUserNotifySetting", r -> {
            User u = r.me();
            u.NotifySetting = new JsonObject();
            for (String k : Store.NOTIFY_KEYS) {
                u.NotifySetting.addProperty(k, r.b(k));
            }
            return notifySetting(u);
        });
        api.put("SetEnterpriseConfig", r -> {
            User u = r.me();
            u.InviteAutoAccept = r.b("InviteAutoAccept");
            u.OnlyAdminCreateProject = r.b("OnlyAdminCreateProject");
            u.AssignedNotAllowChange = r.b("AssignedNotAllowChange");
            u.MemberCanMoveTask = r.b("MemberCanMoveTask");
            return null;
        });
        api.put("GetUserEnterpriseConfig", r -> corpConfig(r.me()));
        api.put("GetEnterpriseConfig", r -> {
            r.me();
            Workspace w = s.workspaces.get(r.l("WorkspaceId"));
            if (w == null) {
                throw new Fail(1, "This workspace does not exist.");
            }
            return corpConfig(s.users.get(w.OwnerId));
        });
        api.put("SetMyXBotConfig", r -> {
            User u = r.me();
            long created = u.XBotConfig == null ? Store.now() : u.XBotConfig.get("CreateDateUnix").getAsLong();
            u.XBotConfig = Views.o("UserId", u.UserId, "FrequentlyType", r.i("FrequentlyType"),
                    "FrequentlyInterval", r.i("FrequentlyInterval"), "AssignedExpire", r.b("AssignedExpire"),
                    "OwnerExpire", r.b("OwnerExpire"), "ExpireMaxDay", r.i("ExpireMaxDay"),
                    "RemindTimeExpire", r.i("RemindTimeExpire"), "AssignedToday", r.b("AssignedToday"),
                    "AssignedToDo", r.b("AssignedToDo"), "RemindTimeTodayTodo", r.i("RemindTimeTodayTodo"),
                    "CreateDate", Views.date(created), "UpdateDate", Views.date(Store.now()), "CreateDateUnix", created);
            return null;
        });
        api.put("GetMyXBotConfig", r -> {
            User u = r.me();
            return u.XBotConfig != null ? u.XBotConfig : Views.o("UserId", u.UserId, "FrequentlyType", 4,
                    "FrequentlyInterval", 1, "AssignedExpire", true, "OwnerExpire", true, "ExpireMaxDay", 3,
                    "RemindTimeExpire", 80000, "AssignedToday", true, "AssignedToDo", true,
                    "RemindTimeTodayTodo", 80000, "CreateDate", "", "UpdateDate", "", "CreateDateUnix", 0);
        });
        api.put("GetAppVersion", r -> Views.o("Version", s.appVersion, "IsForceUpdate", false, "ForceUpdateVersion", 0));
        api.put("NeedUpdateApp", r -> new Raw(200, s.appVersion > 185));
        api.put("GetAzureBlobSAS", r -> {
            r.me();
            return ApiServer.blobSas((r.i("ContainerType") == 3 ? "avatar/" : "files/") + r.s("BlobName"));
        });
        api.put("GetLabelColorList", r -> {
            JsonObject[] list = new JsonObject[COLORS.length];
            for (int i = 0; i < COLORS.length; i++) {
                list[i] = Views.o("LabelId", i + 1, "Color", COLORS[i], "Sort", i + 1);
            }
            return list;
        });

        chat.put("loginViaMXTV1", r -> {
            String name = r.s("username");
            for (User u : s.users.values()) {
                if (!name.isEmpty() && (name.equalsIgnoreCase(u.Email) || name.equals(u.FaceBookId)
                        || name.equals(u.GooglePlusId)) && !u.Password.isEmpty() && u.Password.equals(r.s("password"))) {
                    String token = UUID.randomUUID().toString();
                    s.tokens.put(token, u.UserId);
                    return Views.o("token", token);
                }
            }
            throw new Fail(1, "The user name or password is incorrect.");
        });
        chat.put("user/updateOneSignalUserId", r -> {
            r.me().OneSignalIds.add(r.s("oneSignalUserId"));
            String auth = r.header("Authorization");
            return Views.o("token", auth.substring(auth.indexOf(' ') + 1));
        });
        chat.put("user/removeOneSignalUserId", r -> r.me().OneSignalIds.remove(r.s("oneSignalUserId")));
        chat.put("recentChat/getUnreadCount", r -> {
            r.me();
            return 0;
        });
    }

    static User newUser(Store s, String name, String email) {
        User u = new User();
        u.UserId = s.newId();
        u.UserName = name;
        u.Email = email;
        u.EncryptedPassword = UUID.randomUUID().toString().replace("-", "");
        u.CreateDateUnix = Store.now();
        s.users.put(u.UserId, u);
        Workspace w = new Workspace();
        w.WorkspaceId = s.newId();
        w.WorkspaceName = "My workspace";
        w.OwnerId = u.UserId;
        w.CreateDateUnix = u.CreateDateUnix;
        Member m = new Member();
        m.UserId = u.UserId;
        m.IsAdmin = true;
        m.IsAccept = true;
        w.Members.put(u.UserId, m);
        s.workspaces.put(w.WorkspaceId, w);
        return u;
    }

    /** The token reply of the sign-in services; the device in the DeviceId header is remembered. */
    private static Raw token(Store s, User u, Req r) {
        String token = UUID.randomUUID().toString();
        s.tokens.put(token, u.UserId);
        u.LastLoginDateUnix = Store.now();
        if (!r.header("DeviceId").isEmpty()) {
            u.Devices.add(r.header("DeviceId"));
        }
        // Tokens stored here never run out, although under OAuth 2.0 expires_in (1209599 seconds,
        // about 14 days) tells the client how long the token stays good.
        return new Raw(200, Views.o("access_token", token, "token_type", "bearer", "expires_in", 1209599,
                "userName", u.Email));
    }

    private static Raw social(Store s, Req r, String idKey) {
        String id = r.s(idKey);
        if (id.isEmpty()) {
            return new Raw(400, Views.o("error", 1, "error_description", "The sign-in service sent no account id."));
        }
        boolean facebook = idKey.equals("FacebookId");
        User found = null;
        for (User u : s.users.values()) {
            if (id.equals(facebook ? u.FaceBookId : u.GooglePlusId)) {
                found = u;
            }
        }
        if (found == null) {
            found = s.userByEmail(r.s("Email"));
        }
        if (found == null) {
            found = newUser(s, r.s("UserName"), r.s("Email"));
            found.Gender = r.s("Gender");
            found.Birthday = birthday(r.s("DOB"));
        }
        if (facebook) {
            found.FaceBookId = id;
        } else {
            found.GooglePlusId = id;
        }
        return token(s, found, r);
    }

    /** "dd/MM/yyyy" as yyyy-MM-dd'T'00:00:00; anything else gives "". */
    private static String birthday(String dob) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new SimpleDateFormat("dd/MM/yyyy").parse(dob));
        } catch (Exception e) {
            return "";
        }
    }

    private static JsonObject notifySetting(User u) {
        JsonObject j = Views.o("UserID", u.UserId);
        for (String k : Store.NOTIFY_KEYS) {
            j.addProperty(k, u.NotifySetting == null || u.NotifySetting.get(k).getAsBoolean());
        }
        return j;
    }

    private static JsonObject corpConfig(User u) {
        return Views.o("OnlyAdminCreateProject", u.OnlyAdminCreateProject, "InviteAutoAccept", u.InviteAutoAccept,
                "AssignedNotAllowChange", u.AssignedNotAllowChange, "MemberCanMoveTask", u.MemberCanMoveTask);
    }
}
