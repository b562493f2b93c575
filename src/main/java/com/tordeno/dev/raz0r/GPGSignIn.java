package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Drives sign-in and sign-out and mirrors each state change to native code.
 */
public class GPGSignIn {

    private SignInState State = SignInState.SIS_UNKNOWN;

    private GoogleSignInAccount mAccount = null;
    private GoogleSignInClient mGoogleSignInClient = null;

    private Activity mActivity = null;
    private GPGS mGPGS = null;


    // Interface to communicate with the native side.
    // this is part of the SignIn class as we need to be in sync with how the native side defines SignIn State
    public static native void Native_GPGS_SignInStateCallback(int state);


    /**
     * Native code receives ordinal(), so reordering or inserting SignInState constants changes the
     * numbers it sees.
     */
    private void setState(SignInState newState) {
        State = newState;

        // let native side know whats happened
        GPGS.LOG("Changed state to " + newState.toString());

        Native_GPGS_SignInStateCallback(State.ordinal());
    }

    public GPGSignIn(Activity activity, GPGS gpgs) {

        mActivity = activity;
        mGPGS = gpgs;

        // DEFAULT_GAMES_SIGN_IN is used as is, with no extra scopes requested.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
        // Create the client used to sign in.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, signInOptions);
    }


    public void signIn() {
        // The state switches before the sign-in UI starts; the outcome comes back through
        // onActivityResult with RC_SIGN_IN.
        setState(SignInState.SIS_SIGNING_IN);
        // start the asynchronous sign in flow
        mActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), GPGS.RC_SIGN_IN);
    }

    /**
     * Sign-in without UI. The state ends as signed-in or signed-out, either right away or from the
     * completion listener.
     */
    public void signInSilently() {
        setState(SignInState.SIS_SIGNING_IN);

        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();

        // A task that already succeeded is checked synchronously; anything else, including a
        // finished failure, goes through the listener.
        if (task.isSuccessful()) {
            // There's immediate result available.
            checkSignIn(task);
        } else {
            // There's no immediate result ready, wait for the async callback.
            task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    checkSignIn(task);
                }
            });
        }
    }

    /**
     * The local player fetch starts before SIS_SIGNED_IN is reported. A failed task, an
     * ApiException or a null account all end in SIS_SIGNED_OUT, and an ApiException leaves
     * mAccount at its previous value.
     */
    public void checkSignIn(Task<GoogleSignInAccount> task) {
        if (task.isSuccessful()) {

            try {
                mAccount = task.getResult(ApiException.class);
                if (mAccount!=null) {
                    mGPGS.FetchLocalPlayer();
                    setState(SignInState.SIS_SIGNED_IN);
                } else {
                    // mAccount is null, which means the signin didnt actually happen
                    GPGS.LOG("GPS failed to sign in : mAccount null");
                    setState(SignInState.SIS_SIGNED_OUT);
                }

            } catch (ApiException apiException) {
                // The ApiException status code indicates the detailed failure reason.
                GPGS.LOG("GPS failed to sign in : " + apiException.getMessage());
                setState(SignInState.SIS_SIGNED_OUT);
            }

        } else {
            GPGS.LOG("Task failed");
            setState(SignInState.SIS_SIGNED_OUT);
        }
    }

    public void signOut() {
        // The listener is tied to mActivity, so it is dropped if the activity stops first and the
        // state stays SIS_SIGNING_OUT. A failed sign-out reports SIS_UNKNOWN. mAccount is not
        // cleared.
        setState(SignInState.SIS_SIGNING_OUT);

        mGoogleSignInClient.signOut().addOnCompleteListener(mActivity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            GPGS.LOG("signOut(): success");
                            setState(SignInState.SIS_SIGNED_OUT);
                        } else {
                            GPGS.LOG("signOut() failed!");
                            setState(SignInState.SIS_UNKNOWN);
                        }
                    }
                });
    }



    public void onActivityResult(Activity parent, int requestCode, int resultCode, Intent data)
    {
        GPGS.LOG("GPS checking onActivityResult requestcode :" + requestCode + " resultcode:" + resultCode);

        // Other request codes are left to the other handlers.
        if (requestCode == GPGS.RC_SIGN_IN) {

            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            checkSignIn(task);
        }
    }


    GoogleSignInAccount GetSignedInAccount() {

        return mAccount;

    }

}
