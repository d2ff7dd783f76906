// Stand-in for Firebase Realtime Database's snapshot: an immutable view of part of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Firebase's getValue(Class) throws DatabaseException when mapping fails, but here such a failure
 * is a RuntimeException that is not a DatabaseException.
 */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() { return value != null; }

    public DataSnapshot child(String path) { return new DataSnapshot(ref.child(path), Values.at(value, path)); }

    public String getKey() { return ref.getKey(); }

    public Object getValue() { return Values.toPlain(value); }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) { return (T) Values.convert(value, type); }

    public long getChildrenCount() { return value instanceof Map ? Values.asMap(value).size() : 0; }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : Values.asMap(value).entrySet()) {
                children.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
            }
        }
        return children;
    }
}
