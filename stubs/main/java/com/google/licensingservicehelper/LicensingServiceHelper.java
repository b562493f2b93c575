// Stand-in for the licence server's client library, which is not served. It always refuses.
package com.google.licensingservicehelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the licence server whether this install may run. No server can be reached here, so every
 * check is refused: dontAllow comes on the main thread, after checkLicense returns, with the
 * app's store page as the paywall.
 */
public class LicensingServiceHelper {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingAnswer;

    public LicensingServiceHelper(Context context, String publicKey) {
        this.context = context;
    }

    public void checkLicense(final LicensingServiceCallback callback) {
        final Intent storePage = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        pendingAnswer = new Runnable() {
            @Override
            public void run() {
                pendingAnswer = null;
                callback.dontAllow(PendingIntent.getActivity(context, 0, storePage, PendingIntent.FLAG_IMMUTABLE));
            }
        };
        mainHandler.post(pendingAnswer);
    }

    public void showPaywall(PendingIntent paywallIntent) throws IntentSender.SendIntentException {
        ((Activity) context).startIntentSender(paywallIntent.getIntentSender(), null, 0, 0, 0);
    }

    // An answer not given yet is dropped
    public void onDestroy() {
        if (pendingAnswer != null) {
            mainHandler.removeCallbacks(pendingAnswer);
            pendingAnswer = null;
        }
    }
}
