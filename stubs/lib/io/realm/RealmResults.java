/* Stand-in for Realm's RealmResults (see Realm.java): the objects a query found. */
package io.realm;

import java.util.ArrayList;

/**
 * A plain mutable list, unlike Realm's RealmResults, whose add throws
 * UnsupportedOperationException.
 */
public class RealmResults<E> extends ArrayList<E> {
}
