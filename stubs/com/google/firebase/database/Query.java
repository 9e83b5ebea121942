// Stands in for the Firebase Realtime Database SDK (not served), written from the app's calls.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A location, optionally ordered by a child and filtered to the children whose ordering child
 * equals a value. A query's result holds the matching children in that order (equal values by
 * key); no match gives a snapshot that does not exist.
 */
public class Query {
    final List<String> path;
    private final String orderBy;
    private final boolean filtered;
    private final Object equalValue;

    Query(List<String> path, String orderBy, boolean filtered, Object equalValue) {
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equalValue = equalValue;
    }

    public Query orderByChild(String path) {
        return new Query(this.path, path, filtered, equalValue);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, true, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * This query's result in the given tree, as a copy that later writes leave alone.
     */
    @SuppressWarnings("unchecked")
    Object evaluate(Map<String, Object> root) {
        Object node = root;
        for (String segment : path)
            node = node instanceof Map ? ((Map<String, Object>) node).get(segment) : null;
        if (orderBy == null)
            return ValueMapper.copy(node);
        if (!(node instanceof Map))
            return null;
        final List<String> orderPath = ValueMapper.split(orderBy);
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            if (!filtered || Objects.equals(ValueMapper.at(child.getValue(), orderPath), equalValue))
                children.add(child);
        }
        if (children.isEmpty())
            return null;
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int byValue = ValueMapper.compareValues(ValueMapper.at(a.getValue(), orderPath),
                        ValueMapper.at(b.getValue(), orderPath));
                return byValue != 0 ? byValue : ValueMapper.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children)
            result.put(child.getKey(), ValueMapper.copy(child.getValue()));
        return result;
    }
}
