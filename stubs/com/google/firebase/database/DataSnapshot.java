// Stands in for the Firebase Realtime Database SDK (not served), written from the app's calls.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An unchanging copy of the value at a location or of a query's result.
 */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet())
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
        }
        return children;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public DataSnapshot child(String path) {
        List<String> segments = ValueMapper.split(path);
        String childKey = segments.isEmpty() ? key : segments.get(segments.size() - 1);
        return new DataSnapshot(childKey, ValueMapper.at(value, segments));
    }

    /**
     * The value as the given type: String, Boolean, a number type (widened or narrowed), Map or
     * Object, or a class with a no-argument constructor filled from the map through its setters or
     * fields (unknown keys ignored). Null when there is no value.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) ValueMapper.convert(value, valueType);
    }
}
