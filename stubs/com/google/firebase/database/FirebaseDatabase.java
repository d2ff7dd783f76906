// Stand-in for the Firebase Realtime Database server: an in-memory JSON tree loaded from standins.Seed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import standins.Seed;

/**
 * Unlike Firebase's single instance per app, getInstance builds a new tree whenever Seed's
 * generation changes. Listeners and references from the old instance stay tied to that old
 * instance. No listener is ever cancelled, so onCancelled is never called.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static int generation;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(Object root) { this.root = root; }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null || generation != Seed.generation()) {
            generation = Seed.generation();
            instance = new FirebaseDatabase(Values.toTree(Seed.database()));
        }
        return instance;
    }

    public DatabaseReference getReference() { return new DatabaseReference(this, ""); }

    public DatabaseReference getReference(String path) { return getReference().child(path); }

    synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        Object value = query.evaluate(root);
        Registration r = once ? null : new Registration(query, listener, value);
        if (r != null) registrations.add(r);
        deliver(query, listener, value, r);
    }

    synchronized void unlisten(Query query, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.query.path.equals(query.path));
    }

    // Applies path -> tree value writes (null deletes), then tells every listener whose result changed.
    synchronized void write(Map<String, Object> writes) {
        for (Map.Entry<String, Object> e : writes.entrySet()) {
            root = put(root, Values.split(e.getKey()), 0, e.getValue());
        }
        for (Registration r : registrations) {
            if (!related(r.query.path, writes.keySet())) continue;
            Object value = r.query.evaluate(root);
            if (!Objects.equals(value, r.last)) {
                r.last = value;
                deliver(r.query, r.listener, value, r);
            }
        }
    }

    // Copy-on-write, so snapshots already handed out never change; empty maps vanish.
    private static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        Map<String, Object> map = Values.newMap();
        if (node instanceof Map) map.putAll(Values.asMap(node));
        Object child = put(map.get(segs[i]), segs, i + 1, value);
        if (child == null) map.remove(segs[i]);
        else map.put(segs[i], child);
        return map.isEmpty() ? null : map;
    }

    private static boolean related(String path, Iterable<String> written) {
        for (String w : written) {
            if (path.isEmpty() || w.isEmpty() || path.equals(w)
                    || path.startsWith(w + "/") || w.startsWith(path + "/")) return true;
        }
        return false;
    }

    // A removed listener gets none of the events still queued for it.
    private void deliver(Query query, ValueEventListener listener, Object value, Registration r) {
        DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(this, query.path), value);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r == null || registrations.contains(r)) listener.onDataChange(snapshot);
        });
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Registration(Query query, ValueEventListener listener, Object last) {
            this.query = query;
            this.listener = listener;
            this.last = last;
        }
    }
}
