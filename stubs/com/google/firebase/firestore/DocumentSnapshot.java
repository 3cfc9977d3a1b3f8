package com.google.firebase.firestore;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.firestore.DocumentSnapshot (firebase-firestore, not served): a
 * document's fields as they were when read; no fields when the document does not exist.
 */
public class DocumentSnapshot {
    private static final SnapshotMetadata METADATA = new SnapshotMetadata();
    private final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data == null ? null : new HashMap<>(data);
    }

    /**
     * Only a top-level key is read here; the real get also follows dotted paths into nested maps.
     */
    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }

    public Date getDate(String field) {
        return (Date) get(field);
    }

    public SnapshotMetadata getMetadata() {
        return METADATA;
    }
}
