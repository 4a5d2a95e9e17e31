// Stand-in for the Firebase Realtime Database SDK, which is not served here: Chat only holds its types.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }
}
