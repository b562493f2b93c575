// Stand-in for Play services' games library, which is not served.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

/**
 * The players of a signed-in account: the account's own player, and the player search screen.
 */
public class PlayersClient {

    /**
     * The search screen answers with the players chosen, a list of Player, under the extra
     * "player_search_results".
     */
    public static final String ACTION_PLAYER_SEARCH = "com.google.android.gms.games.SHOW_PLAYER_SEARCH";

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        return Task.forResult(new Player(account.getId(), account.getDisplayName()));
    }

    public Task<Intent> getPlayerSearchIntent() {
        return Task.forResult(new Intent(ACTION_PLAYER_SEARCH));
    }
}
