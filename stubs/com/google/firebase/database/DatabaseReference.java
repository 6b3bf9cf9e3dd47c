/* Stand-in for Firebase's DatabaseReference (see FirebaseDatabase): a path in the in-process tree. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** The reference below this one; the path may hold several keys split by "/". */
    public DatabaseReference child(String pathString) {
        List<String> below = new ArrayList<String>(path);
        for (String key : pathString.split("/")) {
            if (key.length() > 0) {
                below.add(key);
            }
        }
        return new DatabaseReference(database, below);
    }

    /** Replaces this node with the value: a string, boolean, number, map, or an object by its field names. */
    public void setValue(Object value) {
        database.write(path, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.attach(new FirebaseDatabase.Registration(path, listener));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.attach(new FirebaseDatabase.Registration(path, listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.detach(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.detach(path, listener);
    }
}
