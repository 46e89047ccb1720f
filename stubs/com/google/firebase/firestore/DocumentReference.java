/* Stand-in for Firestore's DocumentReference: see FirebaseFirestore. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public CollectionReference collection(String id) {
        return new CollectionReference(path + "/" + id);
    }

    /** The document; one that the file lacks has no fields. */
    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.read(new Callable<DocumentSnapshot>() {
            @Override
            public DocumentSnapshot call() throws Exception {
                return new DocumentSnapshot(path, FirebaseFirestore.documents().optJSONObject(path));
            }
        });
    }
}
