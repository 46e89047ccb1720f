/*
 * Stand-in for Firestore's Query: the documents whose path's parent is the collection's path, in the
 * order of the orderBy fields (a document without one of them is left out), then by path; limit
 * and startAfter cut that list as Firestore does. See FirebaseFirestore.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final String path;
    private final List<String> fields;
    private final List<Direction> directions;
    private final long limit;
    private final DocumentSnapshot after;

    Query(String path, List<String> fields, List<Direction> directions, long limit, DocumentSnapshot after) {
        this.path = path;
        this.fields = fields;
        this.directions = directions;
        this.limit = limit;
        this.after = after;
    }

    public Query orderBy(String field, Direction direction) {
        List<String> fields = new ArrayList<>(this.fields);
        List<Direction> directions = new ArrayList<>(this.directions);
        fields.add(field);
        directions.add(direction);
        return new Query(path, fields, directions, limit, after);
    }

    public Query limit(long limit) {
        return new Query(path, fields, directions, limit, after);
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        return new Query(path, fields, directions, limit, snapshot);
    }

    public Task<QuerySnapshot> get() {
        return FirebaseFirestore.read(new Callable<QuerySnapshot>() {
            @Override
            public QuerySnapshot call() throws Exception {
                JSONObject all = FirebaseFirestore.documents();
                List<DocumentSnapshot> found = new ArrayList<>();
                for (Iterator<String> paths = all.keys(); paths.hasNext(); ) {
                    String documentPath = paths.next();
                    DocumentSnapshot d = new DocumentSnapshot(documentPath, all.getJSONObject(documentPath));
                    if (documentPath.substring(0, Math.max(0, documentPath.lastIndexOf('/'))).equals(path)
                            && hasFields(d) && (after == null || order.compare(d, after) > 0)) {
                        found.add(d);
                    }
                }
                Collections.sort(found, order);
                // A limit of zero gives an empty list here, and a negative limit gives a failed
                // task, while Firestore's limit() throws at once for any limit that is not
                // positive.
                return new QuerySnapshot(found.subList(0, (int) Math.min(limit, found.size())));
            }
        });
    }

    private boolean hasFields(DocumentSnapshot d) {
        for (String field : fields) {
            if (d.get(field) == null) {
                return false;
            }
        }
        return true;
    }

    private final Comparator<DocumentSnapshot> order = new Comparator<DocumentSnapshot>() {
        @Override
        public int compare(DocumentSnapshot a, DocumentSnapshot b) {
            int sign = 1;
            for (int i = 0; i < fields.size(); i++) {
                sign = directions.get(i) == Direction.DESCENDING ? -1 : 1;
                Object x = a.get(fields.get(i));
                Object y = b.get(fields.get(i));
                // A number against a non-number is compared by its string form here, while
                // Firestore orders values by type first, with all numbers ahead of all strings.
                int c = x instanceof Number && y instanceof Number
                        ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
                        : String.valueOf(x).compareTo(String.valueOf(y));
                if (c != 0) {
                    return sign * c;
                }
            }
            // Ties go by path, in the direction of the last orderBy, as Firestore's implicit order does.
            return sign * a.path.compareTo(b.path);
        }
    };
}
