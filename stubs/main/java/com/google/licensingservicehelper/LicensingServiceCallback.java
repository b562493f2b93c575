// Stand-in for the licence server's client library, which is not served: see LicensingServiceHelper.
package com.google.licensingservicehelper;

import android.app.PendingIntent;

/**
 * The answer to LicensingServiceHelper.checkLicense.
 */
public interface LicensingServiceCallback {
    void allow(String payload);

    void dontAllow(PendingIntent paywallIntent);

    void applicationError(String errorMessage);
}
