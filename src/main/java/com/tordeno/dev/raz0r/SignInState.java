package com.tordeno.dev.raz0r;

/**
 * Sign-in states as the native side numbers them: it receives ordinal().
 */
public enum SignInState {
    SIS_UNKNOWN,
    SIS_SIGNING_IN,
    SIS_SIGNED_IN,
    SIS_SIGNING_OUT,
    SIS_SIGNED_OUT
}
