/*
 * Exercises RazorNativeActivity under Robolectric, reading its behaviour from calls(). The
 * expected lists show that calls() holds each native call and each message logged under the Engine
 * tag. Workers are dynamic proxies that log under that tag, so one ordered list shows where
 * workers fall against the engine at each lifecycle step. Other tests cover what the GL view
 * forwards, save data read by a new activity, the boot image and hardware keys, and the
 * Mp3Playback_* calls, including on a null handle.
 */
package com.tordeno.dev.raz0r;

import static com.tordeno.dev.engine.ShadowRazorNativeActivity.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineActivityTest {

    // A worker of the given kind that logs each call beside the engine's; its answers to back
    // presses and new intents are takeBack[0]
    private static RazorNativeWorkerInterface worker(Class<?> kind, boolean[] takeBack) {
        // The proxy implements only the given kind, so addNativeWorker sees it as an Adverts or
        // IAP worker and can enforce one worker per kind.
        return (RazorNativeWorkerInterface) Proxy.newProxyInstance(kind.getClassLoader(), new Class<?>[] {kind},
                (proxy, method, args) -> {
                    // For onNewIntent the last argument is the Intent, so its action is appended.
                    // A null Intent, as in the onActivityResult call below, logs no action.
                    Object last = args == null ? null : args[args.length - 1];
                    Log.i("Engine", "worker." + method.getName() + (last instanceof Intent ? " " + ((Intent) last).getAction() : ""));
                    // Boolean methods (onBackPressed, onNewIntent) read takeBack[0] at call time,
                    // so the test can flip the answer between calls; void methods get null.
                    return method.getReturnType() == boolean.class ? takeBack[0] : null;
                });
    }

    @Test
    public void workersGetEveryStepBeforeTheEngine() {
        ActivityController<RazorNativeActivity> controller = Robolectric.buildActivity(RazorNativeActivity.class,
                new Intent("game.LAUNCH")).create();
        RazorNativeActivity activity = controller.get();
        boolean[] takeBack = {true};
        RazorNativeWorkerInterface adverts = worker(Adverts_RazorNativeWorkerInterface.class, takeBack);
        activity.addNativeWorker(adverts);
        activity.addNativeWorker(worker(IAP_RazorNativeWorkerInterface.class, takeBack));
        // A second Adverts worker breaks the one-per-kind rule and fails with an AssertionError.
        assertThrows(AssertionError.class, () -> activity.addNativeWorker(worker(Adverts_RazorNativeWorkerInterface.class, takeBack)));
        assertSame(adverts, activity.getWorker_Adverts());
        // The expected log has both worker.onCreate calls after NativeCreate, so the workers'
        // onCreate comes from this call, here with a null saved state.
        activity.finaliseNativeWorkers(null);

        controller.start().resume();
        activity.onSurfaceChanged(640, 480);
        // Activity results differ from the other steps: the log has the GooglePlus native call
        // before both workers.
        activity.onActivityResult(5, Activity.RESULT_OK, null);
        // The new intent arrives while paused, yet the log shows it reaches workers only at the
        // next resume, after their onResume and before NativeOnResume. Only one worker sees it
        // because the first answers true; saving state logs no native call.
        controller.pause().newIntent(new Intent("game.OPEN")).saveInstanceState(new Bundle()).stop().restart().resume();
        // With takeBack true the first worker consumes the press, so one worker.onBackPressed is
        // logged and the activity stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        takeBack[0] = false;
        // Now both workers decline, two more entries are logged, and the default handling finishes
        // the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        assertEquals(List.of("NativeCreate(RazorNativeActivity, AssetManager)",
                "worker.onCreate", "worker.onCreate", "worker.onStart", "worker.onStart", "NativeOnStart(RazorNativeActivity)",
                "worker.onResume", "worker.onResume", "worker.onNewIntent game.LAUNCH",
                "NativeOnResume(RazorNativeActivity)", "worker.onSurfaceChanged", "NativeSurfaceChanged(640, 480)",
                "GooglePlus_Native_OnActivityResult(RazorNativeActivity, 5, -1, null)", "worker.onActivityResult",
                "worker.onActivityResult", "worker.onPause", "worker.onPause", "NativeOnPause(RazorNativeActivity)",
                "worker.onSaveInstanceState", "worker.onSaveInstanceState", "worker.onStop", "worker.onStop",
                "NativeOnStop(RazorNativeActivity)", "worker.onRestart", "worker.onRestart", "NativeOnRestart(RazorNativeActivity)",
                "worker.onStart", "worker.onStart", "NativeOnStart(RazorNativeActivity)", "worker.onResume", "worker.onResume",
                "worker.onNewIntent game.OPEN", "NativeOnResume(RazorNativeActivity)",
                "worker.onBackPressed", "worker.onBackPressed", "worker.onBackPressed"), calls());
    }

    @Test
    public void glViewHandsFramesAndTouchesToTheEngine() {
        RazorNativeActivity activity = Robolectric.buildActivity(RazorNativeActivity.class).setup().get();
        Raz0rView view = (Raz0rView) RazorNativeActivity.framelayout.getChildAt(0);
        int before = calls().size();
        // The runnable is only queued: "queued" shows up on the first onDrawFrame, just before
        // that frame's tick.
        activity.RunOnGLThread(() -> Log.i("Engine", "queued"));

        // The first creation gives NativeInit, then GetAppWantsToShowDebugOutput per the log. The
        // second creation below counts as a lost context and gives NativeReloadGL with the view's
        // size.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 320, 200);
        view.onDrawFrame(null);
        view.onDrawFrame(null);
        view.onSurfaceCreated(null, null);
        // dispatchTouchEvent reaches onTouchEvent, which logs action 0 (ACTION_DOWN), the
        // coordinates and one pointer.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));

        assertEquals(List.of("NativeInit(0, 0, AssetManager)", "GetAppWantsToShowDebugOutput()",
                "NativeSurfaceChanged(320, 200)", "queued", "NativeTick(RazorNativeActivity)", "NativeTick(RazorNativeActivity)",
                "NativeReloadGL(" + view.getWidth() + ", " + view.getHeight() + ")",
                "NativeTouchEvent(0, 10.0, 20.0, 1, " + view.hasFocus() + ")"), calls().subList(before, calls().size()));
    }

    @Test
    public void saveDataOutlivesTheActivity() {
        // Values written here are read back by a fresh activity after this one is destroyed, so
        // they live in storage that outlives the activity.
        ActivityController<RazorNativeActivity> controller = Robolectric.buildActivity(RazorNativeActivity.class).setup();
        RazorNativeActivity activity = controller.get();
        activity.SaveData_WriteInt("int", 7);
        activity.SaveData_WriteFloat("float", 1.5f);
        activity.SaveData_WriteString("string", "text");
        activity.SaveData_WriteBool("bool", true);
        assertFalse(activity.GetHasPurchasedAnything());
        // The purchase flag is stored with the other save data and reads true in the next
        // activity.
        activity.SetHasPurchasedAnything();
        controller.pause().stop().destroy();

        RazorNativeActivity next = Robolectric.buildActivity(RazorNativeActivity.class).setup().get();
        assertEquals(7, next.SaveData_ReadInt("int", 0));
        assertEquals(1.5f, next.SaveData_ReadFloat("float", 0), 0);
        // SaveData_ReadString takes no default; a missing key reads as "", as checked below.
        assertEquals("text", next.SaveData_ReadString("string"));
        assertTrue(next.SaveData_ReadBool("bool", false));
        assertTrue(next.GetHasPurchasedAnything());
        assertEquals(9, next.SaveData_ReadInt("missing", 9));
        assertEquals(2.5f, next.SaveData_ReadFloat("missing", 2.5f), 0);
        assertEquals("", next.SaveData_ReadString("missing"));
        assertFalse(next.SaveData_ReadBool("missing", false));
    }

    @Test
    public void bootImageAndHardwareKeys() {
        RazorNativeActivity activity = Robolectric.buildActivity(RazorNativeActivity.class).setup().get();
        View bootImage = RazorNativeActivity.framelayout.getChildAt(1);
        // The boot image is the frame layout's second child, drawn from the resource
        // GetBootImageResource names.
        assertEquals(activity.GetBootImageResource(), shadowOf(((ImageView) bootImage).getDrawable()).getCreatedFromResId());
        // RemoveBootImage is static and detaches the image, leaving the GL view as the only child.
        RazorNativeActivity.RemoveBootImage();
        assertNull(bootImage.getParent());
        assertEquals(1, RazorNativeActivity.framelayout.getChildCount());

        int before = calls().size();
        // Back and menu are both consumed and both reported as HardwareBackButtonPressed; the A
        // key reaches the engine not at all.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals(List.of("HardwareBackButtonPressed()", "HardwareBackButtonPressed()"), calls().subList(before, calls().size()));
    }

    @Test
    public void mp3PlaybackThroughTheEngineCalls() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        RazorNativeActivity activity = Robolectric.buildActivity(RazorNativeActivity.class).setup().get();
        Object music = activity.Mp3Playback_Allocate("silence.wav");

        assertTrue(activity.Mp3Playback_Play(music, true));
        assertTrue(activity.Mp3Playback_GetIsPlaying(music));
        // SystemClock.sleep advances Robolectric's clock, so 1500 ms of play reads as exactly 1.5
        // s.
        SystemClock.sleep(1500);
        assertEquals(1.5f, activity.Mp3Playback_GetPlaybackTime(music), 0);
        assertTrue(activity.Mp3Playback_Pause(music));
        assertFalse(activity.Mp3Playback_GetIsPlaying(music));
        assertTrue(activity.Mp3Playback_Resume(music));
        assertTrue(activity.Mp3Playback_SetVolume(music, 0.2f, 0.3f));
        assertTrue(activity.Mp3Playback_Stop(music));
        assertFalse(activity.Mp3Playback_GetIsPlaying(music));
        // Play stops, prepares again and seeks to 0, so after Stop it starts over and the time
        // reads 0.
        assertTrue(activity.Mp3Playback_Play(music, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.Mp3Playback_GetPlaybackTime(music), 0);

        // Allocate returns null for a missing asset; every call on that null handle answers false
        // or 0 rather than throwing.
        Object missing = activity.Mp3Playback_Allocate("missing.wav");
        assertNull(missing);
        assertFalse(activity.Mp3Playback_Play(missing, false) || activity.Mp3Playback_Pause(missing)
                || activity.Mp3Playback_Resume(missing) || activity.Mp3Playback_SetVolume(missing, 1, 1)
                || activity.Mp3Playback_Stop(missing) || activity.Mp3Playback_GetIsPlaying(missing));
        assertEquals(0, activity.Mp3Playback_GetPlaybackTime(missing), 0);
    }
}
