// Stands in for the Firebase Realtime Database SDK (not served), written from the app's calls.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * A location in the in-memory tree ('/' separates the keys of a path).
 */
public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, null, false, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(ValueMapper.split(pathString));
        return new DatabaseReference(childPath);
    }

    /**
     * Replaces the value here: a Map, String, Number, Boolean or an object (stored as the map of its
     * bean properties); null removes it. The write is done when this returns.
     */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, ValueMapper.toStored(value));
        return Tasks.forResult(null);
    }
}
