/*
 * Looks up the signed-in Play Games player and runs the player-search screen, reporting each
 * outcome to native code through two static native callbacks. FetchLocal has to run first, because
 * it is the only place the games and players clients are created from the account held by GPGS.
 * Search is started with startActivityForResult, and its result comes back through
 * onActivityResult under RC_PLAYER_SEARCH. Failures are reported with empty name and id strings
 * rather than being skipped.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class GPGPlayer {

    private PlayersClient mPlayersClient = null;
    private GamesClient mGamesClient = null;

    private Activity mActivity = null;
    private GPGS mGPGS = null;

    public GPGPlayer(Activity activity, GPGS gpgs) {
        mActivity = activity;
        mGPGS = gpgs;

    }

    public void FetchLocal() {

        // The sign-in helper calls FetchLocalPlayer only after it has stored a non-null account,
        // so both clients are built for that account.
        GoogleSignInAccount googleSignInAccount = this.mGPGS.GetSignedInAccount();
        mGamesClient =  Games.getGamesClient(mActivity, googleSignInAccount);
        mPlayersClient = Games.getPlayersClient(mActivity, googleSignInAccount);

        mPlayersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {

            @Override
            public void onComplete(Task<Player> task) {

                // A successful task with a null player and a failed task both send ("", ""), so
                // native code gets one callback for each fetch either way.
                if (task.isSuccessful()) {
                    Player p = task.getResult();
                    if (p!=null)
                        {
                            Native_GPGS_LocalPlayerCallback(p.getDisplayName(), p.getPlayerId());
                        }
                    else
                        Native_GPGS_LocalPlayerCallback("", "");

                } else {
                    GPGS.LOG("GPS failed to sign in : " +  task.getException().getMessage());
                    Native_GPGS_LocalPlayerCallback("", "");
                }
            }
        });

    }

    public void searchForPlayer() {

        // mPlayersClient is assigned only in FetchLocal, so calling this before a fetch throws a
        // NullPointerException.
        mPlayersClient.getPlayerSearchIntent().addOnCompleteListener(new OnCompleteListener<Intent>() {
            @Override
            public void onComplete(Task<Intent> task) {
                // On success nothing is reported yet; the chosen player arrives later through
                // onActivityResult, and only a failure to build the intent calls back here.
                if (task.isSuccessful()) {
                    Intent searchIntent = task.getResult();
                    // We can now launch this intent for result.
                    mActivity.startActivityForResult(searchIntent, GPGS.RC_PLAYER_SEARCH);
                } else {
                    Native_GPGS_SearchCallback("", "");
                }
            }
        });

    }


    /**
     * Only RC_PLAYER_SEARCH is handled. A null intent or a missing or empty list sends empty strings through the
     * search callback.
     */
    public void onActivityResult(Activity parent, int requestCode, int resultCode, Intent data) {

        if (requestCode == GPGS.RC_PLAYER_SEARCH) {
            if (data != null) {

                ArrayList<Player> responses =
                        data.getParcelableArrayListExtra("player_search_results");

                // Only the first result is used; with three results, the first player's display
                // name and id are sent and the others are ignored.
                if (responses != null && responses.size() > 0) {
                    GPGS.LOG("Search found a player. ID: " + responses.get(0).getPlayerId() +
                            " displayname:'" + responses.get(0).getDisplayName() +
                            "' name:'" + responses.get(0).getName() + "'");

                    Native_GPGS_SearchCallback(responses.get(0).getDisplayName(), responses.get(0).getPlayerId());

                    return;

                }
            }

            Native_GPGS_SearchCallback("", "");
        }
    }



    /**
     * Static natives implemented in the native library; each receives the display name first and
     * the player id second.
     */
    public static native void Native_GPGS_LocalPlayerCallback(String playerName, String playerId);
    public static native void Native_GPGS_SearchCallback(String playerName, String playerId);


}
