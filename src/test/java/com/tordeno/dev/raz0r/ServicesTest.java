/*
 * Robolectric tests of the methods on RazorNativeActivity that the native engine calls into:
 * dialogs and toasts, the EU notice rule, network polling, screen and device facts,
 * rotation-vector readings, outgoing intents, package queries, file paths, alarms and
 * notifications, and string resources. Each test drives an activity and reads the outcome back
 * through Robolectric shadows or through calls(), the string log ShadowRazorNativeActivity keeps
 * of engine callbacks. Because that log is static, a test that reads it notes its size first and
 * compares only the entries added after that point.
 */
package com.tordeno.dev.raz0r;

import static com.tordeno.dev.engine.ShadowRazorNativeActivity.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own activity
     * that setup() has already created, started and resumed.
     */
    private final RazorNativeActivity activity = Robolectric.buildActivity(RazorNativeActivity.class).setup().get();

    /**
     * Idles the main looper first, so work the activity queued on the main thread (a dialog to
     * show, a click's result) has run before the dialog is read. With no new dialog it returns the
     * same one again.
     */
    private static AlertDialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void dialogsAnswerTheEngine() {
        int before = calls().size();
        // The last argument comes back to the engine with the answer: yes gives (5, true), no
        // gives (6, false), and OK on the one-button dialog gives (7, true).
        activity.PopupYesNoDialog("Quit", "Sure?", 5);
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.PopupYesNoDialog("Quit", "Sure?", 6);
        latest().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        activity.PopupOkDialog("Done", "Saved", 7);
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This bare call only idles the looper again, so the OK click's result is logged before
        // the comparison.
        latest();
        assertEquals(List.of("HandleDialogBoxResult(5, true)", "HandleDialogBoxResult(6, false)",
                "HandleDialogBoxResult(7, true)"), calls().subList(before, calls().size()));

        activity.ShowPopup_Information("Info", "Hello");
        assertEquals("Hello", shadowOf(latest()).getMessage());
        assertTrue(latest().isShowing());
        activity.ShowInsufficientGLSupport();
        // This dialog must not be dismissible with back or an outside touch.
        assertFalse(shadowOf(latest()).isCancelable());
        activity.ShowNoNEON();
        assertEquals("Your device does not have the CPU features to run this game.", shadowOf(latest()).getMessage());
        activity.ToastMessage("Saved", true);
        // The toast only appears once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void euNoticeShowsOnceAndItsRules() {
        ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
        phone.setSimCountryIso("de");
        // The notice is asked for twice with a German SIM, yet only one dialog is shown, so
        // repeated checks do not stack notices.
        activity.DoEUPolicyCheck(3);
        activity.DoEUPolicyCheck(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Google EU Policy Notice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // The default time zone is JVM-wide, so it is saved here and restored in finally to keep
        // other tests unaffected.
        TimeZone zone = TimeZone.getDefault();
        try {
            phone.setSimCountryIso("us");
            phone.setNetworkCountryIso("us");
            phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            // A US SIM, a US network, GSM and New York time need no warning. A French network on
            // GSM does. The same network on CDMA does not. Paris or UTC time need one even with
            // the US SIM.
            assertFalse(RazorNativeActivity.NeedsEUWarning(activity));
            phone.setNetworkCountryIso("fr");
            assertTrue(RazorNativeActivity.NeedsEUWarning(activity));
            phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
            assertFalse(RazorNativeActivity.NeedsEUWarning(activity));
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
            assertTrue(RazorNativeActivity.NeedsEUWarning(activity));
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertTrue(RazorNativeActivity.NeedsEUWarning(activity));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void networkStateIsPolledAtMostEveryTenSeconds() {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        assertEquals(1, activity.GetNetworkState());
        // With the network removed, the value stays 1 because no ten seconds have passed since the
        // last poll.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(1, activity.GetNetworkState());
        // Under Robolectric this advances the fake clock; 10001 ms is just over ten seconds, so
        // the next call polls again and yields 2.
        SystemClock.sleep(10001);
        assertEquals(2, activity.GetNetworkState());
        // A disconnected Wi-Fi network gives the same 2 as no network at all.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        SystemClock.sleep(10001);
        assertEquals(2, activity.GetNetworkState());
    }

    @Test
    public void screenAndDevice() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, activity.GetScreenWidth());
        assertEquals(metrics.heightPixels, activity.GetScreenHeight());
        assertEquals(metrics.xdpi, activity.GetScreenXDPI(), 0);
        assertEquals(metrics.ydpi, activity.GetScreenYDPI(), 0);
        // The diagonal in inches: for example 320 by 470 pixels at 160 dpi gives hypot(2, 2.9375),
        // about 3.554.
        assertEquals(Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi),
                activity.GetScreenPhysicalScreenSize(), 0.001);
        assertEquals(Build.VERSION.SDK_INT, activity.GetAPILevel());
        assertEquals(Locale.getDefault().getLanguage(), activity.GetLanguageCode());
    }

    @Test
    public void gyroFromTheRotationVectorSensor() {
        // The sensor has to be registered before an activity is built for that activity to see it,
        // so a second activity is built after addSensor here.
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        RazorNativeActivity game = Robolectric.buildActivity(RazorNativeActivity.class).setup().get();
        assertFalse(game.Gyro_GetGood());
        // The three values come back unchanged as X, Y and Z, and the first event turns
        // Gyro_GetGood from false to true.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[] {0.1f, 0.2f, 0.3f}).build());
        assertTrue(game.Gyro_GetGood());
        assertEquals(0.1f, game.Gyro_GetX(), 0);
        assertEquals(0.2f, game.Gyro_GetY(), 0);
        assertEquals(0.3f, game.Gyro_GetZ(), 0);
    }

    @Test
    public void urlsAndEmail() {
        activity.OpenURL("https://example.org/a");
        assertEquals("https://example.org/a", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.OpenURL("https://example.org/b", 7);
        // With a request code, OpenURL starts the activity for a result under that code.
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.SendEmail("Hi", "Text", "me@example.org");
        // The started intent carries the mail intent under EXTRA_INTENT, the way a chooser intent
        // does, so the recipient, subject and body are read from the inner intent.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("me@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));

        // From here Robolectric throws ActivityNotFoundException for intents no activity resolves.
        // The three calls below assert nothing, so they pass only if none of them lets that
        // exception out.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.OpenURL("https://example.org/c");
        activity.OpenURL("https://example.org/c", 8);
        activity.SendEmail("Hi", "Text", "me@example.org");
    }

    @Test
    public void packageFacts() {
        assertEquals("1.0", activity.Package_GetVersionName());
        shadowOf(activity.getApplication()).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
        assertTrue(activity.Package_CheckPermission("android.permission.ACCESS_NETWORK_STATE"));
        assertFalse(activity.Package_CheckPermission("android.permission.CAMERA"));
        assertNull(activity.Package_GetMetaData("key"));
        Bundle metaData = new Bundle();
        metaData.putString("key", "value");
        // The metadata is set on the package manager's live package info. Null before and "value"
        // after show that the lookup is made on each call.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("value", activity.Package_GetMetaData("key"));
        // True only for activities the manifest Robolectric loads declares.
        assertTrue(activity.Package_IsActivityDeclared("com.tordeno.dev.raz0r.TextEnter"));
        assertFalse(activity.Package_IsActivityDeclared("com.tordeno.dev.raz0r.Unknown"));
        assertFalse(activity.IsAppInstalled("com.other.app"));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertTrue(activity.IsAppInstalled("com.other.app"));
    }

    // A device whose shared storage is unmounted
    public static class NoSharedStorage extends RazorNativeActivity {
        /**
         * A null here makes RZFile_GetExternalFilesDir build the path under shared storage itself,
         * as filesAndTheWadPath checks.
         */
        @Override
        public File getExternalFilesDir(String type) {
            return null;
        }
    }

    @Test
    public void filesAndTheWadPath() throws Exception {
        assertEquals(activity.getExternalCacheDir().getAbsolutePath(), activity.RZFile_GetExternalCacheDir());
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), activity.RZFile_GetExternalFilesDir());
        assertEquals(activity.getFilesDir().getAbsolutePath(), activity.RZFile_GetFilesDir());
        assertEquals(activity.getCacheDir().getAbsolutePath(), activity.RZFile_GetCacheDir());
        assertEquals(activity.getPackageResourcePath(), activity.RZFile_GetAPKPath());

        File storage = Environment.getExternalStorageDirectory();
        // The built path ends in a slash, unlike the directory getters above.
        assertEquals(storage + "/Android/data/com.tordeno.dev.glwg/files/",
                Robolectric.buildActivity(NoSharedStorage.class).get().RZFile_GetExternalFilesDir());
        File zip = new File(storage, "com.tordeno.dev.glwg.zip");
        File lzma = new File(storage, "com.tordeno.dev.glwg.lzma");
        // With neither file present the path is empty. The lzma file is found on its own, and once
        // the zip also exists the zip is returned instead.
        assertEquals("", activity.RZFile_GetSDCardWADPath());
        assertTrue(lzma.createNewFile());
        assertEquals(lzma.getAbsolutePath(), activity.RZFile_GetSDCardWADPath());
        assertTrue(zip.createNewFile());
        assertEquals(zip.getAbsolutePath(), activity.RZFile_GetSDCardWADPath());
        assertTrue(RazorNativeActivity.DoesFileExist(zip.getAbsolutePath()));
        assertFalse(RazorNativeActivity.DoesFileExist(storage + "/none"));
    }

    @Test
    public void alarmsAndNotifications() {
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // The action name is prefixed, so "REMIND" becomes "com.tordeno.dev.glwg.REMIND". The time
        // goes unchanged to an RTC_WAKEUP alarm, here 5000 ms after the epoch.
        activity.SetAlarm(activity, TextEnter.class, "REMIND", 5000L);
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(5000L, alarm.triggerAtTime);
        assertEquals("com.tordeno.dev.glwg.REMIND", shadowOf(alarm.operation).getSavedIntent().getAction());
        // CancelAlarm names no action, so it cancels the alarm of the class's plain intent
        activity.SetAlarm(activity, new Intent(activity, TextEnter.class), 6000L);
        activity.CancelAlarm(activity, TextEnter.class);
        // Only the REMIND alarm is left, so the cancel removed the plain-intent alarm set at 6000
        // ms and kept the one with an action.
        assertEquals(List.of(alarm), shadowOf(alarms).getScheduledAlarms());

        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        RazorNativeActivity.ShowNotification(activity, TextEnter.class, 3, "Title", "Body", android.R.drawable.ic_dialog_info);
        // Posting again under id 3 replaces the first notification, so one remains, holding the
        // second title and text.
        RazorNativeActivity.ShowNotification(activity, TextEnter.class, 3, "Again", "Body 2", android.R.drawable.ic_dialog_info);
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getNotification(3);
        assertEquals("Again", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body 2", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(android.R.drawable.ic_dialog_info, shown.getSmallIcon().getResId());
    }

    @Test
    public void stringResourcesAndBundles() {
        assertEquals("glwg", activity.getStringResourceByName("app_name", "none"));
        // A name with no string resource gives back the fallback argument.
        assertEquals("none", activity.getStringResourceByName("missing", "none"));

        Bundle inner = new Bundle();
        inner.putInt("level", 3);
        Bundle outer = new Bundle();
        outer.putBundle("save", inner);
        // Each key becomes "  key => value;" using the value's toString. A nested Bundle is then
        // expanded on its own lines, two more spaces in, and each Bundle closes with "}". A null
        // bundle gives null, not an empty list.
        assertEquals(List.of("Bundle{", "  save => Bundle[{level=3}];", "  Bundle{", "    level => 3;", "  }", "}"),
                RazorNativeActivity.bundleToStringList(outer, 0));
        assertNull(RazorNativeActivity.bundleToStringList(null, 0));
    }
}
