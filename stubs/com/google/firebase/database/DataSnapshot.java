/* Stand-in for Firebase's DataSnapshot (see FirebaseDatabase): one node of the tree as it was. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** A string, boolean or number, a map for a node with children, or null when the node is absent. */
    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    /** The node below this one (absent nodes give a snapshot whose value is null). */
    public DataSnapshot child(String path) {
        List<String> keys = new ArrayList<String>(Arrays.asList(path.split("/")));
        keys.remove("");
        return new DataSnapshot(keys.get(keys.size() - 1), FirebaseDatabase.get(value, keys));
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }
}
