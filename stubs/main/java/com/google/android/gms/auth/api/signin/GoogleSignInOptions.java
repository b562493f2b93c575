// Stand-in for Play services' auth library (its AAR needs androidx.fragment and the Play services app).
package com.google.android.gms.auth.api.signin;

/**
 * What a sign-in asks for. The stand-in signs in to games alone, so the options carry nothing.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        private final GoogleSignInOptions options;

        public Builder(GoogleSignInOptions options) {
            this.options = options;
        }

        public GoogleSignInOptions build() {
            return options;
        }
    }
}
