/*
 * Starts the game's activity through setup() and checks the result through the engine call log.
 * The native side sees create, start and resume. The GL view sits below the boot image. The user
 * is sent to the game's store page, and the activity is left finishing.
 */
package com.tordeno.dev.glwg;

import static com.tordeno.dev.engine.ShadowRazorNativeActivity.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.tordeno.dev.raz0r.Raz0rView;
import com.tordeno.dev.raz0r.RazorNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsTheEngineThenClosesBehindThePaywallWhenTheLicenceIsRefused() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // Exactly these three native calls are logged after setup, so nothing else reached the
        // engine during startup.
        assertEquals(List.of("NativeCreate(MainActivity, AssetManager)", "NativeOnStart(MainActivity)",
                "NativeOnResume(MainActivity)"), calls());
        assertTrue(RazorNativeActivity.framelayout.getChildAt(0) instanceof Raz0rView);
        assertTrue(RazorNativeActivity.framelayout.getChildAt(1) instanceof ImageView);
        assertEquals("market://details?id=com.tordeno.dev.glwg",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        // Driving the finishing activity on to destroy still reaches the native side.
        controller.pause().stop().destroy();
        assertTrue(calls().contains("NativeDestroy(MainActivity)"));
    }
}
