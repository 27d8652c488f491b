package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Plain stand-in for Google sign-in, a service that is not rebuilt here. It makes up no account:
 * the account is the one that the answer to the sign-in intent carries in its extras "id",
 * "displayName", "email" and "photoUrl"; no answer, or one without an id, is unsuccessful.
 */
public class GoogleSignIn {
    /**
     * Ignores both arguments; Google's client is configured by the options.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) return new Task<>(null);
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("displayName"),
                data.getStringExtra("email"), data.getStringExtra("photoUrl")));
    }
}
