// The host's part in starting the game: it launches MainActivity as Android does. Run it with
// mvn -B -q test -Dtest=StartGame; the normal test run leaves it out.
package com.tordeno.dev.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tordeno.dev.glwg.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Engine log:");
        for (String call : ShadowRazorNativeActivity.calls()) {
            System.out.println("  " + call);
        }
        System.out.println("Paywall started: " + shadowOf(activity).getNextStartedActivity());
        System.out.println("Activity finishing: " + activity.isFinishing());
    }
}
