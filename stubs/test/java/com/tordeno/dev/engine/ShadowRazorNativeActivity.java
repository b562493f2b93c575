// Stand-in for the native engine (libapp.so, C++, not in this repo), as a Robolectric shadow.
package com.tordeno.dev.engine;

import android.util.Log;

import com.tordeno.dev.raz0r.RazorNativeActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the native methods of RazorNativeActivity. Each call, with its arguments, goes to one
 * log (Android's log under the tag "Engine", which Robolectric clears for every test).
 */
@Implements(RazorNativeActivity.class)
public class ShadowRazorNativeActivity extends ShadowActivity {

    static final String TAG = "Engine";

    // Objects such as the activity are logged by their class name
    static void record(String call, Object... args) {
        StringBuilder line = new StringBuilder(call).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            boolean plain = arg == null || arg instanceof String || arg instanceof Number || arg instanceof Boolean;
            line.append(i > 0 ? ", " : "").append(plain ? String.valueOf(arg) : arg.getClass().getSimpleName());
        }
        Log.i(TAG, line.append(')').toString());
    }

    /** The engine calls of this test so far, in order, as "NativeTouchEvent(0, 1.0, 2.0, 1, false)". */
    public static List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Implementation
    protected static boolean NativeCreate(Object activity, Object assetmanager) {
        record("NativeCreate", activity, assetmanager);
        return false;
    }

    // The engine reports back once it has initialised
    @Implementation
    protected static boolean NativeInit(int reason, int caller, Object assetmanager) {
        record("NativeInit", reason, caller, assetmanager);
        RazorNativeActivity.OnNativeInit(true);
        return true;
    }

    @Implementation
    protected static void NativeReloadGL(int width, int height) {
        record("NativeReloadGL", width, height);
    }

    @Implementation
    protected static void NativeOnStart(Object activity) {
        record("NativeOnStart", activity);
    }

    @Implementation
    protected static void NativeOnRestart(Object activity) {
        record("NativeOnRestart", activity);
    }

    @Implementation
    protected static void NativeOnResume(Object activity) {
        record("NativeOnResume", activity);
    }

    @Implementation
    protected static void NativeOnPause(Object activity) {
        record("NativeOnPause", activity);
    }

    @Implementation
    protected static void NativeOnStop(Object activity) {
        record("NativeOnStop", activity);
    }

    @Implementation
    protected static void NativeDestroy(Object activity) {
        record("NativeDestroy", activity);
    }

    @Implementation
    protected static void NativeSurfaceChanged(int w, int h) {
        record("NativeSurfaceChanged", w, h);
    }

    @Implementation
    protected static boolean NativeTick(Object activity) {
        record("NativeTick", activity);
        return true;
    }

    @Implementation
    protected static void NativeTouchEvent(int event, float x, float y, int touchedDownCount, boolean hasFocus) {
        record("NativeTouchEvent", event, x, y, touchedDownCount, hasFocus);
    }

    @Implementation
    protected static boolean GetAppWantsToShowDebugOutput() {
        record("GetAppWantsToShowDebugOutput");
        return true;
    }

    @Implementation
    protected static void onTordenoEditTextResult(String textEntered) {
        record("onTordenoEditTextResult", textEntered);
    }

    @Implementation
    protected static void GooglePlus_Native_OnActivityResult(Object activity, int requestCode, int resultCode, Object data) {
        record("GooglePlus_Native_OnActivityResult", activity, requestCode, resultCode, data);
    }

    @Implementation
    protected static void HandleDialogBoxResult(int handle, boolean result) {
        record("HandleDialogBoxResult", handle, result);
    }

    @Implementation
    protected static void HardwareBackButtonPressed() {
        record("HardwareBackButtonPressed");
    }

    @Implementation
    protected static void PickImageFromGalleryResult(boolean valid, String fullFilePath) {
        record("PickImageFromGalleryResult", valid, fullFilePath);
    }
}
