// Stand-in for Firebase Realtime Database: its server can't be had here, so the whole database is
// one in-memory tree in this process.
package com.google.firebase.database;

import java.util.HashMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final HashMap<String, Object> root = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        // No FirebaseApp is needed here, unlike the library.
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(root, new String[0]);
    }
}
