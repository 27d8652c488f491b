package com.google.firebase.database;

/**
 * Stand-in for a failed database read (see FirebaseDatabase); the in-memory tree never fails.
 */
public class DatabaseError {
}
