// Stand-in for the native engine's player callbacks, as a Robolectric shadow.
package com.tordeno.dev.engine;

import com.tordeno.dev.raz0r.GPGPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GPGPlayer.class)
public class ShadowGPGPlayer {

    /**
     * Callbacks are only logged through ShadowRazorNativeActivity.record, so tests read them
     * through calls().
     */
    @Implementation
    protected static void Native_GPGS_LocalPlayerCallback(String playerName, String playerId) {
        ShadowRazorNativeActivity.record("Native_GPGS_LocalPlayerCallback", playerName, playerId);
    }

    @Implementation
    protected static void Native_GPGS_SearchCallback(String playerName, String playerId) {
        ShadowRazorNativeActivity.record("Native_GPGS_SearchCallback", playerName, playerId);
    }
}
