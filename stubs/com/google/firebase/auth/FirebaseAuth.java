/* Stand-in for Firebase Auth (a sign-in service, not rebuilt): its current user is always one anonymous user. */
package com.google.firebase.auth;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final FirebaseUser currentUser = new FirebaseUser(UUID.randomUUID().toString());

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
