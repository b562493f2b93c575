/*
 * Acts as the single entry point from the activity to Play Games sign-in and player lookup. Init
 * must run before any other method, because it creates the achievement, leaderboard, player and
 * sign-in helpers, passing each the activity and a reference back to this object. The public
 * methods then delegate to those helpers. Activity results are fanned out to the sign-in and
 * player helpers, and each one acts only on its own request code.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GPGS {
    private static final String TAG = "GPGS";

    /**
     * The two codes must differ from each other and from the activity's other request codes,
     * because GPGSignIn and GPGPlayer match on equality alone.
     */
    public static final int RC_SIGN_IN = 9500;
    public static final int RC_PLAYER_SEARCH = 9600;

    private Activity mActivity = null;

    private GPGAchievements mGPGAchievements = null;
    private GPGLeaderboard mGPGLeaderboard = null;
    private GPGPlayer mPlayer = null;
    private GPGSignIn mSignIn = null;

    /**
     * Static, so it is shared by every GPGS instance and by helpers calling GPGS.LOG.
     */
    private static boolean WantsDebug = true;   // Whether or not we should show debugging info

    /**
     * Method which logs a message if we're set to debug mode
     *
     * @param message Message to potentially log.
     */
    public static final void LOG(String message) {
        if (WantsDebug) {
            Log.d(TAG, message);
        }
    }

    public void Init(Activity activity) {
        // store it
        mActivity = activity;
        mGPGAchievements = new GPGAchievements(mActivity, this);
        mGPGLeaderboard = new GPGLeaderboard(mActivity, this);
        mPlayer = new GPGPlayer(mActivity, this);
        mSignIn = new GPGSignIn(mActivity, this);
    }

    // public interface
    public void signIn() {
        mSignIn.signIn();
    }

    public void signInSilently() {
        mSignIn.signInSilently();
    }

    public void signOut() {
        mSignIn.signOut();
    }

    public  void searchforPlayer() {

        mPlayer.searchForPlayer();

    }

    public void onActivityResult(Activity parent, int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "GPGS checking onActivityResult requestcode :" + requestCode + " resultcode:" + resultCode);
        // Both helpers see every result, but each filters on its own code (9500 or 9600), so their
        // order does not matter.
        mSignIn.onActivityResult(parent, requestCode, resultCode, data);
        mPlayer.onActivityResult(parent, requestCode, resultCode, data);

    }



    public void FetchLocalPlayer() {
        mPlayer.FetchLocal();
    }



    /**
     * Returns the account held by GPGSignIn, which is null until a sign-in completes with an
     * account.
     */
    public GoogleSignInAccount GetSignedInAccount() {

        return mSignIn.GetSignedInAccount();

    }

}
