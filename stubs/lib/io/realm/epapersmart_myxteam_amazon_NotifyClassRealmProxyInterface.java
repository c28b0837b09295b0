/*
 * Stand-in for the accessor interface that Realm's annotation processor generated for NotifyClass (under the
 * app's old package name); see Realm.java.
 */
package io.realm;

public interface epapersmart_myxteam_amazon_NotifyClassRealmProxyInterface {
    String realmGet$Message();

    void realmSet$Message(String value);

    long realmGet$TargetID();

    void realmSet$TargetID(long value);

    String realmGet$TargetType();

    void realmSet$TargetType(String value);

    java.util.Date realmGet$dateDate();

    void realmSet$dateDate(java.util.Date value);

    String realmGet$dateString();

    void realmSet$dateString(String value);

    int realmGet$id();

    void realmSet$id(int value);

    long realmGet$roomId();

    void realmSet$roomId(long value);

    String realmGet$roomName();

    void realmSet$roomName(String value);

    int realmGet$roomTypeId();

    void realmSet$roomTypeId(int value);

    String realmGet$userAvatar();

    void realmSet$userAvatar(String value);

    long realmGet$userId();

    void realmSet$userId(long value);

    String realmGet$userName();

    void realmSet$userName(String value);
}
