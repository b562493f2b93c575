/*
 * Stores only the activity and owning GPGS; its package-private constructor is called by
 * GPGS.Init.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;

public class GPGLeaderboard {

    private Activity mActivity = null;
    private GPGS mGPGS = null;


    GPGLeaderboard(Activity activity, GPGS gpgs) {
        mActivity = activity;
        mGPGS = gpgs;

    }

}
