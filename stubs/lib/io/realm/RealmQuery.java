/* Stand-in for Realm's RealmQuery (see Realm.java): filters the in-memory table by field values. */
package io.realm;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final Map<String, Object> conditions = new LinkedHashMap<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    static Object valueOf(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        // A repeated field keeps only its later value, where Realm ANDs both; an unknown name
        // fails only in findAll, where Realm throws here.
        conditions.put(fieldName, value);
        return this;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (RealmObject object : Realm.table(clazz).values()) {
            boolean matches = true;
            for (Map.Entry<String, Object> condition : conditions.entrySet()) {
                try {
                    matches &= Objects.equals(valueOf(clazz.getDeclaredField(condition.getKey()), object), condition.getValue());
                } catch (NoSuchFieldException e) {
                    throw new IllegalArgumentException("Invalid field name: " + condition.getKey(), e);
                }
            }
            if (matches) {
                results.add(clazz.cast(object));
            }
        }
        return results;
    }
}
