// Stand-in for Firebase Realtime Database's reference: reads and writes on the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes reach the in-memory tree at once and return finished tasks. Unlike Firebase, keys
 * containing . # $ [ or ] are not rejected.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) { super(db, path, null, null, null); }

    public DatabaseReference child(String childPath) {
        String joined = path;
        for (String seg : Values.split(childPath)) joined = joined.isEmpty() ? seg : joined + "/" + seg;
        return new DatabaseReference(db, joined);
    }

    public String getKey() { return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1); }

    public Task<Void> setValue(Object value) {
        db.write(Collections.singletonMap(path, Values.toTree(value)));
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(child(e.getKey()).path, Values.toTree(e.getValue()));
        }
        db.write(writes);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() { return setValue(null); }
}
