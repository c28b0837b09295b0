/*
 * Wraps a set of remote calls as methods that each build a MyRestClient for one endpoint, attach
 * the shared headers, add named parameters and turn the reply into a ReturnResult. Endpoint names
 * are appended to the static URL prefix; a second prefix serves the chat-service calls and a third
 * the public-address lookup. The sign-in methods pass the token reply to getUserInfo, which stores
 * the new Authorization value in TinyDB and on this instance, so every later addHeader call from
 * the same object carries it. Main-service replies go through parse and chat-service replies
 * through parseWorkchat; both copy an error code and message and deserialize a data payload with
 * the Gson built in initJson. Each method reads the reply straight after Execute returns, so the
 * whole request runs on the calling thread.
 */
package fensatec.myxteam.webservices;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.json.DateDeserializer;
import fensatec.myxteam.objects.CorpConfig;
import fensatec.myxteam.objects.LabelColorModel;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.SectionModel;
import fensatec.myxteam.objects.WorkspaceMemberModel;
import fensatec.myxteam.objects.XbotConfig;
import fensatec.myxteam.objects.comment.TaskCommentModel;
import fensatec.myxteam.objects.comment.UserCommentLike;
import fensatec.myxteam.objects.notify.UserNotifyLog;
import fensatec.myxteam.objects.notify.UserNotifySettingModel;
import fensatec.myxteam.objects.project.InvitationQueueModel;
import fensatec.myxteam.objects.project.ProjectAttachFileModel;
import fensatec.myxteam.objects.project.ProjectFollowerModel;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.project.ProjectModel;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.search.SearchResultModel;
import fensatec.myxteam.objects.task.TaskAttachFileModel;
import fensatec.myxteam.objects.task.TaskCopyMove;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.objects.task.TaskPermission;
import fensatec.myxteam.objects.timeline.ActivityViewModel;
import fensatec.myxteam.objects.update.UpdateVersion;
import fensatec.myxteam.objects.user.AccessToken;
import fensatec.myxteam.objects.user.FavoriteContactModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.objects.workchat.UserMBN;
import fensatec.myxteam.reminder.TaskReminderSettingModel;
import fensatec.myxteam.reminder.TaskReminderViewModel;
import fensatec.myxteam.sas.FileSas;
import fensatec.myxteam.utils.MyUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance captures the device id, device model, stored public address and stored
 * Authorization value when it is built, and these four values feed addHeader on each request. Only
 * getUserInfo changes one of them afterwards, so a separate instance does not see a token saved by
 * another instance until it is recreated.
 */
public class WebServices {
    /**
     * Base address that each main-service endpoint name is appended to, for example URL +
     * "SignIn". Being static it is shared by all instances, and each method concatenates it at
     * call time, so it must be assigned before the first request.
     */
    public static String URL = "";
    /**
     * Address that getIpAdress posts to; no other method reads it.
     */
    public static String URL_GET_IP = "";
    /**
     * Prefix for the chat-service endpoints (loginViaMXTV1, the player-id calls and
     * getUnreadCount), whose replies use lower-case keys and are read by parseWorkchat instead of
     * parse.
     */
    public static String URL_WORKCHAT_API = "";
    /**
     * Sent as the os parameter by updateOneSignalUserId. addHeader writes the same text as a
     * literal rather than through this constant, so changing the constant does not change the OS
     * header.
     */
    public static final String OS = "Android";
    /**
     * Built by initJson with a Date adapter; parse and parseWorkchat use it for the data payload,
     * while getUserInfo reads the token reply with a separate default Gson.
     */
    private Gson gson;
    /**
     * Reused tree parser; parse and parseWorkchat cast its output to JsonObject, so it must be
     * created by initJson before any reply is handled.
     */
    private JsonParser parser;
    /**
     * Key-value store that supplies the public address and Authorization value at construction and
     * receives the new Authorization value after a successful token reply.
     */
    private TinyDB db;
    private Context context;
    /**
     * Public address read from the store at construction; addHeader sends it as the IP header only
     * when it is not empty, and getIpAdress does not update it.
     */
    private String ip = "";
    /**
     * Device id and model are fixed for the life of the instance; addHeader sends both on every
     * main-service request, and updateOneSignalUserId also sends the id as a body parameter.
     */
    private String deviceId = "";
    private String deviceName = "";
    /**
     * Full header value, token type and token joined by a space. It holds whatever the store had
     * at construction until getUserInfo replaces it, and addHeader leaves the header out while it
     * is empty.
     */
    private String authorization = "";

    /**
     * Reads everything addHeader needs up front, so values written to the store later by other
     * code are not picked up by this object.
     */
    public WebServices(Context context) {
        this.context = context;
        this.db = new TinyDB(context);
        this.deviceId = MyUtils.getDeviceId(context);
        this.deviceName = MyUtils.getModel();
        this.ip = db.getString("PUBLIC_IP_ADDRESS");
        this.authorization = db.getString("AUTHORIZATION");
        // Runs last, but must finish before any call that parses a reply, because gson and parser
        // are unassigned until it does.
        initJson();
    }

    /**
     * Asks the address service for this device's public address and returns the value of the query
     * key, or an empty string when the request fails, the reply is not a JSON object or the key is
     * absent. The result is only returned; neither the ip field nor the store is updated here.
     */
    public String getIpAdress() {
        String ip = "";
        // addHeader is not called, so this request carries no Authorization or device headers.
        MyRestClient client = new MyRestClient(URL_GET_IP);
        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read whether or not Execute threw; anything that is not a JSON object then makes the
        // constructor below throw, which is caught and leaves ip as the empty string.
        String response = client.getResponse();

        try {

            JSONObject json = new JSONObject(response);

            // Example: a reply {"query":"x"} yields x, while a reply with other keys only yields
            // the empty string.
            if (json.has("query")) {
                ip = json.getString("query");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Creates the Gson used for every data payload, with DateDeserializer registered so each Date
     * field in the model classes is read through it rather than through Gson's default date
     * handling.
     */
    private void initJson() {
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.registerTypeAdapter(Date.class, new DateDeserializer());
        gson = gsonb.create();

        parser = new JsonParser();
    }

    /**
     * Turns a main-service reply into a ReturnResult by copying ErrorCode and ErrorMessage when
     * present and deserializing Data into type. It returns null only when the text cannot be read
     * as a JSON object; otherwise it returns a result even when every field is missing, so success
     * has to be judged from the error code, not from a non-null result. A null type skips Data,
     * which suits endpoints whose reply carries status only.
     */
    private ReturnResult parse(String json, Type type) {
        ReturnResult rt = new ReturnResult();
        JsonObject job;

        // anything that is not a JSON object yields null
        try {
            job = (JsonObject) parser.parse(json);
        } catch (JsonSyntaxException jex) {
            jex.printStackTrace();
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        // Keys are matched exactly, with capital first letters; parseWorkchat reads the lower-case
        // equivalents.
        JsonElement errorCode = job.get("ErrorCode");
        JsonElement errorMessage = job.get("ErrorMessage");

        // When ErrorCode is absent the result keeps whatever default ReturnResult gives its error
        // code.
        if (errorCode != null) {
            rt.setErrorCode(errorCode.getAsInt());
        }

        if (errorMessage != null && !errorMessage.isJsonNull()) {
            try {
                // A message that is the literal text null, as in {"ErrorMessage":"null"}, is
                // treated like a missing one; a message that cannot be read as a string, such as a
                // nested object, is dropped after its stack trace is printed.
                if (errorMessage.getAsString() != null && !errorMessage.getAsString().equals("null")) {
                    rt.setErrorMessage(errorMessage.getAsString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            JsonElement data = job.get("Data");
            // Data stays unset when the type is null, the key is missing, its value is JSON null
            // or it is an empty array. Example: "Data":[] leaves getData() null rather than an
            // empty list, so list callers must handle null; an empty object {} is still
            // deserialized.
            if (type != null && data != null && !data.isJsonNull() && !data.toString().equalsIgnoreCase("[]")) {
                Object objRT = gson.fromJson(data, type);
                rt.setData(objRT);
            }
        } catch (Exception ex) {
            // A payload that does not match type is logged and dropped, so the error code and
            // message already copied survive even when Data cannot be deserialized.
            ex.printStackTrace();
        }

        return rt;
    }

    /**
     * Converts a Unix time to request text, with zero or a negative value meaning not set:
     * getDate(0) and getDate(-5) give null, getDate(1234) gives "1234". Several methods below also
     * pass ids and paging cursors through it, where zero likewise becomes null.
     */
    private String getDate(long unix) {
        return unix <= 0 ? null : String.valueOf(unix);
    }

    /**
     * Attaches the headers each main-service call carries. Authorization and IP are added only
     * when non-empty, so an instance without a stored token sends neither; OS, DeviceId and
     * DeviceName are added whenever the client is non-null, whatever their values. The
     * chat-service methods do not call this and set at most their own Authorization header.
     */
    private void addHeader(MyRestClient client) {
        if (client != null) {
            if (!TextUtils.isEmpty(authorization)) {
                client.AddHeader("Authorization", authorization);
            }

            if (!TextUtils.isEmpty(ip)) {
                client.AddHeader("IP", ip);
            }
            client.AddHeader("OS", "Android");
            client.AddHeader("DeviceId", deviceId);
            client.AddHeader("DeviceName", deviceName);
        }
    }

    /*
		 * ACCOUNT */
    public ReturnResult SignIn(String Email, String PassWord, boolean IsAuto) {
        // Posts the credentials with Grant_Type password and hands the token reply to getUserInfo,
        // which stores the token and fetches the profile. Because addHeader runs first, any
        // Authorization value this instance already holds is sent along with the credentials.
        long start = System.currentTimeMillis();
        String url = URL + "SignIn";
        MyRestClient client = new MyRestClient(url);

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("UserName", Email);
        client.AddParam("Password", PassWord);
        client.AddParam("Grant_Type", "password");
        // IsAuto is sent as the text true or false.
        client.AddParam("IsAuto", String.valueOf(IsAuto));
        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read whether or not Execute threw; getUserInfo returns null for a null or empty reply,
        // so a failed request ends as a null result.
        String response = client.getResponse();
        ReturnResult rt = getUserInfo(response);
        MyUtils.howLong("SignIn", start);
        return rt;
    }

    /**
     * Second half of each sign-in: reads an access token from the token reply, saves "type token"
     * as the Authorization value, then calls GetUserInfo and parses that reply as a UserModel. It
     * returns null when the reply is empty, cannot be mapped to AccessToken, or carries a token
     * while the profile request gives nothing; it returns an error result when the reply has no
     * token but does carry error fields.
     */
    private ReturnResult getUserInfo(String response) {
        ReturnResult rt = null;

        if (response != null && response.length() > 0) {
            String url;
            MyRestClient client;
            try {
                // A plain Gson is used because the token reply is mapped as a whole object, not
                // through the Data wrapper that parse expects.
                Gson gson = new Gson();

                AccessToken token = gson.fromJson(response, AccessToken.class);
                // A reply with no access_token, or one whose fields leave the token empty after
                // mapping, goes to the error branch below instead.
                if (token != null && !TextUtils.isEmpty(token.getAccess_token())) {
                    // Example: token type Bearer and token abc give "Bearer abc". The field is set
                    // before the store write and before the profile request, so later addHeader
                    // calls on this instance use the new value even if the profile request fails.
                    authorization = token.getToken_type() + " " + token.getAccess_token();
                    db.putString("AUTHORIZATION", authorization);

                    try {
                        url = URL + "GetUserInfo";
                        // The profile request is built by hand rather than through addHeader, so
                        // it carries only Authorization and none of the IP or device headers, and
                        // no body parameters.
                        client = new MyRestClient(url);

                        client.AddHeader("Authorization", authorization);
                        client.Execute(MyRestClient.RequestMethod.POST);

                        response = client.getResponse();

                        if (response != null && response.length() > 0) {
                            // rt is set only here, so with a valid token and an empty profile
                            // reply the method returns null although the token is already stored.
                            rt = parse(response, UserModel.class);

                            if (rt != null) {
                                UserModel userModel = (UserModel) rt.getData();
                                // Only the user ids of the favorite contacts are collected, in
                                // list order; the contact objects themselves are not kept.
                                if (userModel != null && userModel.getFavoriteContact() != null) {
                                    ArrayList<Long> listIdFavoriteContact = new ArrayList<Long>();

                                    for (int i = 0; i < userModel.getFavoriteContact().size(); i++) {
                                        FavoriteContactModel model = userModel.getFavoriteContact().get(i);
                                        listIdFavoriteContact.add(model.getUserId());
                                    }

                                    // An empty favorite list skips the write, so whatever an
                                    // earlier sign-in wrote is not touched by this call.
                                    if (listIdFavoriteContact.size() > 0) {
                                        // write favourite contact ids to a local file
                                        MyUtils.writeUserIdFavouritToFile(listIdFavoriteContact, context);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Error branch: expects an object with a numeric error and an
                    // error_description string. If error is missing or not a number, for example a
                    // text code, the JSONException is caught and the method returns null instead
                    // of an error result.
                    try {
                        ReturnResult errorRt = new ReturnResult();
                        JSONObject json = new JSONObject(response);

                        int errorCode = json.getInt("error");
                        String errorDescription = json.getString("error_description");

                        errorRt.setErrorCode(errorCode);
                        errorRt.setErrorMessage(errorDescription);
                        rt = errorRt;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JsonSyntaxException jse) {
                // A reply that cannot be mapped to AccessToken at all ends here, and the method
                // returns null.
                jse.printStackTrace();
            }
        }

        return rt;
    }

    /**
     * Same flow as SignIn, with an external account id and profile fields in place of a password.
     * Arguments are passed as given, so a null reaches AddParam unchanged, unlike
     * SignInViaGooglePlus, which substitutes empty strings; IsAuto is false on every call.
     */
    public ReturnResult SignInViaFacebook(String facebookId, String email, String userName, String dob,
                                          String gender) {
        long start = System.currentTimeMillis();
        String url = URL + "SignInViaFacebook";
        MyRestClient client = new MyRestClient(url);

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("FacebookId", facebookId);
        client.AddParam("Email", email);
        client.AddParam("UserName", userName);
        client.AddParam("DOB", dob);
        client.AddParam("Gender", gender);
        client.AddParam("IsAuto", String.valueOf(false));
        client.AddParam("Grant_Type", "password");

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        ReturnResult rt = getUserInfo(response);
        MyUtils.howLong("SignInViaFacebook", start);
        return rt;
    }

    /**
     * Same flow as SignInViaFacebook with GooglePlusId as the account id; the reply again goes
     * through getUserInfo, so a success stores the token on this instance and in the store.
     */
    public ReturnResult SignInViaGooglePlus(String googlePlusId, String email, String userName, String dob,
                                            String gender) {
        long start = System.currentTimeMillis();
        String url = URL + "SignInViaGooglePlus";
        MyRestClient client = new MyRestClient(url);

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("GooglePlusId", (googlePlusId == null ? "" : googlePlusId));
        // Each of the five profile arguments is replaced by an empty string when null, so a
        // missing DOB is sent as an empty value rather than as null.
        client.AddParam("Email", (email == null ? "" : email));
        client.AddParam("UserName", (userName == null ? "" : userName));
        client.AddParam("DOB", (dob == null ? "" : dob));
        client.AddParam("Gender", (gender == null ? "" : gender));
        client.AddParam("IsAuto", String.valueOf(false));
        client.AddParam("Grant_Type", "password");

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        ReturnResult rt = getUserInfo(response);
        MyUtils.howLong("SignInViaGooglePlus", start);
        return rt;
    }

    /**
     * Registers a new account and parses the reply as a UserModel. It does not go through
     * getUserInfo, so no token is stored and this instance's Authorization value is unchanged
     * afterwards.
     */
    public ReturnResult CreateAccount(String userName, String Email, String YourPassword, String Mobile, String position) {
        long start = System.currentTimeMillis();
        String url = URL + "CreateAccount";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;
        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("UserName", userName);
        client.AddParam("Email", Email);
        client.AddParam("Password", YourPassword);
        client.AddParam("Mobile", Mobile);
        client.AddParam("Position", position);
        // OS is sent here as a body parameter in addition to the OS header that addHeader already
        // added.
        client.AddParam("OS", "Android");

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read whether or not Execute threw; the null and length check below is then the only
        // guard before parse, which itself returns null for anything that is not a JSON object.
        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, UserModel.class);
        }
        MyUtils.howLong("CreateAccount", start);
        return rt;
    }

    /**
     * Asks the server to start password recovery for Email; parse is given a null type, so only
     * the error code and message are kept.
     */
    public ReturnResult CheckForgotPassword(String Email) {
        long start = System.currentTimeMillis();
        String url = URL + "CheckForgotPassword";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;
        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("Email", Email);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("CheckForgotPassword", start);
        return rt;
    }

    /**
     * Sets password, mobile and position in one request and reads the updated UserModel from Data;
     * all three values are passed as given.
     */
    public ReturnResult UpdateUserPasswordAndMobile(String Password, String Mobile, String Position) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateUserPasswordAndMobile";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;
        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("Password", Password);
        client.AddParam("Mobile", Mobile);
        client.AddParam("Position", Position);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, UserModel.class);
        }
        MyUtils.howLong("UpdateUserPasswordAndMobile", start);
        return rt;
    }

    /**
     * Sends the current and new password; any Data in the reply is read as a String.
     */
    public ReturnResult ChangePassword(String CurrentPassword, String NewPassword) {
        long start = System.currentTimeMillis();
        String url = URL + "ChangePassword";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;
        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("CurrentPassword", CurrentPassword);
        client.AddParam("NewPassword", NewPassword);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, String.class);
        }
        MyUtils.howLong("ChangePassword", start);
        return rt;
    }

    /**
     * Updates profile fields and reads the updated UserModel from Data; Birthday is sent under the
     * name DOB.
     */
    public ReturnResult UpdateUserProfile(String UserName, String Gender, String Birthday, String Mobile,
                                          String Position) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateUserProfile";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("UserName", UserName);
        client.AddParam("Gender", Gender);
        client.AddParam("DOB", Birthday);
        client.AddParam("Mobile", Mobile);
        // TextUtils.isEmpty is true for both null and "", so either value leaves Position out of
        // the request entirely rather than sending it blank.
        if (!TextUtils.isEmpty(Position)) {
            client.AddParam("Position", Position);
        }

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, UserModel.class);
        }
        MyUtils.howLong("UpdateUserProfile", start);
        return rt;
    }

    /**
     * Uploads a local image file and parses the updated UserModel. A null or empty path returns
     * null without any request; otherwise the request goes through the Execute overload that takes
     * the path, and the reply is shortened by one character before parsing.
     */
    public ReturnResult UpdateAvatar(String FileName) {
        long start = System.currentTimeMillis();
        ReturnResult rt = null;
        if (!TextUtils.isEmpty(FileName)) {
            String url = URL + "UpdateAvatar";
            // FileName is sent as the text after the last slash: /sdcard/pics/me.jpg gives me.jpg,
            // and a path with no slash is sent whole because lastIndexOf returns -1 and -1 + 1 is
            // 0.
            MyRestClient client = new MyRestClient(url);

            // Add Header
            addHeader(client);

            // Add Param
            client.AddParam("FileName",
                    String.valueOf(FileName.substring(FileName.lastIndexOf("/") + 1)));

            try {
                client.Execute(FileName);

                String response = client.getResponse();

                // drop the last character of the upload response before parsing
                response = !TextUtils.isEmpty(response) ? response.substring(0, response.length() - 1) : response;
                // Trace: a reply of n characters is parsed as its first n - 1; a one-character
                // reply becomes empty and is not parsed, so rt stays null.
                if (response != null && response.length() > 0) {
                    rt = parse(response, UserModel.class);
                }
            } catch (Exception e) {
                // This catch covers the upload, the read and the parse together, so any exception
                // after the request starts leaves rt null.
                e.printStackTrace();
            }
        }
        MyUtils.howLong("UpdateAvatar", start);

        return rt;
    }

    /**
     * Sets the avatar from a link instead of an uploaded file, returning null without a request
     * when Link is null or empty. The reply gets the same one-character trim as UpdateAvatar
     * before it is parsed as a UserModel.
     */
    public ReturnResult UpdateAvatarLink(String Link) {
        long start = System.currentTimeMillis();
        ReturnResult rt = null;
        if (!TextUtils.isEmpty(Link)) {
            String url = URL + "UpdateAvatarLink";
            MyRestClient client = new MyRestClient(url);

            // Add Header
            addHeader(client);

            // Add Param
            client.AddParam("Link", Link);

            try {
                client.Execute(MyRestClient.RequestMethod.POST);

                String response = client.getResponse();

                response = !TextUtils.isEmpty(response) ? response.substring(0, response.length() - 1) : response;

                if (response != null && response.length() > 0) {
                    rt = parse(response, UserModel.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyUtils.howLong("UpdateAvatarLink", start);
        return rt;
    }

    /**
     * Asks whether this instance's device id is registered; Data is a Boolean, and stays null when
     * the reply has no Data, JSON null or [].
     */
    public ReturnResult CheckUserDeviceExist() {
        long start = System.currentTimeMillis();
        MyRestClient client = new MyRestClient(URL + "CheckUserDeviceExist");

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("DeviceId", deviceId);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        ReturnResult rt = null;
        if (response != null && response.length() > 0) {
            rt = parse(response, Boolean.class);
        }
        return rt;
    }

    /**
     * Posts email and password to the downgrade endpoint and parses a UserModel; returns null
     * without a request when Email is null or empty.
     */
    @Deprecated
    public ReturnResult DowngradeToFreePlan(String Email, String Password) {
        long start = System.currentTimeMillis();
        ReturnResult rt = null;
        if (!TextUtils.isEmpty(Email)) {
            String url = URL + "DowngradeToFreePlan";
            MyRestClient client = new MyRestClient(url);

            // Add Header
            addHeader(client);

            // Add Param
            client.AddParam("Email", String.valueOf(Email));
            // String.valueOf turns a null Password into the text null, which is what would be
            // sent; Email cannot be null here because of the check above.
            client.AddParam("Password", String.valueOf(Password));

            try {
                client.Execute(MyRestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String response = client.getResponse();
            if (response != null && response.length() > 0) {
                rt = parse(response, UserModel.class);
            }
        }
        MyUtils.howLong("DowngradeToFreePlan", start);
        return rt;
    }

	/*
     * CONFIG */

    public ReturnResult GetUserNotifySetting() {
        // Fetches the notification switches with headers only, no body parameters; Data is a
        // UserNotifySettingModel.
        long start = System.currentTimeMillis();
        String url = URL + "GetUserNotifySetting";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;
        // Add Header
        addHeader(client);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, UserNotifySettingModel.class);
        }
        MyUtils.howLong("GetUserNotifySetting", start);
        return rt;
    }

    /**
     * Sends 17 switches, each as true or false under its own name, and parses the saved settings
     * back. Every parameter is a boolean, so swapping two arguments at a call site compiles
     * without complaint and changes the wrong switch; callers must keep the declared order.
     */
    public ReturnResult SetUserNotifySetting(boolean TaskAssigned, boolean TaskFollow, boolean TaskModified,
                                             boolean TaskHasComment, boolean TaskHasAttachment, boolean TaskCompleted, boolean TaskDeleted,
                                             boolean TaskReminder, boolean ProjectModified, boolean ProjectArchived, boolean ProjectMemberAdd,
                                             boolean ProjectMemberRemove, boolean ProjectOwnerTaskModified, boolean ProjectOwnerTaskAssigned,
                                             boolean ProjectOwnerTaskAddedCompletedDeleted, boolean ProjectOwnerTaskHasComment,
                                             boolean ProjectOwnerTaskHasAttachment) {
        long start = System.currentTimeMillis();
        String url = URL + "SetUserNotifySetting";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;
        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskAssigned", String.valueOf(TaskAssigned));
        client.AddParam("TaskFollow", String.valueOf(TaskFollow));
        client.AddParam("TaskModified", String.valueOf(TaskModified));
        client.AddParam("TaskHasComment", String.valueOf(TaskHasComment));
        client.AddParam("TaskHasAttachment", String.valueOf(TaskHasAttachment));
        client.AddParam("TaskCompleted", String.valueOf(TaskCompleted));
        client.AddParam("TaskDeleted", String.valueOf(TaskDeleted));
        client.AddParam("TaskReminder", String.valueOf(TaskReminder));
        client.AddParam("ProjectModified", String.valueOf(ProjectModified));
        client.AddParam("ProjectArchived", String.valueOf(ProjectArchived));
        client.AddParam("ProjectMemberAdd", String.valueOf(ProjectMemberAdd));
        client.AddParam("ProjectMemberRemove", String.valueOf(ProjectMemberRemove));
        client.AddParam("ProjectOwnerTaskModified", String.valueOf(ProjectOwnerTaskModified));
        client.AddParam("ProjectOwnerTaskAssigned", String.valueOf(ProjectOwnerTaskAssigned));
        client.AddParam("ProjectOwnerTaskAddedCompletedDeleted",
                String.valueOf(ProjectOwnerTaskAddedCompletedDeleted));
        client.AddParam("ProjectOwnerTaskHasComment", String.valueOf(ProjectOwnerTaskHasComment));
        client.AddParam("ProjectOwnerTaskHasAttachment",
                String.valueOf(ProjectOwnerTaskHasAttachment));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            // The reply uses the same model as GetUserNotifySetting, so its Data can replace
            // settings read earlier without a second request.
            rt = parse(response, UserNotifySettingModel.class);
        }
        MyUtils.howLong("SetUserNotifySetting", start);
        return rt;
    }

    /**
     * Lists friends as a List of ProjectMemberModel; the anonymous TypeToken subclass keeps the
     * element type, which a raw List.class would lose, leaving Gson to build plain maps.
     */
    public ReturnResult GetUserFriendList() {
        long start = System.currentTimeMillis();
        String url = URL + "GetUserFriendList";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;
        // Add Header
        addHeader(client);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<ProjectMemberModel>>() {
            }.getType());
        }
        MyUtils.howLong("GetUserFriendList", start);
        return rt;
    }

    /**
     * Saves four switches, each as true or false, and parses status only; unlike
     * GetEnterpriseConfig, no WorkspaceId is sent.
     */
    public ReturnResult SetEnterpriseConfig(boolean InviteAutoAccept, boolean OnlyAdminCreateProject,
                                            boolean AssignedNotAllowChange, boolean MemberCanMoveTask) {
        long start = System.currentTimeMillis();
        String url = URL + "SetEnterpriseConfig";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;
        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("InviteAutoAccept", String.valueOf(InviteAutoAccept));
        client.AddParam("OnlyAdminCreateProject", String.valueOf(OnlyAdminCreateProject));
        client.AddParam("AssignedNotAllowChange", String.valueOf(AssignedNotAllowChange));
        client.AddParam("MemberCanMoveTask", String.valueOf(MemberCanMoveTask));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("SetEnterpriseConfig", start);
        return rt;
    }

    /**
     * Reads one workspace's configuration; WorkspaceId is sent as decimal text and Data is a
     * CorpConfig.
     */
    public ReturnResult GetEnterpriseConfig(long WorkspaceId) {
        long start = System.currentTimeMillis();
        String url = URL + "GetEnterpriseConfig";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("WorkspaceId", String.valueOf(WorkspaceId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, CorpConfig.class);
        }
        MyUtils.howLong("GetEnterpriseConfig", start);
        return rt;
    }

    /**
     * Same CorpConfig reply as GetEnterpriseConfig, but the request carries headers only, with no
     * workspace id.
     */
    public ReturnResult GetUserEnterpriseConfig() {
        long start = System.currentTimeMillis();
        String url = URL + "GetUserEnterpriseConfig";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, CorpConfig.class);
        }
        MyUtils.howLong("GetUserEnterpriseConfig", start);
        return rt;
    }

    /**
     * Saves nine bot settings with ints and booleans interleaved, each converted with
     * String.valueOf; the order of arguments at call sites matters because adjacent parameters
     * share types. The reply is parsed for status only.
     */
    public ReturnResult SetMyXBotConfig(int FrequentlyType, int FrequentlyInterval, boolean AssignedExpire,
                                        boolean OwnerExpire, int ExpireMaxDay, int RemindTimeExpire, boolean AssignedToday, boolean AssignedToDo,
                                        int RemindTimeTodayTodo) {
        long start = System.currentTimeMillis();
        String url = URL + "SetMyXBotConfig";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;
        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("FrequentlyType", String.valueOf(FrequentlyType));
        client.AddParam("FrequentlyInterval", String.valueOf(FrequentlyInterval));
        client.AddParam("AssignedExpire", String.valueOf(AssignedExpire));
        client.AddParam("OwnerExpire", String.valueOf(OwnerExpire));
        client.AddParam("ExpireMaxDay", String.valueOf(ExpireMaxDay));
        client.AddParam("RemindTimeExpire", String.valueOf(RemindTimeExpire));
        client.AddParam("AssignedToday", String.valueOf(AssignedToday));
        client.AddParam("AssignedToDo", String.valueOf(AssignedToDo));
        client.AddParam("RemindTimeTodayTodo", String.valueOf(RemindTimeTodayTodo));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("SetMyXBotConfig", start);
        return rt;
    }

    /**
     * Reads the same settings back, with Data deserialized as an XbotConfig.
     */
    public ReturnResult GetMyXBotConfig() {
        long start = System.currentTimeMillis();
        String url = URL + "GetMyXBotConfig";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, XbotConfig.class);
        }
        MyUtils.howLong("GetMyXBotConfig", start);
        return rt;
    }

    /**
     * Reads version information from Data as an UpdateVersion.
     */
    public ReturnResult GetAppVersion() {
        long start = System.currentTimeMillis();
        String url = URL + "GetAppVersion";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, UpdateVersion.class);
        }
        MyUtils.howLong("GetAppVersion", start);
        return rt;
    }

    /**
     * Older version check whose reply is treated as plain text rather than the ErrorCode/Data
     * wrapper, so parse is bypassed and the result is built by hand with error code 0.
     */
    @Deprecated
    public ReturnResult needUpdateApp() {
        long start = System.currentTimeMillis();
        String url = URL + "NeedUpdateApp";
        MyRestClient client = new MyRestClient(url);

        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            try {
                rt = new ReturnResult();
                // Boolean.parseBoolean gives true only for true in any letter case; any other
                // body, such as 1 or {"Data":true}, gives false.
                boolean needUpdate = Boolean.parseBoolean(response);
                rt.setErrorCode(0);
                rt.setData(needUpdate);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        MyUtils.howLong("NeedUpdateApp", start);

        return rt;
    }

	/*
     * COMMON */

    public ReturnResult GetAzureBlobSAS(String BlobName, int ContainerType) {
        // Requests a SAS string for BlobName; ContainerType is sent as decimal text, a null
        // BlobName is sent as the text null, and Data is read as a String.
        long start = System.currentTimeMillis();
        String url = URL + "GetAzureBlobSAS";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("BlobName", String.valueOf(BlobName));
        client.AddParam("ContainerType", String.valueOf(ContainerType));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, String.class);
        }
        MyUtils.howLong("GetAzureBlobSAS", start);
        return rt;
    }

    /**
     * Fetches the available label colors as a List of LabelColorModel; an empty list arrives as
     * null Data.
     */
    public ReturnResult GetLabelColorList() {
        long start = System.currentTimeMillis();
        String url = URL + "GetLabelColorList";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<LabelColorModel>>() {
            }.getType());
        }
        MyUtils.howLong("GetLabelColorList", start);
        return rt;
    }

    /**
     * Sends Keyword and TopN as text; unlike SearchProject, Data here is a single
     * SearchResultModel rather than a list.
     */
    public ReturnResult SearchWorkspace(String Keyword, int TopN) {
        long start = System.currentTimeMillis();
        String url = URL + "SearchWorkspace";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("Keyword", String.valueOf(Keyword));
        client.AddParam("TopN", String.valueOf(TopN));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, SearchResultModel.class);
        }
        MyUtils.howLong("SearchWorkspace", start);
        return rt;
    }

    /**
     * Same parameters as SearchWorkspace; Data here is a List of UserProjectModel.
     */
    public ReturnResult SearchProject(String Keyword, int TopN) {
        long start = System.currentTimeMillis();
        String url = URL + "SearchProject";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("Keyword", String.valueOf(Keyword));
        client.AddParam("TopN", String.valueOf(TopN));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<UserProjectModel>>() {
            }.getType());
        }
        MyUtils.howLong("SearchProject", start);
        return rt;
    }

    /**
     * Invites a chat contact by email and parses the reply as a WorkspaceMemberModel.
     */
    @Deprecated
    public ReturnResult InviteNewChatContact(String Email) {
        long start = System.currentTimeMillis();
        String url = URL + "InviteNewChatContact";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("Email", String.valueOf(Email));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, WorkspaceMemberModel.class);
        }
        MyUtils.howLong("InviteNewChatContact", start);
        return rt;
    }

    /*
     * TEAM
     */

    public int CheckTeamRole(long WorkspaceId) {
        // Returns the role in a workspace from a bare integer reply, not through parse, with -1
        // meaning no usable answer. Example: a body of 2 yields 2, while an empty body, a failed
        // request or a body such as {"Data":2} leaves -1.
        long start = System.currentTimeMillis();
        String url = URL + "CheckTeamRole";
        MyRestClient client = new MyRestClient(url);
        int iRT = -1;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("WorkspaceId", String.valueOf(WorkspaceId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (!TextUtils.isEmpty(response)) {
            try {
                // parseInt rejects surrounding spaces and quotes as well, so a body of " 2" also
                // leaves -1.
                iRT = Integer.parseInt(response);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        MyUtils.howLong("CheckTeamRole", start);
        return iRT;
    }

    /**
     * Lists workspace members; IncludePendingMember is sent as true or false and Data is a List of
     * WorkspaceMemberModel.
     */
    public ReturnResult GetWorkspaceMembers(long WorkspaceId, boolean IncludePendingMember) {
        long start = System.currentTimeMillis();
        String url = URL + "GetWorkspaceMembers";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("WorkspaceId", String.valueOf(WorkspaceId));
        client.AddParam("IncludePendingMember", String.valueOf(IncludePendingMember));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<WorkspaceMemberModel>>() {
            }.getType());
        }
        MyUtils.howLong("GetWorkspaceMembers", start);
        return rt;
    }

    /**
     * Adds members from EmailList in one request, sent as a single text value in whatever format
     * the caller built; the members returned in Data are parsed as WorkspaceMemberModel.
     */
    public ReturnResult AddWorkspaceMembersByEmail(long WorkspaceId, String EmailList) {
        long start = System.currentTimeMillis();
        String url = URL + "AddWorkspaceMembersByEmail";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("WorkspaceId", String.valueOf(WorkspaceId));
        client.AddParam("EmailList", String.valueOf(EmailList));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<WorkspaceMemberModel>>() {
            }.getType());
        }
        MyUtils.howLong("AddWorkspaceMembersByEmail", start);
        return rt;
    }

    /**
     * Removes a member from a workspace; DeleteUserId is sent under the name UserId, and the reply
     * is status only.
     */
    public ReturnResult RemoveWorkspaceMember(long WorkspaceId, long DeleteUserId) {
        long start = System.currentTimeMillis();
        String url = URL + "RemoveWorkspaceMember";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("WorkspaceId", String.valueOf(WorkspaceId));
        client.AddParam("UserId", String.valueOf(DeleteUserId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("RemoveWorkspaceMember", start);
        return rt;
    }

    /**
     * Sets or clears admin rights for UserId in a workspace; IsAdmin goes as true or false and the
     * reply is status only.
     */
    public ReturnResult ChangeTeamMemberAdmin(long WorkspaceId, long UserId, boolean IsAdmin) {
        long start = System.currentTimeMillis();
        String url = URL + "ChangeTeamMemberAdmin";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("UserId", String.valueOf(UserId));
        client.AddParam("WorkspaceId", String.valueOf(WorkspaceId));
        client.AddParam("IsAdmin", String.valueOf(IsAdmin));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("RemoveWorkspaceMember", start);
        return rt;
    }

    /**
     * Creates a workspace and returns it from Data as a UserWorkspaceModel.
     */
    public ReturnResult CreateWorkspace(String WorkspaceName, String Description) {
        long start = System.currentTimeMillis();
        String url = URL + "CreateWorkspace";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("WorkspaceName", WorkspaceName);
        client.AddParam("Description", Description);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, UserWorkspaceModel.class);
        }
        MyUtils.howLong("CreateWorkspace", start);
        return rt;
    }

    /**
     * Renames a workspace and returns the updated UserWorkspaceModel; only the name comes from the
     * caller.
     */
    public ReturnResult UpdateWorkspace(long WorkspaceId, String WorkspaceName) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateWorkspace";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("WorkspaceId", String.valueOf(WorkspaceId));
        client.AddParam("WorkspaceName", WorkspaceName);
        // Description is sent as an empty string and ChatEnable as false on every call, whatever
        // the workspace held before.
        client.AddParam("Description", "");
        client.AddParam("ChatEnable", "false");

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, UserWorkspaceModel.class);
        }
        MyUtils.howLong("CreateWorkspace", start);
        return rt;
    }

    /**
     * Deletes a workspace; the reply is status only.
     */
    public ReturnResult DeleteWorkspace(long WorkspaceId) {
        long start = System.currentTimeMillis();
        String url = URL + "DeleteWorkspace";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("WorkspaceId", String.valueOf(WorkspaceId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("DeleteWorkspace", start);
        return rt;
    }

    /**
     * Marks or unmarks a workspace as favorite; status only.
     */
    public ReturnResult UpdateWorkspaceFavorite(long WorkspaceId, boolean IsFavorite) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateWorkspaceFavorite";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("WorkspaceId", String.valueOf(WorkspaceId));
        client.AddParam("IsFavorite", String.valueOf(IsFavorite));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("UpdateWorkspaceFavorite", start);
        return rt;
    }

    /**
     * Lists the user's workspaces as UserWorkspaceModel items, with an empty list arriving as null
     * Data.
     */
    public ReturnResult GetUserWorkspace() {
        long start = System.currentTimeMillis();
        String url = URL + "GetUserWorkspace";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<UserWorkspaceModel>>() {
            }.getType());
        }
        MyUtils.howLong("GetUserWorkspace", start);
        return rt;
    }

    /**
     * Fetches one workspace as a UserWorkspaceModel. An id of zero or less returns null at once
     * without a request, so a null result can mean either a bad id or a failed call.
     */
    public ReturnResult GetWorkspaceDetail(long WorkspaceId) {
        long start = System.currentTimeMillis();
        ReturnResult rt = null;
        if (WorkspaceId > 0) {
            String url = URL + "GetWorkspaceDetail";
            MyRestClient client = new MyRestClient(url);

            // Add Header
            addHeader(client);

            // Add Param
            client.AddParam("WorkspaceId", String.valueOf(WorkspaceId));

            try {
                client.Execute(MyRestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String response = client.getResponse();

            if (response != null && response.length() > 0) {
                rt = parse(response, UserWorkspaceModel.class);
            }
        }
        MyUtils.howLong("GetWorkspaceDetail", start);

        return rt;
    }

    /**
     * Accepts a pending team invitation; TeamMemberId is sent as ItemId and Data is read as a
     * Long.
     */
    public ReturnResult AcceptJoinTeam(long TeamMemberId) {
        long start = System.currentTimeMillis();
        String url = URL + "AcceptJoinTeam";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ItemId", String.valueOf(TeamMemberId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, Long.class);
        }

        MyUtils.howLong("AcceptJoinTeam", start);
        return rt;
    }

    /**
     * Declines an invitation with the same ItemId parameter and Long Data as AcceptJoinTeam.
     */
    public ReturnResult RefuseJoinTeam(long TeamMemberId) {
        long start = System.currentTimeMillis();
        String url = URL + "RefuseJoinTeam";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ItemId", String.valueOf(TeamMemberId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, Long.class);
        }

        MyUtils.howLong("RefuseJoinTeam", start);
        return rt;
    }

	/*
     * PROJECT */

    public ReturnResult AddProjectMember(String Email, long ProjectId, long UserAddId) {
        // Adds one project member by email, with UserAddId as the adding user; the new member
        // comes back as a ProjectMemberModel, and a null Email is sent as the text null.
        long start = System.currentTimeMillis();
        String url = URL + "AddProjectMember";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("Email", String.valueOf(Email));
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        client.AddParam("UserAddId", String.valueOf(UserAddId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, ProjectMemberModel.class);
        }

        MyUtils.howLong("AddProjectMember", start);
        return rt;
    }

    /**
     * Same parameters as AddProjectMember, but the reply is parsed for status only.
     */
    public ReturnResult AddProjectFollower(String Email, long ProjectId, long UserAddId) {
        long start = System.currentTimeMillis();
        String url = URL + "AddProjectFollower";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("Email", String.valueOf(Email));
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        client.AddParam("UserAddId", String.valueOf(UserAddId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }

        MyUtils.howLong("AddProjectFollower", start);
        return rt;
    }

    /**
     * Accepts or declines following ProjectId for Email; status only.
     */
    public ReturnResult UpdateProjectFollowerStatus(String Email, long ProjectId, boolean IsAccept) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateProjectFollowerStatus";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("Email", String.valueOf(Email));
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        client.AddParam("IsAccept", String.valueOf(IsAccept));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }

        MyUtils.howLong("UpdateProjectFollowerStatus", start);
        return rt;
    }

    /**
     * Removes UserId from the followers of ProjectId; status only.
     */
    public ReturnResult RemoveProjectFollower(long UserId, long ProjectId) {
        long start = System.currentTimeMillis();
        String url = URL + "RemoveProjectFollower";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("UserId", String.valueOf(UserId));
        client.AddParam("ProjectId", String.valueOf(ProjectId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }

        MyUtils.howLong("RemoveProjectFollower", start);
        return rt;
    }

    /**
     * Adds several followers at once; the caller's text goes in the Followers parameter and the
     * reply is status only.
     */
    public ReturnResult AddProjectFollowerList(long ProjectId, long UserAddId, String FollowerList) {
        long start = System.currentTimeMillis();
        String url = URL + "AddProjectFollowerList";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        client.AddParam("UserAddId", String.valueOf(UserAddId));
        client.AddParam("Followers", String.valueOf(FollowerList));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }

        MyUtils.howLong("AddProjectFollowerList", start);
        return rt;
    }

    /**
     * Same parameters as AddProjectFollowerList, but Data is parsed as a List of
     * ProjectFollowerModel.
     */
    public ReturnResult UpdateProjectFollowerList(long ProjectId, long UserAddId, String FollowerList) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateProjectFollowerList";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        client.AddParam("UserAddId", String.valueOf(UserAddId));
        client.AddParam("Followers", String.valueOf(FollowerList));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<ProjectFollowerModel>>() {
            }.getType());
        }

        MyUtils.howLong("UpdateProjectFollowerList", start);
        return rt;
    }

    /**
     * Data is parsed as a List of ProjectMemberModel.
     */
    public ReturnResult GetContactFavorite(long UserId) {
        long start = System.currentTimeMillis();
        String url = URL + "GetContactFavorite";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<ProjectMemberModel>>() {
            }.getType());
        }
        MyUtils.howLong("GetContactFavorite", start);

        return rt;
    }

    /**
     * Lists the projects of one workspace as UserProjectModel items.
     */
    public ReturnResult GetUserProjectByWorkspace(long WorkspaceId) {
        long start = System.currentTimeMillis();
        String url = URL + "GetUserProjectByWorkspace";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("WorkspaceId", String.valueOf(WorkspaceId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<UserProjectModel>>() {
            }.getType());
        }
        MyUtils.howLong("GetUserProjectByWorkspace", start);

        return rt;
    }

    /**
     * Lists public projects with headers only; Data is a List of UserProjectModel.
     */
    public ReturnResult GetPublicProjectList() {
        long start = System.currentTimeMillis();
        String url = URL + "GetPublicProjectList";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<UserProjectModel>>() {
            }.getType());
        }
        MyUtils.howLong("GetPublicProjectList", start);

        return rt;
    }


    /**
     * Fetches one project's details as a ProjectModel, a different model from the UserProjectModel
     * that the create, copy and update calls return.
     */
    public ReturnResult GetProjectDetail2(long ProjectId) {
        long start = System.currentTimeMillis();
        String url = URL + "GetProjectDetail2";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, ProjectModel.class);
        }
        MyUtils.howLong("GetProjectDetail2", start);

        return rt;
    }

    /**
     * Creates a project through the Unix-time endpoint and returns a UserProjectModel.
     */
    public ReturnResult CreateProject(String ProjectName, String Description, long WorkspaceId, long StartDateUnix, long DueDateUnix) {
        long start = System.currentTimeMillis();
        String url = URL + "CreateProjectUnix";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectName", ProjectName);
        client.AddParam("Description", Description);
        // WorkspaceId is handed to AddParam as a long rather than as text; both dates go through
        // getDate, so 0 sends null for a project without dates.
        client.AddParam("WorkspaceId", WorkspaceId);
        client.AddParam("StartDateUnix", getDate(StartDateUnix));
        client.AddParam("DueDateUnix", getDate(DueDateUnix));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, UserProjectModel.class);
        }
        MyUtils.howLong("CreateProjectUnix", start);

        return rt;
    }

    /**
     * Copies SourceProjectId into TargetWorkspaceId with a new name, description and dates;
     * CopyMember goes as true or false and Data is a UserProjectModel.
     */
    public ReturnResult CopyProject(long SourceProjectId, long TargetWorkspaceId, String ProjectName,
                                    String Description, long StartDateUnix, long DueDateUnix, boolean CopyMember) {
        long start = System.currentTimeMillis();
        String url = URL + "CopyProjectUnix";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("SourceProjectId", String.valueOf(SourceProjectId));
        client.AddParam("TargetWorkspaceId", String.valueOf(TargetWorkspaceId));
        client.AddParam("ProjectName", ProjectName);
        client.AddParam("Description", Description);
        client.AddParam("StartDateUnix", getDate(StartDateUnix));
        client.AddParam("DueDateUnix", getDate(DueDateUnix));
        client.AddParam("CopyMember", String.valueOf(CopyMember));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, UserProjectModel.class);
        }
        MyUtils.howLong("CopyProjectUnix", start);

        return rt;
    }

    /**
     * Saves every editable project field in one request, each sent unconditionally, so callers
     * pass current values for fields they are not changing. Dates of zero or less go as null
     * through getDate; the reply is a UserProjectModel.
     */
    public ReturnResult UpdateProject(long ProjectId, String ProjectName, String Description, long WorkspaceId, long StartDateUnix, long DueDateUnix, boolean IsPublic, boolean ChatEnable, boolean EnableInviteMember) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateProjectUnix";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        client.AddParam("ProjectName", ProjectName);
        client.AddParam("Description", Description);
        client.AddParam("WorkspaceId", String.valueOf(WorkspaceId));
        client.AddParam("StartDateUnix", getDate(StartDateUnix));
        client.AddParam("DueDateUnix", getDate(DueDateUnix));
        client.AddParam("IsPublic", String.valueOf(IsPublic));
        client.AddParam("ChatEnable", String.valueOf(ChatEnable));
        client.AddParam("EnableInviteMember", String.valueOf(EnableInviteMember));
        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, UserProjectModel.class);
        }
        MyUtils.howLong("UpdateProjectUnix", start);

        return rt;
    }

    /**
     * Deletes a project; status only.
     */
    public ReturnResult DeleteProject(long ProjectId) {
        long start = System.currentTimeMillis();
        String url = URL + "DeleteProject";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("DeleteProject", start);

        return rt;
    }

    /**
     * Marks or unmarks a project as favorite; status only.
     */
    public ReturnResult UpdateProjectFavorite(long ProjectId, boolean IsFavorite) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateProjectFavorite";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        client.AddParam("IsFavorite", String.valueOf(IsFavorite));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("UpdateProjectFavorite", start);

        return rt;
    }

    /**
     * Lists favorite projects as UserProjectModel items.
     */
    public ReturnResult GetFavoriteProject() {
        long start = System.currentTimeMillis();
        String url = URL + "GetFavoriteProject";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<UserProjectModel>>() {
            }.getType());
        }
        MyUtils.howLong("GetFavoriteProject", start);

        return rt;
    }

    /**
     * Lists project members, with IncludePendingMember sent as true or false, as
     * ProjectMemberModel items.
     */
    public ReturnResult GetProjectMember(long ProjectId, boolean IncludePendingMember) {
        long start = System.currentTimeMillis();
        String url = URL + "GetProjectMember";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        client.AddParam("IncludePendingMember", String.valueOf(IncludePendingMember));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<ProjectMemberModel>>() {
            }.getType());
        }
        MyUtils.howLong("GetProjectMember", start);

        return rt;
    }

    /**
     * Adds members by email with IsAllTask as true or false; Data is typed as ArrayList rather
     * than List, so it can be cast to ArrayList<ProjectMemberModel> directly.
     */
    public ReturnResult AddProjectMembersByEmail(long ProjectId, String EmailList, boolean IsAllTask) {
        long start = System.currentTimeMillis();
        String url = URL + "AddProjectMembersByEmail";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        client.AddParam("EmailList", String.valueOf(EmailList));
        client.AddParam("IsAllTask", String.valueOf(IsAllTask));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<ArrayList<ProjectMemberModel>>() {
            }.getType());
        }
        MyUtils.howLong("AddProjectMembersByEmail", start);

        return rt;
    }

    /**
     * Sends ProjectId and the Members text; Data is the returned member list as ProjectMemberModel
     * items.
     */
    public ReturnResult AddProjectMemberList(long ProjectId, String Members) {
        long start = System.currentTimeMillis();
        String url = URL + "AddProjectMemberList";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        client.AddParam("Members", String.valueOf(Members));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<ProjectMemberModel>>() {
            }.getType());
        }
        MyUtils.howLong("AddProjectMemberList", start);
        return rt;
    }

    /**
     * Same parameters and reply type as AddProjectMemberList, sent to the update endpoint.
     */
    public ReturnResult UpdateProjectMemberList(long ProjectId, String Members) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateProjectMemberList";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        client.AddParam("Members", String.valueOf(Members));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<ProjectMemberModel>>() {
            }.getType());
        }
        MyUtils.howLong("UpdateProjectMemberList", start);
        return rt;
    }

    /**
     * Accepts or declines membership of ProjectId for Email; status only.
     */
    public ReturnResult UpdateProjectMemberStatus(String Email, long ProjectId, boolean IsAccept) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateProjectMemberStatus";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("Email", String.valueOf(Email));
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        client.AddParam("IsAccept", String.valueOf(IsAccept));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("UpdateProjectMemberStatus", start);
        return rt;
    }

    /**
     * Removes a project member, sent as UserId and ProjectId; status only.
     */
    public ReturnResult RemoveProjectMember(long UserId, long ProjectId) {
        long start = System.currentTimeMillis();
        String url = URL + "RemoveProjectMember";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("UserId", String.valueOf(UserId));
        client.AddParam("ProjectId", String.valueOf(ProjectId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("RemoveProjectMember", start);
        return rt;
    }

    /**
     * Transfers ProjectId to NewOwnerId; status only.
     */
    public ReturnResult ChangeOwner(long ProjectId, long NewOwnerId) {
        long start = System.currentTimeMillis();
        String url = URL + "ChangeOwner";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        client.AddParam("NewOwnerId", String.valueOf(NewOwnerId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("ChangeOwner", start);
        return rt;
    }

    /**
     * Sends only ProjectId to the leave endpoint; status only.
     */
    public ReturnResult UserLeftProject(long ProjectId) {
        long start = System.currentTimeMillis();
        String url = URL + "UserLeftProject";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("UserLeftProject", start);
        return rt;
    }

    /**
     * Lists pending invitations as InvitationQueueModel items.
     */
    public ReturnResult GetNewInvitedList() {
        long start = System.currentTimeMillis();
        String url = URL + "GetNewInvitedList";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<InvitationQueueModel>>() {
            }.getType());
        }
        MyUtils.howLong("GetNewInvitedList", start);
        return rt;
    }

    /**
     * Accepts a project invitation; TeamMemberId goes as ItemId, and unlike AcceptJoinTeam the
     * reply is parsed for status only.
     */
    public ReturnResult AcceptJoinProject(long TeamMemberId) {
        long start = System.currentTimeMillis();
        String url = URL + "AcceptJoinProject";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ItemId", String.valueOf(TeamMemberId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }

        MyUtils.howLong("AcceptJoinProject", start);
        return rt;
    }

    /**
     * Declines a project invitation with the same ItemId parameter; status only.
     */
    public ReturnResult RefuseJoinProject(long TeamMemberId) {
        long start = System.currentTimeMillis();
        String url = URL + "RefuseJoinProject";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ItemId", String.valueOf(TeamMemberId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }

        MyUtils.howLong("RefuseJoinProject", start);
        return rt;
    }

    /**
     * Lists the files attached within a project as ProjectAttachFileModel items.
     */
    public ReturnResult GetProjectFileAttachment(long ProjectId) {
        long start = System.currentTimeMillis();
        String url = URL + "GetProjectFileAttachment";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<ProjectAttachFileModel>>() {
            }.getType());
        }

        MyUtils.howLong("GetProjectFileAttachment", start);
        return rt;
    }

    /**
     * Restores an archived project; status only.
     */
    @Deprecated
    public ReturnResult RestoreArchiveProject(long project) {
        long start = System.currentTimeMillis();
        String url = URL + "RestoreArchiveProject";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(project));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }

        MyUtils.howLong("RestoreArchiveProject", start);
        return rt;
    }

    /**
     * Deletes an archived project; status only.
     */
    @Deprecated
    public ReturnResult DeleteArchiveProject(long project) {
        long start = System.currentTimeMillis();
        String url = URL + "DeleteArchiveProject";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(project));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }

        MyUtils.howLong("DeleteArchiveProject", start);
        return rt;
    }

    /**
     * Sets the project's label colors; LabelColors is sent under the singular name LabelColor,
     * while UpdateTaskLabelColors uses the plural.
     */
    public ReturnResult UpdateProjectLabelColor(long ProjectId, String LabelColors) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateProjectLabelColor";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        client.AddParam("LabelColor", String.valueOf(LabelColors));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }

        MyUtils.howLong("UpdateProjectLabelColor", start);
        return rt;
    }

	/*
     * PROJECT SECTION */

    public ReturnResult GetSectionList(long ProjectId) {
        // Lists a project's sections as SectionModel items; a project with no sections yields null
        // Data.
        long start = System.currentTimeMillis();
        String url = URL + "GetSectionList";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<SectionModel>>() {
            }.getType());
        }
        MyUtils.howLong("GetSectionList", start);

        return rt;
    }

    /**
     * Creates a section in ProjectId and returns it as a SectionModel.
     */
    public ReturnResult CreateSection(long ProjectId, String SectionName) {
        long start = System.currentTimeMillis();
        String url = URL + "CreateSection";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        client.AddParam("SectionName", SectionName);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, SectionModel.class);
        }
        MyUtils.howLong("CreateSection", start);

        return rt;
    }

    /**
     * Renames a section and returns the updated SectionModel.
     */
    public ReturnResult UpdateSection(long SectionId, String SectionName) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateSection";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("SectionId", String.valueOf(SectionId));
        client.AddParam("SectionName", SectionName);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, SectionModel.class);
        }
        MyUtils.howLong("UpdateSection", start);

        return rt;
    }

    /**
     * Sets a section's position; the parameter is named Order here but NewOrder in
     * UpdateTaskOrder. Status only.
     */
    public ReturnResult UpdateSectionOrder(long SectionId, int Order) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateSectionOrder";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("SectionId", String.valueOf(SectionId));
        client.AddParam("Order", String.valueOf(Order));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("UpdateSectionOrder", start);

        return rt;
    }

    /**
     * Deletes a section; status only.
     */
    public ReturnResult DeleteSection(long SectionId) {
        long start = System.currentTimeMillis();
        String url = URL + "DeleteSection";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("SectionId", String.valueOf(SectionId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("DeleteSection", start);

        return rt;
    }

    /**
     * Fetches one page of tasks in a section, with PageSize and PageIndex as decimal text; Data is
     * a List of ProjectTaskModel, and a page with no tasks arrives as null Data rather than an
     * empty list.
     */
    public ReturnResult GetTaskBySectionId(long ProjectId, long SectionId, int PageSize, int PageIndex) {
        long start = System.currentTimeMillis();
        String url = URL + "GetTaskBySectionId";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        client.AddParam("SectionId", String.valueOf(SectionId));
        client.AddParam("PageSize", String.valueOf(PageSize));
        client.AddParam("PageIndex", String.valueOf(PageIndex));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<ProjectTaskModel>>() {
            }.getType());
        }
        MyUtils.howLong("GetTaskBySectionId ", start);

        return rt;
    }

	/*
	 * PROJECT TASK
	 */

    public ReturnResult GetTaskDetail(long TaskId) {
        // Fetches one task as a TaskModel.
        long start = System.currentTimeMillis();
        String url = URL + "GetTaskDetail";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(TaskId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, TaskModel.class);
        }
        MyUtils.howLong("GetTaskDetail", start);

        return rt;
    }

    /**
     * Checks proposed dates for a task under ParentTaskId through the Unix-time endpoint; Data is
     * a TaskPermission.
     */
    public ReturnResult CheckTaskDate(long ProjectId, long ParentTaskId, long StartDateUnix, long DueDateUnix) {
        long start = System.currentTimeMillis();
        String url = URL + "CheckTaskDateUnix";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", ProjectId);
        // ProjectId and ParentTaskId are handed to AddParam as longs, while both dates go through
        // getDate, so 0 sends null.
        client.AddParam("ParentTaskId", ParentTaskId);
        client.AddParam("StartDateUnix", getDate(StartDateUnix));
        client.AddParam("DueDateUnix", getDate(DueDateUnix));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, TaskPermission.class);
        }
        MyUtils.howLong("CheckTaskDateUnix", start);

        return rt;
    }

    /**
     * Creates a task through the Unix-time endpoint and returns it as a TaskModel; ids and flags
     * go as decimal or true/false text, and a null TaskName or Description is sent as the text
     * null.
     */
    public ReturnResult AddTask(long ProjectId, long SectionId, long ParentTaskId, String TaskName, String Description,
                                long AssignedId, long DueDate, boolean IsComplete) {
        long start = System.currentTimeMillis();
        String url = URL + "AddTaskUnix";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        client.AddParam("SectionId", String.valueOf(SectionId));
        client.AddParam("ParentTaskId", String.valueOf(ParentTaskId));
        client.AddParam("TaskName", String.valueOf(TaskName));
        client.AddParam("Description", String.valueOf(Description));
        client.AddParam("AssignedId", String.valueOf(AssignedId));
        client.AddParam("StartDateUnix", getDate(DueDate));
        client.AddParam("DueDateUnix", getDate(DueDate));
        client.AddParam("IsComplete", String.valueOf(IsComplete));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, TaskModel.class);
        }
        MyUtils.howLong("AddTaskUnix", start);

        return rt;
    }

    public ReturnResult QuickAddTask(long ProjectId, String TaskName, long AssignedId, long StartDateUnix, long DueDateUnix,
                                     String FollowerIdList, String LabelColors, long SectionId) {
        long start = System.currentTimeMillis();
        String url = URL + "QuickAddTaskUnix";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        client.AddParam("SectionId", String.valueOf(SectionId));
        client.AddParam("TaskName", String.valueOf(TaskName));
        // AssignedId goes through getDate, so an id of zero or less is sent as null rather than as
        // a number; the two dates follow the same rule.
        client.AddParam("AssignedId", getDate(AssignedId));
        client.AddParam("StartDateUnix", getDate(StartDateUnix));
        client.AddParam("DueDateUnix", getDate(DueDateUnix));
        // FollowerIdList and LabelColors are sent in whatever format the caller built;
        // String.valueOf turns a null into the text null.
        client.AddParam("FollowerIdList", String.valueOf(FollowerIdList));
        client.AddParam("LabelColors", String.valueOf(LabelColors));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            // A TypeToken of a plain class gives the same Type as TaskModel.class, so Data has the
            // same type as in UpdateTask.
            rt = parse(response, new TypeToken<TaskModel>() {
            }.getType());
        }
        MyUtils.howLong("QuickAddTaskUnix", start);

        return rt;
    }

    /**
     * Saves every editable task field and returns the updated TaskModel; AssignedId and both dates
     * go through getDate, so zero sends null.
     */
    public ReturnResult UpdateTask(long TaskId, long SectionId, String TaskName, String Description, long AssignedId,
                                   long StartDateUnix, long DueDateUnix, boolean IsComplete) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateTaskUnix";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(TaskId));
        client.AddParam("SectionId", String.valueOf(SectionId));
        client.AddParam("TaskName", String.valueOf(TaskName));
        client.AddParam("Description", String.valueOf(Description));
        client.AddParam("AssignedId", getDate(AssignedId));
        client.AddParam("StartDateUnix", getDate(StartDateUnix));
        client.AddParam("DueDateUnix", getDate(DueDateUnix));
        client.AddParam("IsComplete", String.valueOf(IsComplete));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, TaskModel.class);
        }
        MyUtils.howLong("UpdateTaskUnix", start);

        return rt;
    }

    /**
     * Sets or clears the completed flag of a task; status only.
     */
    public ReturnResult UpdateTaskIsComplete(long TaskId, boolean IsComplete) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateTaskIsComplete";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(TaskId));
        client.AddParam("IsComplete", String.valueOf(IsComplete));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("UpdateTaskIsComplete", start);

        return rt;
    }

    /**
     * Moves a task into SectionId; status only.
     */
    public ReturnResult UpdateTaskSection(long TaskId, long SectionId) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateTaskSection";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(TaskId));
        client.AddParam("SectionId", String.valueOf(SectionId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("UpdateTaskSection", start);

        return rt;
    }

    /**
     * Sets a task's position, sent under the name NewOrder; status only.
     */
    public ReturnResult UpdateTaskOrder(long TaskId, int Order) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateTaskOrder";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(TaskId));
        client.AddParam("NewOrder", String.valueOf(Order));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("UpdateTaskOrder", start);

        return rt;
    }

    /**
     * Pins or unpins a task; status only.
     */
    public ReturnResult UpdateTaskIsPin(long TaskId, boolean IsPin) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateTaskIsPin";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(TaskId));
        client.AddParam("IsPin", String.valueOf(IsPin));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("UpdateTaskIsPin", start);

        return rt;
    }

    /**
     * Deletes a task; status only.
     */
    public ReturnResult DeleteTask(long TaskId) {
        long start = System.currentTimeMillis();
        String url = URL + "DeleteTask";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(TaskId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("DeleteTask", start);

        return rt;
    }

    /*
     * Move or copy a task to another project
     */
    public ReturnResult MoveTask(TaskCopyMove task) {
        // Every parameter is read from the TaskCopyMove object, so a null task throws before any
        // request is made.
        long start = System.currentTimeMillis();
        String url = URL + "MoveTask";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        client.AddParam("TaskId", String.valueOf(task.getTaskId()));
        client.AddParam("ParentTaskId", String.valueOf(task.getParentTaskId()));
        client.AddParam("SectionId", String.valueOf(task.getSectionId()));
        client.AddParam("ProjectId", String.valueOf(task.getProjectId()));
        // The three flags are sent as true or false text; the reply's Data is read as a String.
        client.AddParam("IsSubTaskBefore", String.valueOf(task.isSubTaskBefore()));
        client.AddParam("IsCopy", String.valueOf(task.isCopy()));
        client.AddParam("CopyMembers", String.valueOf(task.isCopyMembers()));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        // return message to caller
        if (response != null && response.length() > 0) {
            rt = parse(response, String.class);
        }
        MyUtils.howLong("MoveTask", start);

        return rt;
    }

    /**
     * Sets a task's cover to coverFileId and coverUrl; a null coverUrl is sent as the text null,
     * and Data is a Boolean.
     */
    public ReturnResult SetTaskCover(long taskId, long coverFileId, String coverUrl) {
        long start = System.currentTimeMillis();
        String url = URL + "SetTaskCover";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(taskId));
        client.AddParam("CoverFileId", String.valueOf(coverFileId));
        client.AddParam("CoverUrl", String.valueOf(coverUrl));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, Boolean.class);
        }
        MyUtils.howLong("SetTaskCover", start);

        return rt;
    }

    /**
     * Clears the cover coverFileId from a task; Data is a Boolean.
     */
    public ReturnResult RemoveTaskCover(long taskId, long coverFileId) {
        long start = System.currentTimeMillis();
        String url = URL + "RemoveTaskCover";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(taskId));
        client.AddParam("CoverFileId", String.valueOf(coverFileId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, Boolean.class);
        }
        MyUtils.howLong("RemoveTaskCover", start);

        return rt;
    }

	/*
     * PROJECT TASK FOLLOWER
     */

    public ReturnResult AddTaskFollower(long TaskId, long Id, long userAdd) {
        // Adds follower Id to a task, sent as FollowerId, with userAdd sent as UserAdd; status
        // only.
        long start = System.currentTimeMillis();
        String url = URL + "AddTaskFollower";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(TaskId));
        client.AddParam("FollowerId", String.valueOf(Id));
        client.AddParam("UserAdd", String.valueOf(userAdd));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("AddTaskFollower", start);

        return rt;
    }

    /**
     * Sends the task's whole follower list as one Followers text value; status only.
     */
    public ReturnResult UpdateTaskFollowerList(long taskId, String FollowerList) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateTaskFollowerList";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(taskId));
        client.AddParam("Followers", String.valueOf(FollowerList));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }

        MyUtils.howLong("UpdateTaskFollowerList", start);
        return rt;
    }

    /**
     * Removes follower Id, sent as UserId, from TaskId; status only.
     */
    public ReturnResult RemoveTaskFollower(long TaskId, long Id) {
        long start = System.currentTimeMillis();
        String url = URL + "RemoveTaskFollower";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(TaskId));
        client.AddParam("UserId", String.valueOf(Id));

        try {
            // This is the one request in the class sent with GET rather than POST.
            client.Execute(MyRestClient.RequestMethod.GET);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("RemoveTaskFollower", start);

        return rt;
    }

	/*
	 * PROJECT TASK ATTACH FILE
	 */

    public ReturnResult AddCloudStorageFile(long ProjectId, long TaskId, String FileName,
                                            String Link, int CloudStorageId) {
        // Records a file held in external cloud storage against a task; Data is the new
        // TaskAttachFileModel.
        long start = System.currentTimeMillis();
        String url = URL + "AddCloudStorageFile";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        client.AddParam("TaskId", String.valueOf(TaskId));
        client.AddParam("FileName", String.valueOf(FileName));
        // Link is passed without String.valueOf, so a null Link reaches AddParam as null rather
        // than as the text null.
        client.AddParam("Link", Link);
        client.AddParam("CloudStorageId", String.valueOf(CloudStorageId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, TaskAttachFileModel.class);
        }

        MyUtils.howLong("AddCloudStorageFile", start);
        return rt;
    }

    /**
     * Removes attachment FileId from TaskId; status only.
     */
    public ReturnResult RemoveAttachFile(long FileId, long TaskId) {
        long start = System.currentTimeMillis();
        String url = URL + "RemoveAttachFile";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("FileId", String.valueOf(FileId));
        client.AddParam("TaskId", String.valueOf(TaskId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }

        MyUtils.howLong("RemoveAttachFile", start);
        return rt;
    }

    /**
     * Sets a task's label colors from the LabelColors text; status only.
     */
    public ReturnResult UpdateTaskLabelColors(long TaskId, String LabelColors) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateTaskLabelColors";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(TaskId));
        client.AddParam("LabelColors", String.valueOf(LabelColors));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }

        MyUtils.howLong("UpdateTaskLabelColors", start);
        return rt;
    }

	/*
	 * TASK REMINDER
	 */

    public ReturnResult RemoveTaskReminder(long ReminderId) {
        // Deletes a reminder. An id of zero or less returns null without a request, though the
        // timing log still runs.
        long start = System.currentTimeMillis();
        ReturnResult rt = null;
        if (ReminderId > 0) {
            String url = URL + "RemoveTaskReminder";
            MyRestClient client = new MyRestClient(url);

            // Add Header
            addHeader(client);

            // Add Param
            client.AddParam("ReminderId", String.valueOf(ReminderId));

            try {
                client.Execute(MyRestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String response = client.getResponse();
            if (response != null && response.length() > 0) {
                rt = parse(response, null);
            }
        }
        MyUtils.howLong("RemoveTaskReminder", start);
        return rt;
    }

    /**
     * Sets a one-time reminder; Date and Time are ints sent as decimal text in the caller's
     * encoding, and the saved TaskReminderSettingModel comes back in Data.
     */
    public ReturnResult UpdateTaskReminderOnceTime(long TaskId, int Date, int Time, boolean RemindAll, boolean RemindEvenCompleted) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateTaskReminderOnceTime";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(TaskId));
        client.AddParam("Date", String.valueOf(Date));
        client.AddParam("Time", String.valueOf(Time));
        client.AddParam("RemindAll", String.valueOf(RemindAll));
        client.AddParam("RemindEvenCompleted", String.valueOf(RemindEvenCompleted));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, TaskReminderSettingModel.class);
        }
        MyUtils.howLong("UpdateTaskReminderOnceTime", start);

        return rt;
    }

    /**
     * Daily variant: adds IntervalDay, StartDate and EndDate to the one-time fields and returns
     * the same reply model.
     */
    public ReturnResult UpdateTaskReminderDaily(long TaskId, int IntervalDay, int StartDate, int EndDate, int Time, boolean RemindAll, boolean RemindEvenCompleted) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateTaskReminderDaily";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(TaskId));
        client.AddParam("IntervalDay", String.valueOf(IntervalDay));
        client.AddParam("StartDate", String.valueOf(StartDate));
        client.AddParam("EndDate", String.valueOf(EndDate));
        client.AddParam("Time", String.valueOf(Time));
        client.AddParam("RemindAll", String.valueOf(RemindAll));
        client.AddParam("RemindEvenCompleted", String.valueOf(RemindEvenCompleted));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, TaskReminderSettingModel.class);
        }
        MyUtils.howLong("UpdateTaskReminderDaily", start);

        return rt;
    }

    /**
     * Weekly variant: IntervalWeek and WeekDay take the place of IntervalDay; same reply model.
     */
    public ReturnResult UpdateTaskReminderWeekly(long TaskId, int IntervalWeek, int WeekDay, int StartDate, int EndDate,
                                                 int Time, boolean RemindAll, boolean RemindEvenCompleted) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateTaskReminderWeekly";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(TaskId));
        client.AddParam("IntervalWeek", String.valueOf(IntervalWeek));
        client.AddParam("WeekDay", String.valueOf(WeekDay));
        client.AddParam("StartDate", String.valueOf(StartDate));
        client.AddParam("EndDate", String.valueOf(EndDate));
        client.AddParam("Time", String.valueOf(Time));
        client.AddParam("RemindAll", String.valueOf(RemindAll));
        client.AddParam("RemindEvenCompleted", String.valueOf(RemindEvenCompleted));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, TaskReminderSettingModel.class);
        }
        MyUtils.howLong("UpdateTaskReminderWeekly", start);

        return rt;
    }

    /**
     * Monthly variant by day of month; the endpoint text is spelled Mothly, and changing it
     * changes the URL requested.
     */
    public ReturnResult UpdateTaskReminderMothly(long TaskId, int IntervalMonth, int MonthDay, int StartDate, int EndDate,
                                                 int Time, boolean RemindAll, boolean RemindEvenCompleted) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateTaskReminderMothly";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(TaskId));
        client.AddParam("IntervalMonth", String.valueOf(IntervalMonth));
        client.AddParam("MonthDay", String.valueOf(MonthDay));
        client.AddParam("StartDate", String.valueOf(StartDate));
        client.AddParam("EndDate", String.valueOf(EndDate));
        client.AddParam("Time", String.valueOf(Time));
        client.AddParam("RemindAll", String.valueOf(RemindAll));
        client.AddParam("RemindEvenCompleted", String.valueOf(RemindEvenCompleted));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, TaskReminderSettingModel.class);
        }
        MyUtils.howLong("UpdateTaskReminderMothly", start);

        return rt;
    }

    /**
     * Monthly variant by weekday, adding WeekDay and WeekNumberRelative; same reply model and the
     * same Mothly spelling in the endpoint.
     */
    public ReturnResult UpdateTaskReminderMothlyRelative(long TaskId, int IntervalMonth, int WeekDay, int WeekNumberRelative,
                                                         int StartDate, int EndDate, int Time, boolean RemindAll, boolean RemindEvenCompleted) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateTaskReminderMothlyRelative";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(TaskId));
        client.AddParam("IntervalMonth", String.valueOf(IntervalMonth));
        client.AddParam("WeekDay", String.valueOf(WeekDay));
        client.AddParam("WeekNumberRelative", String.valueOf(WeekNumberRelative));
        client.AddParam("StartDate", String.valueOf(StartDate));
        client.AddParam("EndDate", String.valueOf(EndDate));
        client.AddParam("Time", String.valueOf(Time));
        client.AddParam("RemindAll", String.valueOf(RemindAll));
        client.AddParam("RemindEvenCompleted", String.valueOf(RemindEvenCompleted));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, TaskReminderSettingModel.class);
        }
        MyUtils.howLong("UpdateTaskReminderMothlyRelative", start);

        return rt;
    }

    /**
     * Yearly variant with IntervalYear; same reply model.
     */
    public ReturnResult UpdateTaskReminderYearly(long TaskId, int IntervalYear, int StartDate, int EndDate, int Time,
                                                 boolean RemindAll, boolean RemindEvenCompleted) {
        long start = System.currentTimeMillis();
        String url = URL + "UpdateTaskReminderYearly";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(TaskId));
        client.AddParam("IntervalYear", String.valueOf(IntervalYear));
        client.AddParam("StartDate", String.valueOf(StartDate));
        client.AddParam("EndDate", String.valueOf(EndDate));
        client.AddParam("Time", String.valueOf(Time));
        client.AddParam("RemindAll", String.valueOf(RemindAll));
        client.AddParam("RemindEvenCompleted", String.valueOf(RemindEvenCompleted));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, TaskReminderSettingModel.class);
        }

        MyUtils.howLong("UpdateTaskReminderYearly", start);

        return rt;
    }

    /**
     * Reads a task's reminder as a TaskReminderSettingModel; Data stays null when the reply
     * carries none.
     */
    public ReturnResult GetTaskReminder(long TaskId) {
        long start = System.currentTimeMillis();
        String url = URL + "GetTaskReminder";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(TaskId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, TaskReminderSettingModel.class);
        }
        MyUtils.howLong("GetTaskReminder", start);

        return rt;
    }

    /**
     * Sends DayCount and reads Data as a List of TaskReminderViewModel.
     */
    @Deprecated
    public ReturnResult GetUserReminderList(int DayCount) {
        long start = System.currentTimeMillis();
        String url = URL + "GetUserReminderList";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("DayCount", String.valueOf(DayCount));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<TaskReminderViewModel>>() {
            }.getType());
        }
        MyUtils.howLong("GetUserReminderList", start);

        return rt;
    }

    /**
     * Fetches tasks for UserId with the given filters; Data is a List of ProjectTaskModel.
     */
    public ReturnResult GetUserMyTask(long UserId, boolean HasDueDate, String StartDate, String EndDate, int IsCompleted) {
        long start = System.currentTimeMillis();
        String url = URL + "GetUserMyTask";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("UserId", String.valueOf(UserId));
        client.AddParam("HasDueDate", String.valueOf(HasDueDate));
        // StartDate and EndDate are strings already formatted by the caller; a null becomes the
        // text null.
        client.AddParam("StartDate", String.valueOf(StartDate));
        client.AddParam("EndDate", String.valueOf(EndDate));
        // IsCompleted is handed to AddParam as an int rather than converted to text here;
        // HasDueDate goes as true or false.
        client.AddParam("IsCompleted", IsCompleted);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<ProjectTaskModel>>() {
            }.getType());
        }
        MyUtils.howLong("GetUserMyTask", start);

        return rt;
    }

	/*
	 * NOTIFY */

    public ReturnResult GetNewTimeLine(long LastDateUnix, int TopN, long LastId) {
        // Fetches a page of activity paged by date and item id; Data is a List of
        // ActivityViewModel.
        long start = System.currentTimeMillis();

        String url = URL + "GetNewTimeLineUnix";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("LastDateUnix", getDate(LastDateUnix));
        client.AddParam("TopN", TopN);
        // Both cursors go through getDate, so passing 0 for LastDateUnix and LastId sends null for
        // each; TopN is handed to AddParam as an int.
        client.AddParam("LastItemId", getDate(LastId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<ActivityViewModel>>() {
            }.getType());
        }
        MyUtils.howLong("GetNewTimeLineUnix", start);

        return rt;
    }

    /**
     * Same paging as GetNewTimeLine for one user's activity, except that TopN is converted to text
     * here.
     */
    public ReturnResult GetUserTimeLine(long UserId, long LastDateUnix, int TopN, long LastId) {
        long start = System.currentTimeMillis();

        String url = URL + "GetUserTimeLineUnix";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("UserId", String.valueOf(UserId));
        client.AddParam("LastDateUnix", getDate(LastDateUnix));
        client.AddParam("TopN", String.valueOf(TopN));
        client.AddParam("LastItemId", getDate(LastId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<ActivityViewModel>>() {
            }.getType());
        }

        MyUtils.howLong("GetUserTimeLineUnix", start);
        return rt;
    }

    /**
     * Sends MaxCount and IsMention; Data is read as a String, so a numeric count arrives as its
     * text.
     */
    public ReturnResult GetUserInboxUnreadCount(int MaxCount, boolean isMention) {
        long start = System.currentTimeMillis();
        String url = URL + "GetUserInboxUnreadCount";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("MaxCount", String.valueOf(MaxCount));
        client.AddParam("IsMention", String.valueOf(isMention));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, String.class);
        }
        MyUtils.howLong("GetUserInboxUnreadCount", start);

        return rt;
    }

    /**
     * Fetches a page of notifications with ProjectId fixed at -1 and IsReadNotify sent as an int
     * under the name IsRead; Data is a List of UserNotifyLog.
     */
    public ReturnResult GetUserNotify(int TopN, long LastId, boolean IsMention, int IsReadNotify) {
        long start = System.currentTimeMillis();
        String url = URL + "GetUserNotify";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ProjectId", "-1");
        client.AddParam("IsRead", String.valueOf(IsReadNotify));
        client.AddParam("TopN", String.valueOf(TopN));
        // LastId goes through getDate, so 0 sends null as LastNotifyId.
        client.AddParam("LastNotifyId", getDate(LastId));
        client.AddParam("IsMention", String.valueOf(IsMention));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<UserNotifyLog>>() {
            }.getType());
        }
        MyUtils.howLong("GetUserNotify IsMention " + IsMention, start);

        return rt;
    }

    /**
     * The reply is never read or parsed, so the caller gets no signal of success or failure.
     */
    public void MarkNotifyAsRead(long NotifyId) {
        long start = System.currentTimeMillis();
        String url = URL + "MarkNotifyAsRead";
        MyRestClient client = new MyRestClient(url);

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("NotifyId", String.valueOf(NotifyId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyUtils.howLong("MarkNotifyAsRead", start);
    }

    /**
     * Same unread handling for every notification of the chosen kind; nothing is returned.
     */
    public void MarkAllNotifyAsRead(boolean IsMention) {
        long start = System.currentTimeMillis();

        String url = URL + "MarkAllNotifyAsRead";
        MyRestClient client = new MyRestClient(url);

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("IsMention", String.valueOf(IsMention));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyUtils.howLong("MarkAllNotifyAsRead", start);
    }

    public ReturnResult UpdateContactFavorite(long ContactId, boolean IsFavorite) {
        long start = System.currentTimeMillis();

        String url = URL + "UpdateContactFavorite";
        MyRestClient client = new MyRestClient(url);

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ContactId", String.valueOf(ContactId));
        client.AddParam("IsFavorite", String.valueOf(IsFavorite));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyUtils.howLong("UpdateContactFavorite", start);

        return null;
    }

    /**
     * Lists invited contacts as ProjectMemberModel items.
     */
    public ReturnResult GetUserContactInvited() {
        long start = System.currentTimeMillis();

        String url = URL + "GetUserContactInvited";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<ProjectMemberModel>>() {
            }.getType());
        }
        MyUtils.howLong("GetUserContactInvited", start);

        return rt;
    }

    /**
     * Accepts contact ContactId and returns it as a ProjectMemberModel.
     */
    public ReturnResult AcceptUserContact(long ContactId) {
        long start = System.currentTimeMillis();

        String url = URL + "AcceptUserContact";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ContactId", String.valueOf(ContactId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, ProjectMemberModel.class);
        }
        MyUtils.howLong("AcceptUserContact", start);

        return rt;
    }

    /**
     * Removes one contact; status only.
     */
    public ReturnResult RemoveUserContact(long ContactId) {
        long start = System.currentTimeMillis();

        String url = URL + "RemoveUserContact";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ContactId", String.valueOf(ContactId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("RemoveUserContact", start);

        return rt;
    }

    /**
     * Removes several contacts whose ids the caller has joined into ContactIds; status only.
     */
    public ReturnResult RemoveUserContactList(String ContactIds) {
        long start = System.currentTimeMillis();

        String url = URL + "RemoveUserContactList";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("ContactIds", String.valueOf(ContactIds));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("RemoveUserContactList", start);

        return rt;
    }

	/*
     * MXTV1 LOGIN
     */

    public ReturnResult loginViaMXTV1(String username, String password) {
        // Signs in to the chat service with username and password. addHeader is not called, so the
        // request carries no Authorization or device headers, and the reply is read by
        // parseWorkchat as a UserMBN.
        long start = System.currentTimeMillis();
        String url = URL_WORKCHAT_API + "loginViaMXTV1";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Param
        client.AddParam("username", username);
        client.AddParam("password", password);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            try {
                // parseWorkchat reads errorCode with getAsInt outside any try, so a non-numeric
                // errorCode would throw there; this catch turns that into a null result.
                rt = parseWorkchat(response, UserMBN.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyUtils.howLong("loginViaMXTV1", start);

        return rt;
    }

    /**
     * Registers a push player id with the chat service. The caller supplies the chat token for the
     * Authorization header; deviceId comes from this instance and os from the OS constant.
     */
    public ReturnResult updateOneSignalUserId(String TokenMXTV1, String playerId, String appId) {
        long start = System.currentTimeMillis();
        String url = URL_WORKCHAT_API + "user/updateOneSignalUserId";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Authorization
        client.AddHeader("Authorization", TokenMXTV1);

        // Add Param
        client.AddParam("oneSignalUserId", playerId);
        client.AddParam("oneSignalAppId", appId);
        client.AddParam("deviceId", this.deviceId);
        client.AddParam("os", OS);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            try {
                rt = parseWorkchat(response, UserMBN.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyUtils.howLong("updateOneSignalUserId", start);

        return rt;
    }

    /**
     * Unregisters a player id from the chat service using the caller's token.
     */
    public ReturnResult removeOneSignalUserId(String TokenMXTV1, String playerId) {
        long start = System.currentTimeMillis();
        String url = URL_WORKCHAT_API + "user/removeOneSignalUserId";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Authorization
        client.AddHeader("Authorization", TokenMXTV1);

        // Add Param
        client.AddParam("oneSignalUserId", playerId);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            try {
                rt = parseWorkchat(response, Boolean.class); // pass data as a boolean
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyUtils.howLong("removeOneSignalUserId", start);

        return rt;
    }

    /**
     * Reads the chat unread count; only the caller's Authorization header is set and no body
     * parameters are added.
     */
    public ReturnResult getUnreadCount(String TokenMXTV1) {
        long start = System.currentTimeMillis();
        String url = URL_WORKCHAT_API + "recentChat/getUnreadCount";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Authorization
        client.AddHeader("Authorization", TokenMXTV1);


        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            try {
                rt = parseWorkchat(response, Integer.class); // pass data as a int
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyUtils.howLong("getUnreadCount", start);

        return rt;
    }


    /**
     * Same steps as parse, for chat-service replies whose keys are errorCode, error and data in
     * lower case. It returns null when the text is not a JSON object, and leaves data unset when
     * it is missing, JSON null or [], so {"data":[]} gives null Data.
     */
    private ReturnResult parseWorkchat(String json, Type type) {
        ReturnResult rt = new ReturnResult();
        JsonObject job;

        // anything that is not a JSON object yields null
        try {
            job = (JsonObject) parser.parse(json);
        } catch (JsonSyntaxException jex) {
            jex.printStackTrace();
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        JsonElement errorCode = job.get("errorCode");
        JsonElement errorMessage = job.get("error");

        if (errorCode != null) {
            rt.setErrorCode(errorCode.getAsInt());
        }

        if (errorMessage != null && !errorMessage.isJsonNull()) {
            try {
                // A message that is the literal text null is ignored, as in parse.
                if (errorMessage.getAsString() != null && !errorMessage.getAsString().equals("null")) {
                    rt.setErrorMessage(errorMessage.getAsString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            JsonElement data = job.get("data");
            if (type != null && data != null && !data.isJsonNull() && !data.toString().equalsIgnoreCase("[]")) {
                Object objRT = gson.fromJson(data, type);
                rt.setData(objRT);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rt;
    }

    /*
     * COMMENT
     */

    public ReturnResult GetCommentList(long TaskId, boolean GetAll, long ReplyToId) {
        // TaskId, GetAll and ReplyToId are handed to AddParam as a long, a boolean and a long
        // rather than as text; Data is a List of TaskCommentModel.
        long start = System.currentTimeMillis();

        String url = URL + "GetCommentList";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", TaskId);
        client.AddParam("GetAll", GetAll);
        client.AddParam("ReplyToId", ReplyToId);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<TaskCommentModel>>() {
            }.getType());
        }
        MyUtils.howLong("GetCommentList", start);

        return rt;
    }

    /**
     * Posts a comment and returns it as a TaskCommentModel; a null Content is sent as the text
     * null.
     */
    public ReturnResult AddComment(long TaskId, String Content, long ReplyToId) {
        long start = System.currentTimeMillis();

        String url = URL + "AddComment";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("TaskId", String.valueOf(TaskId));
        client.AddParam("Content", String.valueOf(Content));
        // A ReplyToId of 0 is passed as null; any other value is boxed to a Long by the
        // conditional expression, whose type is Long because one branch is null.
        client.AddParam("ReplyToId", (ReplyToId == 0 ? null : ReplyToId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, TaskCommentModel.class);
        }
        MyUtils.howLong("AddComment", start);

        return rt;
    }

    /**
     * Replaces a comment's text and returns the updated TaskCommentModel.
     */
    public ReturnResult UpdateComment(long CommentId, String Content) {
        long start = System.currentTimeMillis();

        String url = URL + "UpdateComment";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("CommentId", String.valueOf(CommentId));
        client.AddParam("Content", String.valueOf(Content));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, TaskCommentModel.class);
        }
        MyUtils.howLong("UpdateComment", start);

        return rt;
    }

    /**
     * Deletes a comment; status only.
     */
    public ReturnResult RemoveComment(long CommentId) {
        long start = System.currentTimeMillis();

        String url = URL + "RemoveComment";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("CommentId", String.valueOf(CommentId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("RemoveComment", start);

        return rt;
    }

    /**
     * Likes a comment; status only.
     */
    public ReturnResult LikeComment(long CommentId) {
        long start = System.currentTimeMillis();

        String url = URL + "LikeComment";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("CommentId", String.valueOf(CommentId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("LikeComment", start);

        return rt;
    }

    /**
     * Removes a like from a comment; status only.
     */
    public ReturnResult UnlikeComment(long CommentId) {
        long start = System.currentTimeMillis();

        String url = URL + "UnlikeComment";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("CommentId", String.valueOf(CommentId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, null);
        }
        MyUtils.howLong("UnlikeComment", start);

        return rt;
    }

    /**
     * Reads the likes of a comment as a List of UserCommentLike.
     */
    public ReturnResult GetCommentLikes(long CommentId) {
        long start = System.currentTimeMillis();

        String url = URL + "GetCommentLikes";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("CommentId", String.valueOf(CommentId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, new TypeToken<List<UserCommentLike>>() {
            }.getType());
        }
        MyUtils.howLong("GetCommentLikes", start);

        return rt;
    }

    /*
     * USER ATTACH FILE
     */

    public ReturnResult GetAttachFileSAS(String FileName, long TaskId, long ProjectId) {
        // Sends FileName, TaskId and ProjectId and reads Data as a FileSas.
        long start = System.currentTimeMillis();

        String url = URL + "GetAttachFileSAS";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("FileName", String.valueOf(FileName));
        client.AddParam("TaskId", String.valueOf(TaskId));
        client.AddParam("ProjectId", String.valueOf(ProjectId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, FileSas.class);
        }
        MyUtils.howLong("GetAttachFileSAS", start);

        return rt;
    }

    /**
     * Records an attachment with its links, description, size and storage id; every value,
     * including FileSize and CloudStorageId, is sent as text, and Data is the new
     * TaskAttachFileModel.
     */
    public ReturnResult AddAttachFile(String FileName, long TaskId, long ProjectId, String Link, String ViewLink,
                                      String ThumbLink, String Description, long FileSize, long CloudStorageId) {
        long start = System.currentTimeMillis();

        String url = URL + "AddAttachFile";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("FileName", String.valueOf(FileName));
        client.AddParam("TaskId", String.valueOf(TaskId));
        client.AddParam("ProjectId", String.valueOf(ProjectId));
        // String.valueOf makes a null Link, ViewLink, ThumbLink or Description go out as the text
        // null, unlike AddCloudStorageFile, which passes Link unchanged.
        client.AddParam("Link", String.valueOf(Link));
        client.AddParam("ViewLink", String.valueOf(ViewLink));
        client.AddParam("ThumbLink", String.valueOf(ThumbLink));
        client.AddParam("Description", String.valueOf(Description));
        client.AddParam("FileSize", String.valueOf(FileSize));
        client.AddParam("CloudStorageId", String.valueOf(CloudStorageId));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, TaskAttachFileModel.class);
        }
        MyUtils.howLong("AddAttachFile", start);

        return rt;
    }

    /**
     * Saves a new description for FileId; Data is read as a String.
     */
    public ReturnResult UpdateAttachFileDescription(long FileId, String Description) {
        long start = System.currentTimeMillis();

        String url = URL + "UpdateAttachFileDescription";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("FileId", String.valueOf(FileId));
        client.AddParam("Description", String.valueOf(Description));

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            rt = parse(response, String.class);
        }
        MyUtils.howLong("UpdateAttachFileDescription", start);

        return rt;
    }

    /**
     * Sends Message to the test endpoint and parses status only; a null or empty message returns
     * null without a request.
     */
    public ReturnResult TestUserNotify(String Message) {
        long start = System.currentTimeMillis();
        ReturnResult rt = null;

        if (!TextUtils.isEmpty(Message)) {
            String url = URL + "TestUserNotify";
            MyRestClient client = new MyRestClient(url);

            // Add Header
            addHeader(client);

            // Add Param
            client.AddParam("Message", String.valueOf(Message));

            try {
                client.Execute(MyRestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String response = client.getResponse();
            if (response != null && response.length() > 0) {
                rt = parse(response, null);
            }
        }
        MyUtils.howLong("TestUserNotify", start);

        return rt;
    }

    /**
     * Registers a push player id with the main service, unlike updateOneSignalUserId, which
     * registers with the chat service; Data is read as a String.
     */
    public ReturnResult RegisterDeviceTokenOneSignal(String OneSignalUserId) {
        long start = System.currentTimeMillis();
        String url = URL + "RegisterDeviceTokenOneSignal";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("OneSignalUserId", OneSignalUserId);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            // parse catches most of its own failures; this try turns any exception that still
            // escapes into a null result.
            try {
                rt = parse(response, String.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyUtils.howLong("RegisterDeviceTokenOneSignal", start);

        return rt;
    }

    /**
     * Unregisters the player id from the main service; Data is read as a String.
     */
    public ReturnResult RemoveUserTokenOneSignal(String OneSignalUserId) {
        long start = System.currentTimeMillis();
        String url = URL + "RemoveUserTokenOneSignal";
        MyRestClient client = new MyRestClient(url);
        ReturnResult rt = null;

        // Add Header
        addHeader(client);

        // Add Param
        client.AddParam("OneSignalUserId", OneSignalUserId);

        try {
            client.Execute(MyRestClient.RequestMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();
        if (response != null && response.length() > 0) {
            try {
                rt = parse(response, String.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyUtils.howLong("RemoveUserTokenOneSignal", start);

        return rt;
    }


}
