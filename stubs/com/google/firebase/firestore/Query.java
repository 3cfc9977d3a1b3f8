package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.firestore.Query (firebase-firestore, not served): the documents
 * directly under a collection, filtered by equal fields (numbers compare by value), in orderBy order
 * (documents lacking an ordered field are left out; ties and unordered queries go by document id),
 * after a cursor, up to a limit. Each method returns a new query.
 */
public class Query {
    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Object[]> filters = new ArrayList<>();
    private final List<Object[]> orders = new ArrayList<>();
    private Object[] cursor;
    private String cursorId;
    private long limit = -1;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(firestore, path);
        query.filters.addAll(filters);
        query.orders.addAll(orders);
        query.cursor = cursor;
        query.cursorId = cursorId;
        query.limit = limit;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.filters.add(new Object[]{field, FirebaseFirestore.normalize(value)});
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orders.add(new Object[]{field, direction});
        return query;
    }

    /**
     * Any limit is kept here, 0 giving no documents, while the real Query.limit throws
     * IllegalArgumentException for a limit that is not positive.
     */
    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    /** Starts after the given values of the orderBy fields. */
    public Query startAfter(Object... fieldValues) {
        Query query = copy();
        query.cursor = new Object[fieldValues.length];
        for (int i = 0; i < fieldValues.length; i++) query.cursor[i] = FirebaseFirestore.normalize(fieldValues[i]);
        query.cursorId = null;
        return query;
    }

    /** Starts after the given document: its values of the orderBy fields, then its id. */
    public Query startAfter(DocumentSnapshot snapshot) {
        // A snapshot of a missing document is accepted here and gives null cursor values, whereas
        // the real startAfter throws IllegalArgumentException for a document that does not exist.
        Query query = copy();
        query.cursor = new Object[orders.size()];
        for (int i = 0; i < orders.size(); i++) query.cursor[i] = snapshot.get((String) orders.get(i)[0]);
        query.cursorId = snapshot.getId();
        return query;
    }

    /**
     * Runs at once on the calling thread and returns an already completed Task, whereas the real
     * get is asynchronous and may be answered from the local cache.
     */
    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = new ArrayList<>();
        synchronized (firestore) {
            String prefix = path + "/";
            for (Map.Entry<String, Map<String, Object>> e : firestore.documents.tailMap(prefix).entrySet()) {
                String docPath = e.getKey();
                if (!docPath.startsWith(prefix)) break;
                if (docPath.indexOf('/', prefix.length()) < 0 && matches(e.getValue())) {
                    found.add(firestore.snapshot(docPath));
                }
            }
        }
        Collections.sort(found, new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                return compareTo(a, b.getId(), valuesOf(b, orders.size()));
            }
        });
        List<DocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot doc : found) {
            if (cursor != null && compareTo(doc, cursorId, cursor) <= 0) continue;
            if (limit >= 0 && result.size() >= limit) break;
            result.add(doc);
        }
        return Tasks.forResult(new QuerySnapshot(result));
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] filter : filters) {
            if (!data.containsKey(filter[0]) || compareValues(data.get(filter[0]), filter[1]) != 0) return false;
        }
        for (Object[] order : orders) {
            if (!data.containsKey(order[0])) return false;
        }
        return true;
    }

    private Object[] valuesOf(DocumentSnapshot doc, int count) {
        Object[] values = new Object[count];
        for (int i = 0; i < count; i++) values[i] = doc.get((String) orders.get(i)[0]);
        return values;
    }

    /** Where doc stands in this query's order against the position (values, then id when not null). */
    private int compareTo(DocumentSnapshot doc, String id, Object[] values) {
        boolean descending = false;
        for (int i = 0; i < orders.size() && i < values.length; i++) {
            descending = orders.get(i)[1] == Direction.DESCENDING;
            int c = compareValues(doc.get((String) orders.get(i)[0]), values[i]);
            if (c != 0) return descending ? -c : c;
        }
        if (id == null) return 0;
        int c = doc.getId().compareTo(id);
        return descending ? -c : c;
    }

    /** Firestore's value order: null, booleans, numbers (by value), dates, strings. */
    @SuppressWarnings("unchecked")
    static int compareValues(Object a, Object b) {
        int rankA = rank(a), rankB = rank(b);
        if (rankA != rankB) return rankA < rankB ? -1 : 1;
        if (a == null) return 0;
        if (a instanceof Long && b instanceof Long) return ((Long) a).compareTo((Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable) return ((Comparable<Object>) a).compareTo(b);
        return a.equals(b) ? 0 : a.toString().compareTo(b.toString());
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Date) return 3;
        if (value instanceof String) return 4;
        return 5;
    }
}
