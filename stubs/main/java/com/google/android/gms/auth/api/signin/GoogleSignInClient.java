// Stand-in for Play services' auth library (its AAR needs androidx.fragment and the Play services app).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Signs in with the sign-in screen or silently with the device's signed-in account, and signs
 * out.
 */
public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.ACCOUNT_ID";
    public static final String EXTRA_ACCOUNT_NAME = "com.google.android.gms.auth.ACCOUNT_NAME";

    GoogleSignInClient() {
    }

    // The screen answers as GoogleSignIn.getSignedInAccountFromIntent reads it
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        SharedPreferences store = GoogleSignIn.store();
        String id = store.getString(EXTRA_ACCOUNT_ID, null);
        if (id == null) {
            return Task.forException(new ApiException(GoogleSignIn.SIGN_IN_REQUIRED, "Sign in required"));
        }
        return Task.forResult(new GoogleSignInAccount(id, store.getString(EXTRA_ACCOUNT_NAME, "")));
    }

    public Task<Void> signOut() {
        GoogleSignIn.store().edit().clear().commit();
        return Task.forResult(null);
    }
}
