/* Stand-in for Firestore's CollectionReference: see FirebaseFirestore. */
package com.google.firebase.firestore;

import java.util.Collections;

public class CollectionReference extends Query {

    CollectionReference(String path) {
        super(path, Collections.<String>emptyList(), Collections.<Query.Direction>emptyList(), Long.MAX_VALUE, null);
    }

    public DocumentReference document(String id) {
        // A null id gives the path "null" here, while Firestore throws.
        return new DocumentReference(path + "/" + id);
    }
}
