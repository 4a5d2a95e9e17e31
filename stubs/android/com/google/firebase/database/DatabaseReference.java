// Stand-in for the Firebase Realtime Database SDK's reference type, which is not served here.
package com.google.firebase.database;

public class DatabaseReference {
}
