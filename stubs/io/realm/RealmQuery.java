/*
 * Stand-in for Realm's RealmQuery (see Realm.java in this folder): filters one class's records.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> type;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    /**
     * Only a Long overload exists here, whereas Realm also offers equalTo for String, Integer,
     * Boolean and other types.
     */
    public RealmQuery<E> equalTo(String fieldName, Long value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    private List<E> matches() {
        List<E> result = new ArrayList<>();
        synchronized (realm.store) {
            for (RealmObject object : realm.store.table(type).values()) {
                boolean match = true;
                for (int i = 0; i < fields.size(); i++) {
                    Object value = RealmObject.valueOf(object, fields.get(i));
                    Object wanted = values.get(i);
                    if (value instanceof Number && wanted instanceof Number) {
                        match &= ((Number) value).longValue() == ((Number) wanted).longValue();
                    } else {
                        match &= Objects.equals(value, wanted);
                    }
                }
                if (match) {
                    result.add(RealmObject.copy(type.cast(object), realm));
                }
            }
        }
        return result;
    }

    /**
     * The list is fixed when built, unlike Realm, whose RealmResults stay live and reflect later
     * writes.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(matches());
    }

    public E findFirst() {
        List<E> result = matches();
        return result.isEmpty() ? null : result.get(0);
    }

    /** The largest value of a numeric field, or null when there are no records. */
    public Number max(String fieldName) {
        Number max = null;
        for (E object : matches()) {
            Number value = (Number) RealmObject.valueOf(object, fieldName);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) {
                max = value;
            }
        }
        return max;
    }
}
