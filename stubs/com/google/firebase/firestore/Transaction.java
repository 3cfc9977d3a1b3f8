package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.firestore.Transaction (firebase-firestore, not served): reads
 * the committed documents and collects writes, which FirebaseFirestore.runTransaction commits
 * together once the function returns, or drops when it fails.
 */
public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore firestore;
    /** path -> the document's fields after this transaction */
    final Map<String, Map<String, Object>> writes = new LinkedHashMap<>();
    FirebaseFirestoreException failure;

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        // Reads the committed document and ignores this transaction's writes. It also allows reads
        // after writes, which Firestore rejects.
        return firestore.snapshot(documentRef.getPath());
    }

    /** Replaces the document's fields with data (a Map), creating the document. */
    @SuppressWarnings("unchecked")
    public Transaction set(DocumentReference documentRef, Object data) {
        writes.put(documentRef.getPath(), (Map<String, Object>) FirebaseFirestore.normalize(data));
        return this;
    }

    /** Merges the fields into the existing document; FieldValue.delete() removes a field. */
    public Transaction update(DocumentReference documentRef, Map<String, Object> data) {
        String path = documentRef.getPath();
        Map<String, Object> current = writes.containsKey(path) ? writes.get(path) : firestore.documents.get(path);
        if (current == null) {
            failure = new FirebaseFirestoreException("No document to update: " + path,
                    FirebaseFirestoreException.Code.NOT_FOUND);
            return this;
        }
        Map<String, Object> fields = new HashMap<>(current);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            if (e.getValue() == FieldValue.delete()) {
                fields.remove(e.getKey());
            } else {
                fields.put(e.getKey(), FirebaseFirestore.normalize(e.getValue()));
            }
        }
        writes.put(path, fields);
        return this;
    }
}
