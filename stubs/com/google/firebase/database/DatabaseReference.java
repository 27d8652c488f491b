package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a database location (see FirebaseDatabase).
 */
public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        p.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(db, p);
    }

    /** Writes value here at once; a later read sees it. */
    public void setValue(Object value) {
        // Returns no Task, unlike Firebase's setValue.
        db.write(path, value);
    }
}
