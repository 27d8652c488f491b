package com.google.firebase.storage;

/**
 * Plain stand-in for Firebase's file storage, which can't be reached here: it only hands out its
 * root reference.
 */
public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        // Each call gives a new reference that, unlike Firebase's, has no methods.
        return new StorageReference();
    }
}
