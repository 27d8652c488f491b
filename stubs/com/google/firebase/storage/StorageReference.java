package com.google.firebase.storage;

/**
 * Plain stand-in for a location in Firebase's file storage (see FirebaseStorage).
 */
public class StorageReference {
}
