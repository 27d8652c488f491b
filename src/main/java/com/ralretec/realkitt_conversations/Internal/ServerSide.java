/*
 * Holds root references to the Firebase Realtime Database and Firebase Storage, created once when
 * the class loads and shared statically; initData reads its values through dbRef.
 */
package com.ralretec.realkitt_conversations.Internal;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class ServerSide {
    public static DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();
    public static StorageReference storeRef= FirebaseStorage.getInstance().getReference();
}
