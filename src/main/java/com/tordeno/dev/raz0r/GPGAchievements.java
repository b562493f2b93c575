/*
 * Stores only the activity and the owning GPGS passed in by GPGS.Init.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;

public class GPGAchievements {

    private Activity mActivity = null;
    private GPGS mGPGS = null;


    public GPGAchievements(Activity activity, GPGS gpgs) {
        mActivity = activity;
        mGPGS = gpgs;

    }

}
