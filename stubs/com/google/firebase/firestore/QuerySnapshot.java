package com.google.firebase.firestore;

import java.util.List;

/**
 * Stand-in for com.google.firebase.firestore.QuerySnapshot (firebase-firestore, not served): the
 * documents a query found, in the query's order.
 */
public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    public int size() {
        return documents.size();
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }
}
