// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-memory tree of
// FirebaseDatabase; setValue really stores the value there.
package com.google.firebase.database;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {

    private final HashMap<String, Object> root;
    private final String[] path;

    DatabaseReference(HashMap<String, Object> root, String[] path) {
        this.root = root;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = name;
        return new DatabaseReference(root, childPath);
    }

    /** Stores the value at this path, replacing whatever stood there or on the way to it
     * (a child path only). */
    @SuppressWarnings("unchecked")
    public synchronized void setValue(Object value) {
        // Stored synchronously in memory; the library's setValue queues the write for the server.
        Map<String, Object> node = root;
        for (int i = 0; i < path.length - 1; i++) {
            Object next = node.get(path[i]);
            if (!(next instanceof Map)) {
                next = new HashMap<String, Object>();
                node.put(path[i], next);
            }
            node = (Map<String, Object>) next;
        }
        node.put(path[path.length - 1], value);
    }

    /** What is stored at this path, or null; the app never reads, tests check what it wrote. */
    @SuppressWarnings("unchecked")
    public synchronized Object getValue() {
        // The library's DatabaseReference has no such method; it reads through listeners.
        Object node = root;
        for (String name : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(name);
        }
        return node;
    }
}
