/*
 * Realm model of one received notification, also Serializable, together with the string constants
 * used as notification type values and as intent or bundle keys. Each persisted field is read and
 * written through realmGet$/realmSet$ methods. Here those methods only touch the Java fields, but
 * a Realm proxy subclass overrides them to read and write the database, which is why the public
 * accessors never use the fields directly. The name setters URL-decode their input before storing
 * it, and scrollToTarget is kept out of Realm entirely.
 */
package fensatec.myxteam.amazon;

import fensatec.myxteam.objects.notify.ScrollToTarget;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.epapersmart_myxteam_amazon_NotifyClassRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

public class NotifyClass extends RealmObject implements Serializable,
        epapersmart_myxteam_amazon_NotifyClassRealmProxyInterface {
    /**
     * Type values compared against the TYPE extra: NotificationActivity matches PROJECT, TASK and
     * MENTION through these constants and chat through an equal literal, ignoring case; the test
     * value "0" has no branch there.
     */
    public static final String TYPE_NOTIFY_TEST = "0"; //chỉ là test thôi
    public static final String TYPE_CHAT = "CHAT"; //chat đến
    public static final String TYPE_PROJECT = "PROJECT"; //project đến
    public static final String TYPE_TASK = "TASK"; //task đến
    public static final String TYPE_MENTION = "MENTION"; //mention đến
    public static final String NOTIFY_CLASS = "NOTIFY_CLASS";
    /**
     * These are key names, not values; TYPE is the extra that NotificationActivity reads to choose
     * a route.
     */
    public static final String TYPE = "TYPE";
    public static final String MESSAGE = "MESSAGE";
    public static final String JSON = "JSON";
    /**
     * Holds one of the type values above; the constructor starts it as an empty string rather than
     * null.
     */
    private String TargetType; //CHAT, PROJECT, TASK
    private long TargetID;
    /**
     * Realm keeps at most one stored row per id value.
     */
    @PrimaryKey
    private int id;
    private String Message;
    private long roomId;
    private int roomTypeId;
    private String roomName;
    private long userId;
    private String userName;
    private String userAvatar;
    private String dateString;
    private Date dateDate;

    /**
     * Not persisted by Realm, so an object read back from the database has it as null; it only
     * lives on the instance where it was set.
     */
    @Ignore
    private ScrollToTarget scrollToTarget;

    public NotifyClass() {
        // For a Realm proxy, the object context is injected before the setters below run, so those
        // setters go through the proxy's overrides.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Defaults are TargetID 0 and empty TargetType and Message; the other strings and dateDate
        // stay null, and the other numbers stay 0.
        setTargetID(0);
        setTargetType("");
        setMessage("");
    }

    public String getRoomName() {
        return realmGet$roomName();
    }

    public void setRoomName(String roomName) {
        try {
            // Example: "Sales%20Team" is stored as "Sales Team" and "A+B" as "A B"; if decoding
            // throws, the argument is stored as passed.
            roomName = URLDecoder.decode(roomName, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        realmSet$roomName(roomName);
    }


    public long getUserId() {
        return realmGet$userId();
    }

    public void setUserId(long userId) {
        realmSet$userId(userId);
    }

    public long getRoomId() {
        return realmGet$roomId();
    }

    public void setRoomId(long roomId) {
        realmSet$roomId(roomId);
    }

    public String getUserName() {
        return realmGet$userName();
    }

    public void setUserName(String userName) {
        // Any decode error, including a null name or a bad escape such as "%zz", is printed
        // and the raw value is kept.
        try {
            userName = URLDecoder.decode(userName, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        realmSet$userName(userName);
    }

    public String getUserAvatar() {
        return realmGet$userAvatar();
    }

    public void setUserAvatar(String userAvatar) {
        realmSet$userAvatar(userAvatar);
    }

    public int getRoomTypeId() {
        return realmGet$roomTypeId();
    }

    public void setRoomTypeId(int roomTypeId) {
        realmSet$roomTypeId(roomTypeId);
    }

    public long getTargetID() {
        return realmGet$TargetID();
    }

    public void setTargetID(long targetID) {
        realmSet$TargetID(targetID);
    }

    public String getTargetType() {
        return realmGet$TargetType();
    }

    public void setTargetType(String targetType) {
        realmSet$TargetType(targetType);
    }

    public String getMessage() {
        return realmGet$Message();
    }

    public void setMessage(String message) {
        realmSet$Message(message);
    }

    public String getDateString() {
        return realmGet$dateString();
    }

    public void setDateString(String dateString) {
        realmSet$dateString(dateString);
    }

    public Date getDateDate() {
        return realmGet$dateDate();
    }

    public void setDateDate(Date dateDate) {
        realmSet$dateDate(dateDate);
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }


    public ScrollToTarget getScrollToTarget() {
        return scrollToTarget;
    }

    public void setScrollToTarget(ScrollToTarget scrollToTarget) {
        this.scrollToTarget = scrollToTarget;
    }

    /**
     * Field-backed implementations of the proxy interface: each getter returns and each setter
     * assigns exactly one field, with no decoding or checks, so decoding only happens through
     * setRoomName and setUserName.
     */
    @Override
    public String realmGet$Message() {
        return Message;
    }

    @Override
    public long realmGet$TargetID() {
        return TargetID;
    }

    @Override
    public String realmGet$TargetType() {
        return TargetType;
    }

    @Override
    public Date realmGet$dateDate() {
        return dateDate;
    }

    @Override
    public String realmGet$dateString() {
        return dateString;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public long realmGet$roomId() {
        return roomId;
    }

    @Override
    public String realmGet$roomName() {
        return roomName;
    }

    @Override
    public int realmGet$roomTypeId() {
        return roomTypeId;
    }

    @Override
    public String realmGet$userAvatar() {
        return userAvatar;
    }

    @Override
    public long realmGet$userId() {
        return userId;
    }

    @Override
    public String realmGet$userName() {
        return userName;
    }

    @Override
    public void realmSet$Message(String Message) {
        this.Message = Message;
    }

    @Override
    public void realmSet$TargetID(long TargetID) {
        this.TargetID = TargetID;
    }

    @Override
    public void realmSet$TargetType(String TargetType) {
        this.TargetType = TargetType;
    }

    @Override
    public void realmSet$dateDate(Date dateDate) {
        this.dateDate = dateDate;
    }

    @Override
    public void realmSet$dateString(String dateString) {
        this.dateString = dateString;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$roomId(long roomId) {
        this.roomId = roomId;
    }

    @Override
    public void realmSet$roomName(String roomName) {
        this.roomName = roomName;
    }

    @Override
    public void realmSet$roomTypeId(int roomTypeId) {
        this.roomTypeId = roomTypeId;
    }

    @Override
    public void realmSet$userAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    @Override
    public void realmSet$userId(long userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$userName(String userName) {
        this.userName = userName;
    }
}
