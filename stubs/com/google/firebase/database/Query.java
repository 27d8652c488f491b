package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for a database query (see FirebaseDatabase): a read of one node, answered later on the
 * main thread with the node as it is then.
 */
public class Query {
    final FirebaseDatabase db;
    final List<String> path;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    /** Children always come in key order here, so this is the same query. */
    public Query orderByKey() {
        return this;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String key = path.isEmpty() ? null : path.get(path.size() - 1);
                // onCancelled is never called, unlike Firebase on a denied read.
                listener.onDataChange(new DataSnapshot(key, FirebaseDatabase.node(db.read(path))));
            }
        });
    }
}
