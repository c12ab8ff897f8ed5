/*
 * Stand-in for Realm's RealmObject (see Realm.java in this folder): the base of stored records.
 * A copy read through a Realm query is "managed" by that Realm and can delete itself.
 */
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class RealmObject {

    transient Realm realm;

    public static boolean isManaged(RealmObject object) {
        return object != null && object.realm != null;
    }

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        realm.delete(this);
    }

    static Object idOf(RealmObject object) {
        return valueOf(object, "id");
    }

    static Object valueOf(RealmObject object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: " + fieldName, e);
        }
    }

    /** A field-by-field copy, managed by the given Realm or detached when it is null. */
    @SuppressWarnings("unchecked")
    static <E extends RealmObject> E copy(E object, Realm realm) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Class<?> type = object.getClass(); type != RealmObject.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(copy, field.get(object));
                    }
                }
            }
            copy.realm = realm;
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
