package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served): an in-memory,
 * thread-safe document store shared by the process. A document is a map of fields kept under its
 * path ("Atlas/Seeds/Solitaire13/42"); numbers are kept as Long or Double. Transactions commit at
 * once and atomically, then every snapshot listener of a changed document hears of it on the main
 * thread. Results come back through real Tasks.
 */
public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** path -> fields of every existing document, in path order */
    final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /**
     * Runs the function once, on the caller's thread, under the store lock; Firestore runs it off
     * the main thread and may retry it.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        synchronized (this) {
            Transaction transaction = new Transaction(this);
            TResult result;
            try {
                result = updateFunction.apply(transaction);
                if (transaction.failure != null) throw transaction.failure;
            } catch (Exception e) {
                return Tasks.forException(e);
            }
            for (Map.Entry<String, Map<String, Object>> write : transaction.writes.entrySet()) {
                documents.put(write.getKey(), write.getValue());
                for (Registration registration : registrations) {
                    if (registration.path.equals(write.getKey())) registration.post(snapshot(write.getKey()));
                }
            }
            return Tasks.forResult(result);
        }
    }

    synchronized DocumentSnapshot snapshot(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(path, data == null ? null : new HashMap<>(data));
    }

    synchronized ListenerRegistration addSnapshotListener(String path, EventListener<DocumentSnapshot> listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        registration.post(snapshot(path));
        return registration;
    }

    /** The value as the store keeps it: whole numbers as Long, a server timestamp as the current Date. */
    @SuppressWarnings("unchecked")
    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Float) {
            return ((Float) value).doubleValue();
        } else if (value == FieldValue.serverTimestamp()) {
            return new Date();
        } else if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                map.put(e.getKey(), normalize(e.getValue()));
            }
            return map;
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<Object>) value) list.add(normalize(o));
            return list;
        }
        return value;
    }

    private class Registration implements ListenerRegistration {
        final String path;
        final EventListener<DocumentSnapshot> listener;
        volatile boolean removed;

        Registration(String path, EventListener<DocumentSnapshot> listener) {
            this.path = path;
            this.listener = listener;
        }

        void post(final DocumentSnapshot snapshot) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The error argument is always null here, unlike Firestore.
                    if (!removed) listener.onEvent(snapshot, null);
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (FirebaseFirestore.this) {
                registrations.remove(this);
            }
        }
    }
}
