/*
 * Stand-in for the Firebase Realtime Database client, which can't be had here: the members the app
 * calls, over one in-process tree of maps. Writes change the tree at once; listeners hear of them
 * on the main looper. reset() forgets the tree and every listener (for tests).
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Firebase's key order: keys that are 32-bit integers first, by value, then the rest as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = asInt(a), y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    /** One listener attached at one path. */
    static class Registration {
        final List<String> path;
        final Object listener;

        Registration(List<String> path, Object listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private static FirebaseDatabase instance;

    private TreeMap<String, Object> root = new TreeMap<String, Object>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<Registration>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Forgets the whole tree and every listener; the next getInstance() starts empty. */
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, new ArrayList<String>()).child(path);
    }

    synchronized void attach(final Registration registration) {
        registrations.add(registration);
        Object node = get(root, registration.path);
        if (registration.listener instanceof ValueEventListener) {
            post(registration, null, node);
        } else {
            post(registration, new TreeMap<String, Object>(KEY_ORDER), node);
        }
    }

    synchronized void detach(List<String> path, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener && registration.path.equals(path)) {
                registrations.remove(i);
            }
        }
    }

    /**
     * Puts the value (null removes) at the path and tells every listener whose node it changed. Nodes
     * are never changed in place (put copies the maps on the way), so the old root stays as it was.
     */
    synchronized void write(List<String> path, Object value) {
        Object before = root;
        Object tree = put(root, path, 0, toTree(value));
        root = tree == null ? new TreeMap<String, Object>(KEY_ORDER) : (TreeMap<String, Object>) tree;
        for (Registration registration : registrations) {
            Object old = get(before, registration.path);
            Object now = get(root, registration.path);
            if (old == null ? now != null : !old.equals(now)) {
                post(registration, old, now);
            }
        }
    }

    /** Posts the events that going from old to now means for one listener. */
    private void post(final Registration registration, Object old, final Object now) {
        final String key = registration.path.isEmpty() ? null : registration.path.get(registration.path.size() - 1);
        if (registration.listener instanceof ValueEventListener) {
            run(registration, new Runnable() {
                @Override
                public void run() {
                    ((ValueEventListener) registration.listener).onDataChange(new DataSnapshot(key, now));
                }
            });
            return;
        }
        final ChildEventListener listener = (ChildEventListener) registration.listener;
        Map<?, ?> was = old instanceof Map ? (Map<?, ?>) old : new TreeMap<String, Object>();
        TreeMap<String, Object> is = new TreeMap<String, Object>(KEY_ORDER);
        if (now instanceof Map) {
            is.putAll((Map<String, Object>) now);
        }
        String previous = null;
        for (final Map.Entry<String, Object> child : is.entrySet()) {
            final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
            final String previousKey = previous;
            if (!was.containsKey(child.getKey())) {
                run(registration, new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildAdded(snapshot, previousKey);
                    }
                });
            } else if (!was.get(child.getKey()).equals(child.getValue())) {
                run(registration, new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildChanged(snapshot, previousKey);
                    }
                });
            }
            previous = child.getKey();
        }
        for (final Map.Entry<?, ?> child : was.entrySet()) {
            if (!is.containsKey(child.getKey())) {
                run(registration, new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildRemoved(new DataSnapshot((String) child.getKey(), child.getValue()));
                    }
                });
            }
        }
    }

    /** Runs the event on the main looper, unless the listener has been removed by then. */
    private void run(final Registration registration, final Runnable event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!registrations.contains(registration)) {
                        return;
                    }
                }
                event.run();
            }
        });
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** The node with the value put at path[i..]; null when nothing is left in it. */
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<String, Object>(KEY_ORDER);
        if (node instanceof Map) {
            map.putAll((Map<String, Object>) node);
        }
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Strings, booleans and numbers stay; maps and objects (by their field names) become maps. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<String, Object>(KEY_ORDER);
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    map.put(String.valueOf(entry.getKey()), toTree(entry.getValue()));
                }
            } else {
                for (Field field : value.getClass().getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        map.put(field.getName(), toTree(field.get(value)));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        map.values().removeAll(Collections.singleton(null));
        return map.isEmpty() ? null : map;
    }

    /** A deep copy, for callers that get a node's value. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> map = new TreeMap<String, Object>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    private static Long asInt(String key) {
        try {
            long value = Long.parseLong(key);
            return value == (int) value && String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
