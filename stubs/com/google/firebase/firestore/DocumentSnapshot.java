/* Stand-in for Firestore's DocumentSnapshot: see FirebaseFirestore. */
package com.google.firebase.firestore;

import org.json.JSONObject;

import java.lang.reflect.Field;

public class DocumentSnapshot {
    final String path;
    private final JSONObject data;

    DocumentSnapshot(String path, JSONObject data) {
        this.path = path;
        this.data = data;
    }

    /** The field's value, or null where the document or the field is missing. */
    Object get(String field) {
        return data == null || data.isNull(field) ? null : data.opt(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }

    /** A new object of the type with each public field set from the field of that name. */
    public <T> T toObject(Class<T> valueType) {
        if (data == null) {
            return null;
        }
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            for (Field field : valueType.getFields()) {
                Object value = get(field.getName());
                if (value instanceof Number) {
                    value = ((Number) value).longValue();
                }
                if (value != null) {
                    field.set(object, value);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not map " + path + " to " + valueType.getName(), e);
        }
    }
}
