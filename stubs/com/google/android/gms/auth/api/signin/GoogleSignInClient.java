package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Plain stand-in for Google sign-in's client (see GoogleSignIn).
 */
public class GoogleSignInClient {
    /** The request to the sign-in service; its answer is read by GoogleSignIn. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
