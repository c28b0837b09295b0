/* Stand-in for Realm's RealmObject (see Realm.java): the base class of stored objects. */
package io.realm;

/**
 * Empty here; Realm's RealmObject has methods such as isValid, isManaged and deleteFromRealm.
 */
public abstract class RealmObject {
}
