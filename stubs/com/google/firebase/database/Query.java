// Stand-in for Firebase Realtime Database's query: orderByChild with equalTo / startAt over the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only orderByChild with equalTo or startAt on strings is covered. Firebase throws on a second
 * orderByChild, equalTo or startAt, but here a later call silently replaces the earlier one, and
 * equalTo combined with startAt applies both filters.
 */
public class Query {
    final FirebaseDatabase db;
    final String path;
    private final String orderBy;
    private final String equal;
    private final String start;

    Query(FirebaseDatabase db, String path, String orderBy, String equal, String start) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equal = equal;
        this.start = start;
    }

    public Query orderByChild(String childPath) { return new Query(db, path, childPath, equal, start); }

    public Query equalTo(String value) { return new Query(db, path, orderBy, value, start); }

    public Query startAt(String value) { return new Query(db, path, orderBy, equal, value); }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    // The value at the path, or under orderByChild the matching children in that order.
    Object evaluate(Object root) {
        Object value = Values.at(root, path);
        if (orderBy == null) return value;
        if (!(value instanceof Map)) return null;
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : Values.asMap(value).entrySet()) {
            Object v = Values.at(e.getValue(), orderBy);
            if (equal != null && !equal.equals(v)) continue;
            if (start != null && Values.compareValues(v, start) < 0) continue;
            children.add(e);
        }
        children.sort((a, b) -> {
            int c = Values.compareValues(Values.at(a.getValue(), orderBy), Values.at(b.getValue(), orderBy));
            return c != 0 ? c : Values.KEYS.compare(a.getKey(), b.getKey());
        });
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) result.put(e.getKey(), e.getValue());
        return result.isEmpty() ? null : result;
    }
}
