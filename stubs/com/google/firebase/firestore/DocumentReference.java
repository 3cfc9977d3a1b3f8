package com.google.firebase.firestore;

/**
 * Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore, not served):
 * the path of a document in the in-memory store.
 */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    /** Hears the document's current state, then every committed change, until removed. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.addSnapshotListener(path, listener);
    }
}
