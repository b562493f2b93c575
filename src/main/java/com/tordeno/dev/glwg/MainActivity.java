/*
 * Gates the game activity behind a Play licensing check on top of the shared RazorNativeActivity
 * base. onCreate builds the licensing helper from the public key, and every onResume asks it to
 * check the licence, with answers delivered to the inner callback. The callback only logs an
 * allowed licence or an application error, but on a refusal it shows the paywall and finishes the
 * activity. onDestroy releases the helper before the base class tears down.
 */
package com.tordeno.dev.glwg;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.licensingservicehelper.LicensingServiceCallback;
import com.google.licensingservicehelper.LicensingServiceHelper;
import com.tordeno.dev.raz0r.RazorNativeActivity;

public class MainActivity extends RazorNativeActivity {

    // Licensing
    private static final String PUBLIC_KEY = "YOUR_LICENSE_PUBLIC_KEY";
    private LicensingServiceHelper licensingServiceHelper;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create a new LicensingServiceHelper
        licensingServiceHelper = new LicensingServiceHelper(MainActivity.this, PUBLIC_KEY);
        handler = new Handler();
    }

    @Override
    public boolean UsesGooglePlayServices() {
        // Tells the base activity that this game does not use Google Play Services.
        return false;
    }

    @Override
    protected void onResume() {

        // The check runs on every return to the foreground, not just at launch; the helper exists
        // here because onCreate always runs before onResume.
        licensingServiceHelper.checkLicense(new MyLicensingServiceCallback());

        super.onResume();
        Debug("GreatLittleWarGame.onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debug("GreatLittleWarGame.onPause");
    }

    @Override
    public void onDestroy() {
        // Guards against an onDestroy that arrives without onCreate having assigned the helper.
        if (licensingServiceHelper != null) {
            licensingServiceHelper.onDestroy();
        }
        super.onDestroy();
    }

    private class MyLicensingServiceCallback implements LicensingServiceCallback {

        @Override
        public void allow(String payload) {
            // Allowing access only logs the payload; nothing is stored, so play simply continues.
            Log.d("raz0r", String.format("Allow access\nPayload: %s", payload));
        }

        @Override
        public void dontAllow(PendingIntent pendingIntent) {
            Log.d("raz0r", "Don't allow access");

            // finish() follows showPaywall inside the try, so if the paywall intent cannot be sent
            // the activity stays open and only the error is logged.
            try {
                // Show end-user the paywall
                licensingServiceHelper.showPaywall(pendingIntent);
                // Finish this activity
                finish();
            }
            catch (IntentSender.SendIntentException e) {
                Log.d("raz0r", "Error launching paywall", e);
            }
        }

        @Override
        public void applicationError(String errorMessage) {
            Log.d("raz0r", String.format("Application error: %s", errorMessage));
        }
    }
}
