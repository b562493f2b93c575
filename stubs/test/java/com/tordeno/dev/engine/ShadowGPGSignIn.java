// Stand-in for the native engine's sign-in callback, as a Robolectric shadow.
package com.tordeno.dev.engine;

import com.tordeno.dev.raz0r.GPGSignIn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GPGSignIn.class)
public class ShadowGPGSignIn {

    @Implementation
    protected static void Native_GPGS_SignInStateCallback(int state) {
        ShadowRazorNativeActivity.record("Native_GPGS_SignInStateCallback", state);
    }
}
