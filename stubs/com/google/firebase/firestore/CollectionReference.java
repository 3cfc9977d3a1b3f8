package com.google.firebase.firestore;

/**
 * Stand-in for com.google.firebase.firestore.CollectionReference (firebase-firestore, not served):
 * a query over the documents directly under a collection path.
 */
public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path + "/" + documentPath);
    }
}
