// Stand-in for Play services' auth library (its AAR needs androidx.fragment and the Play services app).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Entry point of sign-in. The account chosen on the sign-in screen becomes the device's
 * signed-in account, kept in the app's storage until a client signs out.
 */
public final class GoogleSignIn {

    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;

    private static Context deviceStore;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        deviceStore = activity.getApplicationContext();
        return new GoogleSignInClient();
    }

    /**
     * The sign-in screen's answer: the chosen account's id and display name under
     * GoogleSignInClient.EXTRA_ACCOUNT_ID and EXTRA_ACCOUNT_NAME. No intent, or no account in
     * it, means the user cancelled.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(GoogleSignInClient.EXTRA_ACCOUNT_ID);
        if (id == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra(GoogleSignInClient.EXTRA_ACCOUNT_NAME));
        store().edit()
                .putString(GoogleSignInClient.EXTRA_ACCOUNT_ID, account.getId())
                .putString(GoogleSignInClient.EXTRA_ACCOUNT_NAME, account.getDisplayName())
                .commit();
        return Task.forResult(account);
    }

    static SharedPreferences store() {
        return deviceStore.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }
}
