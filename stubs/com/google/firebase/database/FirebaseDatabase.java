// Stands in for the Firebase Realtime Database SDK (not served), written from the app's calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One in-memory JSON tree per process. Values are kept as String, Boolean, Long, Double or a map of
 * children (never empty: a node left with no children is removed, as in the real database).
 * Every write tells the value listeners whose location or query result it changed; listener calls
 * are posted to the main looper.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static Map<String, Object> root = ValueMapper.newNode();
    private static final List<Listening> listenings = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    /**
     * Sets (or, for null, removes) the stored value at path, then tells every kept listener whose
     * result is now different.
     */
    @SuppressWarnings("unchecked")
    static synchronized void write(List<String> path, Object value) {
        if (path.isEmpty())
            root = value instanceof Map ? (Map<String, Object>) value : ValueMapper.newNode();
        else
            put(root, path, 0, value);
        for (Listening listening : listenings) {
            if (!overlaps(listening.query.path, path))
                continue;
            Object now = listening.query.evaluate(root);
            if (!Objects.equals(now, listening.last)) {
                listening.last = now;
                post(listening.listener, new DataSnapshot(listening.query.key(), now));
            }
        }
    }

    /**
     * Tells the listener the current result now (posted); if keep, also after every later change.
     */
    static synchronized void listen(Query query, ValueEventListener listener, boolean keep) {
        Object now = query.evaluate(root);
        if (keep) {
            Listening listening = new Listening(query, listener);
            listening.last = now;
            listenings.add(listening);
        }
        post(listener, new DataSnapshot(query.key(), now));
    }

    /**
     * Stops telling the listener about later changes.
     */
    static synchronized void unlisten(ValueEventListener listener) {
        listenings.removeIf(listening -> listening.listener == listener);
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> node, List<String> path, int index, Object value) {
        String key = path.get(index);
        if (index == path.size() - 1) {
            if (value == null)
                node.remove(key);
            else
                node.put(key, value);
            return;
        }
        Object child = node.get(key);
        if (!(child instanceof Map)) {
            if (value == null)
                return;
            child = ValueMapper.newNode();
            node.put(key, child);
        }
        Map<String, Object> childNode = (Map<String, Object>) child;
        put(childNode, path, index + 1, value);
        if (childNode.isEmpty())
            node.remove(key);
    }

    /**
     * A write at one path can change what is seen at another when either lies under the other.
     */
    private static boolean overlaps(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    private static void post(final ValueEventListener listener, final DataSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static final class Listening {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Listening(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
