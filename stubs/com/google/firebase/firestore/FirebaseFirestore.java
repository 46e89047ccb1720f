/*
 * Stand-in for Firebase Firestore, which no registry serves: a small working document store. Its
 * documents live in one JSON file, keyed by path ("images/a", "Users/<id>/favs/x"), which the system
 * property firestore.file names; the file is read anew on each get().
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }

    /** All documents of the file, by path. */
    static JSONObject documents() throws Exception {
        byte[] file = Files.readAllBytes(Paths.get(System.getProperty("firestore.file")));
        return new JSONObject(new String(file, StandardCharsets.UTF_8));
    }

    /** A finished task with the read's result, or with its failure. */
    static <T> Task<T> read(Callable<T> read) {
        try {
            return Tasks.forResult(read.call());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
