/*
 * Drives GPGS with an activity built under Robolectric and reads what reached the engine from
 * calls(). Sign-in state callbacks carry SignInState ordinals: 1 signing in, 2 signed in, 3
 * signing out, 4 signed out. The tests cover silent and interactive sign-in and sign-out, and a
 * player search answered through onActivityResult. They also cover the service state reported for
 * each installed Play services version.
 */
package com.tordeno.dev.raz0r;

import static com.tordeno.dev.engine.ShadowRazorNativeActivity.calls;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPGSTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets a fresh activity and
     * GPGS.
     */
    private final RazorNativeActivity activity = Robolectric.buildActivity(RazorNativeActivity.class).setup().get();
    private final GPGS gpgs = new GPGS();

    /**
     * The sign-in result data, account id p1 and name Ann, reported by the local player callback
     * as (Ann, p1).
     */
    private static final Intent ANN = new Intent().putExtra(GoogleSignInClient.EXTRA_ACCOUNT_ID, "p1")
            .putExtra(GoogleSignInClient.EXTRA_ACCOUNT_NAME, "Ann");

    // The engine's calls since the last look, once the main thread has run what was posted
    private List<String> engine(int[] seen) {
        // Callbacks are posted to the main looper and are logged only once it runs them. seen[0]
        // carries the log size between calls, so each call returns only entries added since the
        // last.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = calls();
        List<String> since = calls.subList(seen[0], calls.size());
        seen[0] = calls.size();
        return since;
    }

    @Test
    public void signInSilentSignInAndSignOut() {
        gpgs.Init(activity);
        int[] seen = {calls().size()};
        gpgs.signInSilently();
        // With no signed-in account, silent sign-in reports signing in and then signed out.
        assertEquals(List.of("Native_GPGS_SignInStateCallback(1)", "Native_GPGS_SignInStateCallback(4)"), engine(seen));

        gpgs.signIn();
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GPGS.RC_SIGN_IN, screen.requestCode);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, screen.intent.getAction());
        // Cancelling the sign-in screen ends signed out, just as a failed silent sign-in does.
        gpgs.onActivityResult(activity, GPGS.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("Native_GPGS_SignInStateCallback(1)", "Native_GPGS_SignInStateCallback(4)"), engine(seen));

        gpgs.signIn();
        gpgs.onActivityResult(activity, GPGS.RC_SIGN_IN, Activity.RESULT_OK, ANN);
        List<String> signedIn = List.of("Native_GPGS_SignInStateCallback(1)", "Native_GPGS_SignInStateCallback(2)",
                "Native_GPGS_LocalPlayerCallback(Ann, p1)");
        assertEquals(signedIn, engine(seen));
        gpgs.signInSilently();
        // Once signed in, silent sign-in repeats the same three callbacks, the local player
        // included.
        assertEquals(signedIn, engine(seen));

        gpgs.signOut();
        gpgs.signInSilently();
        // Sign-out reports 3 then 4. The silent sign-in after it fails again with 1 then 4, so the
        // earlier account no longer signs in silently.
        assertEquals(List.of("Native_GPGS_SignInStateCallback(3)", "Native_GPGS_SignInStateCallback(1)",
                "Native_GPGS_SignInStateCallback(4)", "Native_GPGS_SignInStateCallback(4)"), engine(seen));
    }

    @Test
    public void playerSearchAnswers() {
        gpgs.Init(activity);
        gpgs.signIn();
        gpgs.onActivityResult(activity, GPGS.RC_SIGN_IN, Activity.RESULT_OK, ANN);
        gpgs.searchforPlayer();
        int[] seen = {0};
        // seen starts at 0 and this first call discards everything logged so far, leaving only the
        // search callbacks for the check below.
        engine(seen);
        IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GPGS.RC_PLAYER_SEARCH, search.requestCode);
        assertEquals(PlayersClient.ACTION_PLAYER_SEARCH, search.intent.getAction());

        ArrayList<Player> players = new ArrayList<>(List.of(new Player("p2", "Bob"), new Player("p3", "Cy")));
        // Only the first player, Bob with id p2, is reported and Cy is dropped. The empty list, a
        // cancel with null data and a cancel with empty data each report an empty name and id.
        gpgs.onActivityResult(activity, GPGS.RC_PLAYER_SEARCH, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("player_search_results", players));
        gpgs.onActivityResult(activity, GPGS.RC_PLAYER_SEARCH, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("player_search_results", new ArrayList<Player>()));
        gpgs.onActivityResult(activity, GPGS.RC_PLAYER_SEARCH, Activity.RESULT_CANCELED, null);
        gpgs.onActivityResult(activity, GPGS.RC_PLAYER_SEARCH, Activity.RESULT_CANCELED, new Intent());
        assertEquals(List.of("Native_GPGS_SearchCallback(Bob, p2)", "Native_GPGS_SearchCallback(, )",
                "Native_GPGS_SearchCallback(, )", "Native_GPGS_SearchCallback(, )"), engine(seen));
    }

    @Test
    public void playServicesState() {
        // With no Play services package the state is not available. Version 100 asks for an
        // update, and 20000000 counts as available.
        assertEquals(RazorNativeActivity.SERVICESTATE_NOT_AVAILABLE, activity.GooglePlus_GetServiceState());
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.versionCode = 100;
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        assertEquals(RazorNativeActivity.SERVICESTATE_UPDATE_REQUIRED, activity.GooglePlus_GetServiceState());
        playServices.versionCode = 20000000;
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        assertEquals(RazorNativeActivity.SERVICESTATE_AVAILABLE, activity.GooglePlus_GetServiceState());
    }
}
