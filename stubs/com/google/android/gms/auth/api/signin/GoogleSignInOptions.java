package com.google.android.gms.auth.api.signin;

/**
 * Plain stand-in for Google sign-in's options (see GoogleSignIn).
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
}
