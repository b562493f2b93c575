// Stand-in for Play services' auth library (its AAR needs androidx.fragment and the Play services app).
package com.google.android.gms.auth.api.signin;

/**
 * A signed-in Google account.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String displayName;

    GoogleSignInAccount(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
