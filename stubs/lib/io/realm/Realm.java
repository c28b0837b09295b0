/*
 * Stand-in for Realm (io.realm:realm-android-library). Realm's native library is built for Android only and
 * does not load on the JVM, so this keeps the objects in memory, keyed by their @PrimaryKey field, for the
 * calls the app makes.
 */
package io.realm;

import android.content.Context;
import io.realm.annotations.PrimaryKey;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Realm {
    static final Map<Class<?>, Map<Object, RealmObject>> TABLES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init() and setDefaultConfiguration() first");
        }
        return new Realm();
    }

    static synchronized Map<Object, RealmObject> table(Class<?> clazz) {
        return TABLES.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    /**
     * Transactions do nothing here, so writes such as copyToRealmOrUpdate work outside one and are
     * never rolled back; Realm throws on writes outside a transaction.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    public <E extends RealmObject> void delete(Class<E> clazz) {
        table(clazz).clear();
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                table(object.getClass()).put(RealmQuery.valueOf(field, object), object);
                return object;
            }
        }
        throw new IllegalArgumentException(object.getClass().getName() + " has no @PrimaryKey");
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }
}
